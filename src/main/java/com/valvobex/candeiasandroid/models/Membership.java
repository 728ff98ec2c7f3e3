package com.valvobex.candeiasandroid.models;

import java.util.List;

/**
 * Read-only membership record covering identity (series, number, quota), status references, linked
 * and liquidated flags, and sale and online-confirmation dates as strings. It also carries display
 * texts, a benefits list and a terms PDF URL.
 */
public class Membership extends SerializableEntity<Membership> {
    private Integer id;
    private String series;
    /**
     * Kept as a String here, while MembershipBalance stores its number as an Integer.
     */
    private String number;
    private Integer quota;
    private GeneralStatus general_status;
    /**
     * Primitive flags read false when no value is set.
     */
    private boolean liquidated;
    private IDModel member;
    private boolean linked;
    private IDModel status;
    private String confirmed_online_at;
    private String sale_date;
    private String membership_display_info;    
    private String product_type_display;
    private List<BenefitMembership> benefits;
    private String terms_and_conditions_pdf_url;

    public Membership() {
        super(Membership.class);
    }

    public Integer getId() {
        return id;
    }

    public String getSeries() {
        return series;
    }

    public String getNumber() {
        return number;
    }

    public Integer getQuota() {
        return quota;
    }

    public GeneralStatus getGeneral_status() {
        return general_status;
    }

    public String getProduct_type_display() {
        return product_type_display;
    }

    public String getMembership_display_info() {
        return membership_display_info;
    }

    public boolean isLiquidated() {
        return liquidated;
    }

    public IDModel getMember() {
        return member;
    }

    public boolean isLinked() {
        return linked;
    }

    public IDModel getStatus() {
        return status;
    }

    public String getConfirmed_online_at() {
        return confirmed_online_at;
    }

    public String getSale_date() {
        return sale_date;
    }

    public List<BenefitMembership> getBenefits() {
        return benefits;
    }

    public String getTerms_and_conditions_pdf_url() {
        return terms_and_conditions_pdf_url;
    }
}
