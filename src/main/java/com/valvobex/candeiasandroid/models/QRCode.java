/*
 * Read-only QR code data holding an emv text and an imagem_base64 string, each with a getter.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class QRCode implements Serializable {
    private String emv;
    private String imagem_base64;

    public String getEmv() {
        return emv;
    }

    public String getImagem_base64() {
        return imagem_base64;
    }
}
