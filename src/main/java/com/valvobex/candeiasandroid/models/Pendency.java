/*
 * Pending item built from JSON through SerializableEntity, carrying description, value, type,
 * reference and full content as received, plus a lookup from its type to a color resource.
 */
package com.valvobex.candeiasandroid.models;

import com.valvobex.candeiasandroid.R;

import java.io.Serializable;

public class Pendency extends SerializableEntity<Pendency> implements Serializable {

    private String descricao;
    private String valor;
    private String tipo;
    private Integer referencia;
    private String conteudo_completo;
    private transient int colorReference;

    public Pendency() {
        super(Pendency.class);
    }

    public String getDescricao() {
        return descricao;
    }

    public String getValor() {
        return valor;
    }

    public String getTipo() {
        return tipo;
    }

    public Integer getReferencia() {
        return referencia;
    }

    public String getFullContent() {
        return conteudo_completo;
    }

    /**
     * Returns a color resource id, not a resolved color: for example tipo "pix" gives
     * R.color.accentLight, and an unknown type such as "outro" keeps R.color.primary.
     */
    public int getColorReference(){
        int color = R.color.primary;

        // A String switch dereferences tipo, so tipo must be non-null here.
        switch (tipo){
            case "boleto":{
                color = R.color.statusBoletoColor;
                break;
            }
            case "pix":{
                color = R.color.accentLight;
                break;
            }
            // "parcelas" falls through into the "contribuinte" block, so both get the same color.
            case "parcelas":
            case "contribuinte":{
                color = R.color.statusParcelaColor;
                break;
            }
            case "reserva":{
                color = R.color.statusReservaColor;
                break;
            }
            default:{
                break;
            }
        }

        return color;
    }
}
