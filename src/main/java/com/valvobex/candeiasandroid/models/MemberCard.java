package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * Member card details: name, expiration dates, masked document text, series and number, and card
 * type fields. The only value that can be set is the QR code bytes.
 */
public class MemberCard extends SerializableEntity<MemberCard> implements Serializable {
    private Integer id;
    private String name;
    private String expiration_date;
    private String expiration_date_display;
    private String cpf_display;
    private String series;
    private Integer number;
    private String type;
    private Integer tipo_carteirinha;
    /**
     * setQrCode stores the array reference as given, and getQrCode returns that same array.
     */
    private byte[] qrCode;

    public MemberCard() {
        super(MemberCard.class);
    }

    public byte[] getQrCode() {
        return qrCode;
    }

    public void setQrCode(byte[] qrCode) {
        this.qrCode = qrCode;
    }

    public Integer getId() {
        return id;
    }

    public String getExpiration_date() {
        return expiration_date;
    }

    public String getName() {
        return name;
    }

    public String getSeries() {
        return series;
    }

    public Integer getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public String getExpiration_date_display() {
        return expiration_date_display;
    }

    public String getCpf_display() {
        return cpf_display;
    }

    /**
     * Returns tipo_carteirinha, which is separate from the String type returned by getType.
     */
    public Integer getCarteirinha() {
        return tipo_carteirinha;
    }
}
