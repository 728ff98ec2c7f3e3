/*
 * Serializable customer profile with personal data, documents, contact info, home and work
 * addresses, two boolean flags, a gender and a share_data_partners value. Dates such as birth_date
 * are kept as Strings.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class Customer implements Serializable {
    private Integer id;
    private String name;
    private String marital_status;
    private String birth_date;
    private Document documents;
    private ContactInfo contact_info;
    private CustomerAddress home_address;
    private CustomerAddress work_address;
    /**
     * Both booleans are primitive, so they read false when unset, whereas the nested objects and
     * Strings are null.
     */
    private boolean fatura_digital;
    private boolean show_online_invoice_info;
    private String share_data_partners;
    private String gender;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public Document getDocuments() {
        return documents;
    }

    public ContactInfo getContact_info() {
        return contact_info;
    }

    public CustomerAddress getHome_address() {
        return home_address;
    }

    public CustomerAddress getWork_address() {
        return work_address;
    }

    public boolean isFatura_digital() {
        return fatura_digital;
    }

    public boolean isShow_online_invoice_info() {
        return show_online_invoice_info;
    }

    public String getShare_data_partners() {
        return share_data_partners;
    }

    /**
     * This is the only setter, so share_data_partners is the one field shown code can change after
     * the object is built; it is a String, not a boolean.
     */
    public void setShare_data_partners(String share_data_partners) {
        this.share_data_partners = share_data_partners;
    }

    public String getGender() {
        return gender;
    }

}
