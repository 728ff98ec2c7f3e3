package com.valvobex.candeiasandroid.models;

import com.valvobex.candeiasandroid.R;

import java.io.Serializable;

/**
 * Checkout line item with description, prices, reference and type, plus a color resource chosen
 * from the type.
 */
public class ItemCheckout extends SerializableEntity<ItemCheckout> implements Serializable {
    private Integer id;

    private Integer checkout_id;

    private String reference;

    private String description;

    private Double price;

    private Double price_increase;

    private String type;

    private String type_display;

    /**
     * Transient, so Java serialization skips it; getColorReference computes its result from type
     * each time.
     */
    private transient int colorReference;

    public ItemCheckout() {
        super(ItemCheckout.class);
    }

    public String getDescription() {
        return description;
    }

    public Double getPrice() {
        return price;
    }

    public String getReference() {
        return reference;
    }

    public String getType() {
        return type;
    }

    public Integer getId() {
        return id;
    }

    public Integer getCheckout_id() {
        return checkout_id;
    }

    public String getType_display() {
        return type_display;
    }

    /**
     * Maps the item type to an Android color resource, for example "reserva_grupo" to
     * statusReservaColor. Any unlisted type falls back to R.color.primary. type must be non-null,
     * because switching on a null String throws NullPointerException.
     */
    public int getColorReference() {

        switch(type) {
            case "parcela":
                return R.color.statusParcelaColor;
            case "cartao":
                return R.color.statusCartaoColor;
            case "reserva":
            case "reserva_grupo":
                return R.color.statusReservaColor;
            case "transferencia":
                return R.color.statusTransferenciaColor;
            case "consumo_pendencia":
            case "consumo_grupo":
            case "consumo_reserva":
            case "consumo_avulso":
                return R.color.statusConsumoColor;
        }

        return R.color.primary;
    }

    public Double getPrice_increase() {
        return price_increase;
    }

    /**
     * True only when an increase is present and above zero; a null or 0.0 increase gives false.
     */
    public boolean hasIncrease() {
        return price_increase != null && price_increase > 0;
    }

    /**
     * Both values are unboxed for the sum, so both must be non-null. Example: 100.0 plus 15.5
     * gives 115.5.
     */
    public Double getPriceWithIncrease() {
        return price + price_increase;
    }
}
