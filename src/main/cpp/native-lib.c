/*
 * native-lib: the service locations of the club's API and the token for calls made before login.
 * Each ServiceLocation name maps to a URL template on a base URL; the request classes replace the
 * placeholders (":user_id", ":id", ...). The base URL and the token come from settings: the system
 * property or the environment variable named below, else this machine.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char *const LOCATIONS[][2] = {
    {"POST_LOGIN", "/api/login"},
    {"GET_BOOKING", "/api/bookings/:id"},
    {"GET_HOTEL_AUTOCOMPLETE", "/api/hotels/autocomplete"},
    {"GET_HOTELS_VACANCIES", "/api/hotels/vacancies/:start_date/:end_date"},
    {"GET_HOTELS_CLASSES_VACANCIES", "/api/hotels/:hotel_id/classes/vacancies/:start_date/:end_date"},
    {"GET_CUSTOMER_PORTAL", "/api/users/:user_id/portal"},
    {"GET_CUSTOMER_MEMBERSHIPS", "/api/users/:user_id/memberships"},
    {"GET_MEMBERSHIP_GENERAL_STATUS", "/api/memberships/:membership_id/general-status"},
    {"GET_BOOKING_POLICIES", "/api/hotels/:hotel_id/classes/:class_id/policies/:start_date/:end_date"},
    {"POST_BOOKING", "/api/bookings"},
    {"PUT_BOOKING", "/api/bookings/:id"},
    {"CANCEL_BOOKING", "/api/bookings/:id/cancel"},
    {"GET_BOOKING_BUDGET", "/api/bookings/:id/budget"},
    {"PUT_TICKET", "/api/bookings/:id/points"},
    {"DELETE_TICKET", "/api/bookings/:id/points"},
    {"PUT_CREDIT", "/api/bookings/:id/credit"},
    {"DELETE_CREDIT", "/api/bookings/:id/credit"},
    {"PUT_DEDUCTION", "/api/bookings/:id/deduction"},
    {"DELETE_DEDUCTION", "/api/bookings/:id/deduction"},
    {"PUT_INVITATION_DAILY_FREE", "/api/bookings/:id/free-daily"},
    {"DELETE_INVITATION_DAILY_FREE", "/api/bookings/:id/free-daily"},
    {"POST_CHECKOUT", "/api/checkouts"},
    {"POST_BOOKING_CHECKOUT", "/api/checkouts/:checkout_id/bookings/:booking_id"},
    {"PUT_BOOKING_ID_RESERVATION_STEP_STATUS", "/api/bookings/:booking_id/reservation-step-status"},
    {"POST_CHECKOUT_CLOSURE", "/api/checkouts/:checkout_id/closure"},
    {"GET_BOOKINGS", "/api/users/:user_id/bookings"},
    {"GET_CHECKOUT", "/api/open-checkout"},
    {"GET_CHECKOUT_OPTIONS", "/api/checkouts/:checkout_id/options"},
    {"POST_CARD_BRAND", "/api/card-brand"},
    {"POST_PAYMENT_CHECKOUT", "/api/checkouts/:checkout_id/payments"},
    {"DELETE_CHECKOUTS_PAYMENT", "/api/checkouts/:checkout_id/payments/:payment_id"},
    {"DELETE_CHECKOUT", "/api/checkouts/:checkout_id"},
    {"GET_BOOKING_GUESTS", "/api/bookings/:booking_id/guests"},
    {"POST_LOGIN_CREDENTIAL", "/api/users/:user_id/people/:person_id/login-credential"},
    {"POST_FIREBASE_TOKEN", "/api/users/:user_id/firebase-token"},
    {"POST_PERSON_LOGIN_CREDENTIALS", "/api/first-access/person"},
    {"PUT_LOGIN_CREDENTIAL", "/api/users/:user_id/people/:person_id/login-credential"},
    {"POST_VALIDATE_FIRST_ACCESS_TOKEN", "/api/first-access/token/:token"},
    {"POST_RESEND_TOKEN", "/api/users/:user_id/resend-token"},
    {"FORGOT_PASSWORD", "/api/forgot-password"},
    {"GET_CONTACT_INFORMATION", "/api/contact-information"},
    {"GET_CURRENT_PLAN", "/api/memberships/:membership_id/current-plan"},
    {"GET_MEMBER_ASSOCIATES", "/api/members/:member_id/associates"},
    {"POST_INSTALLMENTS_CHECKOUT_ITEMS", "/api/memberships/:membership_id/installments"},
    {"GET_MEMBERSHIP_BENEFITS_BALANCE", "/api/memberships/:membership_id/benefits-balance"},
    {"GET_ADDRESSES", "/api/addresses"},
    {"PUT_PERSON_UPDATE_DATA", "/api/users/:user_id/people/:person_id"},
    {"DELETE_CHECKOUT_ITEM", "/api/checkouts/:id/items/:item_id"},
    {"GET_MEMBERSHIP_POINTS", "/api/users/:user_id/points"},
    {"GET_MEMBERSHIP", "/api/memberships/:membership_id"},
    {"PUT_FIREBASE_TOKEN", "/api/users/:user_id/firebase-token"},
    {"GET_REQUESTS_BOOKINGS", "/api/users/:user_id/booking-requests"},
    {"POST_BOOKING_REQUEST", "/api/booking-requests"},
    {"GET_LOGIN_CREDENTIALS_MEMBERSHIP_CARDS", "/api/users/:user_id/membership-cards"},
    {"GET_FAQ", "/api/faq"},
    {"GET_SOLICITACOES_ATENDIMENTO", "/api/solicitacoes-atendimento"},
    {"POST_SOLICITACOES_ATENDIMENTO", "/api/solicitacoes-atendimento"},
    {"GET_SOLICITACOES_ATENDIMENTO_COMENTARIOS", "/api/solicitacoes-atendimento/:solicitacao_atendimento_id/comentarios"},
    {"GET_SOLICITACAO_ATENDIMENTO", "/api/solicitacoes-atendimento/:solicitacao_atendimento_id"},
    {"GET_AVALIACOES_ATENDIMENTO", "/api/avaliacoes-atendimento"},
    {"POST_SOLICITACOES_ATENDIMENTO_COMENTARIOS", "/api/solicitacoes-atendimento/:solicitacao_atendimento_id/comentarios"},
    {"POST_SOLICITACOES_ATENDIMENTO_COMENTARIOS_AVALIACAO", "/api/solicitacoes-atendimento/:solicitacao_atendimento_id/comentarios/:solicitacao_atendimento_comentario_id/avaliacao"},
    {"GET_QR_CODE_REQUEST", "/api/qr-code"},
    {"POST_ACCREDITED_LOGIN_REQUEST", "/api/representantes/:representante_id/login"},
    {"POST_LOGIN_CREDENTIALS_USUARIO_ID_VALIDATE_DEPENDENT", "/api/login-credentials/:usuario_id/validate-dependent"},
    {"PUT_FAVORITE_SEARCHES", "/api/favorite-searches/:favorite_id"},
    {"POST_FAVORITE_SEARCHES", "/api/favorite-searches"},
    {"GET_LOGIN_CREDENTIALS_FAVORITE_SEARCHES", "/api/login-credentials/:usuario_id/favorite-searches"},
    {"POST_PENDENCIES", "/api/login-credentials/:usuario_id/pendencies"},
    {"GET_PENDENCIES", "/api/login-credentials/:usuario_id/pendencies"},
    {"GET_CHECKOUT_ID", "/api/checkouts/:checkout_id"},
    {"GET_MEMBERSHIP_PERSON", "/api/people/:person_id/memberships"},
    {"PUT_MEMBERSHIP_LINKED", "/api/users/:user_id/linked-memberships/:membership_id"},
    {"DELETE_MEMBERSHIP_LINKED", "/api/users/:user_id/linked-memberships/:membership_id"},
    {"GET_NOTICE", "/api/notice"},
    {"GET_RANDOM_IMAGE", "/api/random-image"},
    {"GET_DESTINATIONS_HOTELS", "/api/destinations/:id/hotels"},
    {"GET_DESTINATIONS", "/api/destinations"},
    {"GET_DESTINATION_ID", "/api/destinations/:id"},
    {"GET_MEMBERSHIP_APPOINTMENT_INFO", "/api/membership-appointments/info"},
    {"POST_MEMBERSHIP_APPOINTMENT", "/api/membership-appointments"},
    {"GET_MEMBERSHIP_APPOINTMENTS", "/api/login-credentials/:usuario_id/membership-appointments"},
    {"GET_CONSUMPTION", "/api/login-credentials/:usuario_id/consumption"},
    {"POST_CONSUMPTION_CHECKOUT_ITEM", "/api/consumption/checkout-items"},
    {"GET_LATEST_BOOKING_GUESTS", "/api/memberships/:membership_id/latest-guests"},
    {"POST_BOOKING_GUESTS", "/api/bookings/:booking_id/guests"},
    {"PUT_BOOKING_GUEST", "/api/bookings/:booking_id/guests/:guest_id"},
    {"DELETE_BOOKING_GUESTS", "/api/users/:user_id/bookings/:booking_id/guests/:guest_id"},
    {"PUT_PERSON_PRIVACY_DATA_PROTECTION", "/api/people/:person_id/privacy-data-protection"},
    {"POST_CHECKOUT_PIX_EMAIL", "/api/checkouts/:checkout_id/pix-email"},
    {"GET_CUSTOMER_MEMBERSHIPS_ONLINE_CONFIRMATION", "/api/users/:user_id/memberships-online-confirmation"},
    {"POST_MEMBERSHIP_CONFIRMED_ONLINE", "/api/memberships/:membership_id/confirmed-online"},
    {"GET_CURRENT_PAYMENT_PLAN", "/api/memberships/:membership_id/current-payment-plan"},
    {"PUT_MEMBERSHIP_ONLINE_CONFIRMATION", "/api/memberships/:membership_id/online-confirmation"},
    {"PUT_BOOKING_HOTEL_CONFIRMATION", "/api/bookings/:booking_id/hotel-confirmation"},
    {"GET_DOCUMENT_TYPES", "/api/document-types"},
    {"GET_PERSON_DOCUMENT_TYPES", "/api/person-document-types"},
    {"POST_PERSON_DOCUMENTS", "/api/people/:person_id/documents"},
    {"PUT_VALIDATE_CHECKIN", "/api/bookings/:bookingID/guests/:guestID/validate-checkin"},
    {"PUT_CONFIRM_CHECKIN_ONLINE", "/api/bookings/:bookingID/confirm-checkin-online"},
    {"POST_CPF_FETCH_INFO", "/api/cpf/:cpf"},
    {"POST_KALEDO_AUTHENTICATION", "/api/users/:user_id/kaledo-authentication"},
    {"POST_LOGOUT", "/api/logout"},
    {"POST_DEVICE_CHECK", "/api/users/:user_id/device-check"},
    {"POST_PENDENCIES_LINK", "/api/memberships/:membership_id/pendencies-link"},
    {"GET_COUNTRIES", "/api/countries"},
};

/* The system property, else the environment variable, else the fallback; the caller frees it. */
static char *setting(JNIEnv *env, const char *property, const char *variable, const char *fallback) {
    const char *value = getenv(variable);
    char *result = NULL;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->NewStringUTF(env, property);
    jstring found = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, name);
    if (found != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, found, NULL);
        result = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, found, chars);
    } else {
        result = strdup(value != NULL ? value : fallback);
    }
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_valvobex_candeiasandroid_util_Utility_getServiceLocationNative(JNIEnv *env, jclass clazz,
                                                                       jstring serviceLocation) {
    const char *name = (*env)->GetStringUTFChars(env, serviceLocation, NULL);
    const char *path = NULL;
    for (size_t i = 0; i < sizeof(LOCATIONS) / sizeof(LOCATIONS[0]); i++) {
        if (strcmp(LOCATIONS[i][0], name) == 0) {
            path = LOCATIONS[i][1];
            break;
        }
    }
    (*env)->ReleaseStringUTFChars(env, serviceLocation, name);
    if (path == NULL) {
        return NULL;
    }
    char *base = setting(env, "candeias.api.url", "CANDEIAS_API_URL", "http://localhost:8080");
    size_t length = strlen(base);
    while (length > 0 && base[length - 1] == '/') {
        base[--length] = '\0';
    }
    char *url = malloc(length + strlen(path) + 1);
    sprintf(url, "%s%s", base, path);
    jstring result = (*env)->NewStringUTF(env, url);
    free(url);
    free(base);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_valvobex_candeiasandroid_util_Utility_getInterfaceToken(JNIEnv *env, jclass clazz) {
    char *token = setting(env, "candeias.interface.token", "CANDEIAS_INTERFACE_TOKEN", "interface-local");
    jstring result = (*env)->NewStringUTF(env, token);
    free(token);
    return result;
}
