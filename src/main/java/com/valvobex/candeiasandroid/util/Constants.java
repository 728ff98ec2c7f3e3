/*
 * Holds shared constant values for the app: action names, flag and key strings, a font file name,
 * fixed web addresses for sign-up and PDF documents, and a few numeric limits. Every field is
 * static final and holds a literal, so nothing here is computed at runtime. Most string values are
 * short lowercase identifiers rather than display text.
 */
package com.valvobex.candeiasandroid.util;

public class Constants {

    public static final String ACTION_OPEN_NFSE = "open_nfse";
    public static final String ACTION_OPEN_VOUCHER = "open_voucher";
    public static final String ACTION_ADD_CHECKOUT = "add_checkout";
    public static final String SHOW_MY_ACCOUNT_LGPD = "open_lgpd_fragment";
    public static final String SHOW_MY_ACCOUNT_DATA_UPDATE = "open_data_fragment";
    public static final String SELECTED_VALUE = "selected_value";
    /**
     * Unlike the identifier strings around it, this value is user-facing Portuguese text.
     */
    public static final String SELECT_INSTALLMENTS = "Selecione o parcelamento";
    public static final String MEMBER_ONLINE_CONFIRMATION = "member_online_confirmation";
    public static final String CURRENT_PAYMENT_PLAN = "current_payment_plan";
    public static final String FONT_FILE_NAME = "Candeias.ttf";
    public static final String MEMBERSHIP_ONLINE_CONFIRMATION = "membership_online_confirmation";
    public static final String URL_NEW_CUSTOMER = "https://www.sample-resort.example/vantagens#pagina-vantagens";
    public static final String MEMBERSHIP_ID = "membership_id";
    /**
     * These are boxed Integer constants, so comparing them with == against other Integer objects
     * compares references; use equals or unbox them first.
     */
    public static final Integer GET_MAX_RATING = 5;
    public static final Integer SELECTED_INITIAL_IMAGE_POSITION = 0;
    public static final String IMAGES = "IMAGES";
    public static final Integer MAX_FEATURES_DISPLAY_HOTEL = 7;
    public static final String NEED_TERM_TO_BE_READ = "need_term_to_be_read";
    public static final String TERM_READ = "term_read";
    public static final String PET_TERM_URL_AMAZON = "https://cdn.sample-resort.example/docs/termo-unico-para-hospedagem-de-pets-sem-assinatura.pdf";
    public static final String SOCIAL_STATUTE_URL_AMAZON = "https://cdn.sample-resort.example/docs/estatuto-social.pdf";
    public static final String RESERVATION_REGULATION_URL_AMAZON = "https://cdn.sample-resort.example/docs/regulamento-geral-de-reservas.pdf";
    /**
     * Unlike the three document constants above, this value is a plain key string and not an
     * address.
     */
    public static final String TERMS_AND_CONDITIONS_URL = "terms_and_conditions_url";

}
