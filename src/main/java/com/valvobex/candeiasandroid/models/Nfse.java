package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * Invoice reference whose getNumber returns numero_nota, plus a PDF URL.
 */
public class Nfse implements Serializable {
    private String numero_nota;
    private String pdf_url;

    public String getNumber() {
        return numero_nota;
    }

    public String getPdf_url() {
        return pdf_url;
    }
}
