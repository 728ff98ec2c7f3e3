/*
 * Service request built from JSON via SerializableEntity, holding an id, a contact subject, a
 * message and meta data, and able to color a status label from the meta status id.
 */
package com.valvobex.candeiasandroid.models;

import android.content.res.ColorStateList;
import android.widget.TextView;

import com.valvobex.candeiasandroid.R;

import java.io.Serializable;

public class ServiceRequest extends SerializableEntity<ServiceRequest> implements Serializable {
    private Integer id;
    private ContactSubject assunto_contato;
    private String mensagem;
    private MetaServiceRequest meta;

    public ServiceRequest() {
        super(ServiceRequest.class);
    }
    public Integer getId() {
        return id;
    }

    public ContactSubject getAssunto_contato() {
        return assunto_contato;
    }

    public String getMensagem() {
        return mensagem;
    }

    public MetaServiceRequest getMeta() {
        return meta;
    }

    /**
     * Changes the colors in function of the status value.
     */
    public void setLabelStatusColor(TextView label){
        // meta and its status must be non-null, because both are dereferenced before any color is
        // chosen.
        int status_id = getMeta().getStatus().getId();

        // Id 17 gets the success background with the lightest text, 7 gets the error background
        // with the same text, and any other id, for example 3, gets an accentLight background with
        // accentDark text.
        switch (status_id) {
            case 17: {
                // Each branch wraps one color in a ColorStateList, so the tint is the same in
                // every view state, and it resolves colors through the label's own context
                // resources.
                label.setBackgroundTintList(ColorStateList.valueOf(label.getContext().getResources().getColor(R.color.success)));
                label.setTextColor(label.getContext().getResources().getColor(R.color.monochromaticLightest));
                break;
            }
            case 7 : {
                label.setBackgroundTintList(ColorStateList.valueOf(label.getContext().getResources().getColor(R.color.error)));
                label.setTextColor(label.getContext().getResources().getColor(R.color.monochromaticLightest));
                break;
            }
            default: {
                label.setBackgroundTintList(ColorStateList.valueOf(label.getContext().getResources().getColor(R.color.accentLight)));
                label.setTextColor(label.getContext().getResources().getColor(R.color.accentDark));
                break;
            }
        }
    }
}
