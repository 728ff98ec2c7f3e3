/*
 * Gson-backed generic factory base: each subclass passes its own Class token up, and the
 * buildFromJson methods parse JSON text into new instances of that class. The receiver only acts
 * as a factory, so parsing returns a fresh object and leaves the receiver's fields unchanged.
 */
package com.valvobex.candeiasandroid.models;

import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SerializableEntity<T> implements Serializable {
    private final Class<T> mEntityType;
    /**
     * transient keeps this Gson out of Java serialization and out of Gson's own default field
     * handling.
     */
    private final transient Gson mGson;
    private static final String LOG_TAG = SerializableEntity.class.getName();

    protected SerializableEntity(Class<T> entityType) {
        this.mEntityType = entityType;
        this.mGson = new Gson();
    }

    public T buildFromJson(JSONObject jsonObject) {
        return this.mGson.fromJson(jsonObject.toString(), this.mEntityType);
    }

    public T buildFromJson(String paramString) {
        return this.mGson.fromJson(paramString, this.mEntityType);
    }

    /**
     * An element that is not a JSON object throws JSONException, which is logged, and that element
     * is skipped, so [obj, 5, obj] yields two items. An empty array gives an empty list, and Gson
     * parse errors are not caught here.
     */
    public ArrayList<T> buildListFromJson(JSONArray jsonEntities) {
        ArrayList<T> entities = new ArrayList<T>();
        for (int i = 0; i < jsonEntities.length(); i++) {
            try {
                entities.add(buildFromJson(jsonEntities.getJSONObject(i)));
            } catch (JSONException e) {
                Log.e(LOG_TAG, e.getLocalizedMessage());
            }
        }
        return entities;
    }

    /**
     * Logs three debug lines under the caller's tag: a fixed failure notice, a label, then the
     * full JSON text.
     */
    static void printSerializationFailureMessage(String tag, JSONObject jsonObject) {
        Log.d(tag, "Não foi possível deserializar. Cheque o conteúdo informado");
        Log.d(tag, "JSON recebido: ");
        Log.d(tag, jsonObject.toString());
    }
}
