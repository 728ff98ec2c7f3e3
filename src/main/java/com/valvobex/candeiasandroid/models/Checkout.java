/*
 * Checkout result holding price, balance and deduction totals, the purchased items, payment
 * groups, the paid amount, a ThreeDs object, a paid flag, a status and a pix expiry. Values are
 * read-only, and the constructor passes Checkout.class to SerializableEntity.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.List;

public class Checkout extends SerializableEntity<Checkout> implements Serializable {
    private Integer id;
    private Double price;
    private Double balance;
    private Double full_price_deduction;
    private Double full_price_itens;
    /**
     * Both lists are null until assigned, so callers should check before iterating.
     */
    private List<ItemCheckout> itens;
    private List<PaymentGroup> payment_group;
    private Double payed_amount;
    private String feedback_screen_app;
    private ThreeDs three_ds;
    /**
     * Primitive boolean, false when unset, while status is a separate nullable String.
     */
    private boolean paid;
    /**
     * Kept as a String; any time handling is left to callers.
     */
    private String pix_expires;
    private String status;

    public Checkout() {
        super(Checkout.class);
    }

    public Integer getId() {
        return id;
    }

    public Double getPrice() {
        return price;
    }

    public List<ItemCheckout> getItens() {
        return itens;
    }

    public Double getPayed_amount() {
        return payed_amount;
    }

    public Double getBalance() {
        return balance;
    }

    public List<PaymentGroup> getPayment_group() {
        return payment_group;
    }

    public Double getFull_price_deduction() {
        return full_price_deduction;
    }

    public Double getFull_price_itens() {
        return full_price_itens;
    }

    public String getFeedback_screen_app() {
        return feedback_screen_app;
    }

    public ThreeDs getThree_ds() {
        return three_ds;
    }

    public boolean isPaid() {
        return paid;
    }

    public String getStatus() {
        return status;
    }

    public String getPix_expires() {
        return pix_expires;
    }
}
