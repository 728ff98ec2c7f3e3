/*
 * Pendency check result built from JSON via SerializableEntity, with a primitive existe_pendencias
 * flag and a tipo_pendencia text.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class PostPendency extends SerializableEntity<PostPendency> implements Serializable {
    /**
     * As a primitive, existe_pendencias reads false, not null, when the JSON lacks its key.
     */
    private boolean existe_pendencias;
    private String tipo_pendencia;

    public PostPendency() {
        super(PostPendency.class);
    }

    public boolean isExiste_pendencias() {
        return existe_pendencias;
    }

    public void setExiste_pendencias(boolean existe_pendencias) {
        this.existe_pendencias = existe_pendencias;
    }

    public String getTipo_pendencia() {
        return tipo_pendencia;
    }

    public void setTipo_pendencia(String tipo_pendencia) {
        this.tipo_pendencia = tipo_pendencia;
    }
}
