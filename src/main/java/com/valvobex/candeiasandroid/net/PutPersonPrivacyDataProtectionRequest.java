/*
 * Updates a person's privacy and data-protection preferences by sending the caller's JSONObject as
 * a PUT body to an address holding the person id. queryForEntries returns true after the PUT
 * completes; any exception is logged and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Atualiza as preferências de privacidade e proteção de dados da pessoa
 */
public class PutPersonPrivacyDataProtectionRequest {

    private static final String LOG_TAG = PutPersonPrivacyDataProtectionRequest.class.getCanonicalName();

    /**
     * Envia os dados para a API
     */
    public static boolean queryForEntries(Context context, Integer personId, JSONObject putData) throws HTTPException, IOException, JSONException {

        try {

            String userToken = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(userToken);

            String url = buildUrl(personId);

            // putData is sent as built by the caller; this class neither checks nor adds fields.
            request.put(url, putData);

            return true;

        } catch (Exception e) {

            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Define a url
     */
    private static String buildUrl(Integer personId) {
        String baseUrl = Utility.getServiceLocation(ServiceLocation.PUT_PERSON_PRIVACY_DATA_PROTECTION);

        Map<String, String> params = new HashMap<>();
        // Person 12 maps ':person_id' to '12'; a null id becomes the text null in the path.
        params.put(":person_id", String.valueOf(personId));

        Uri url = Uri.parse(NetUtils.setPathParams(baseUrl, params));

        Uri.Builder uriBuilder = url.buildUpon();

        return uriBuilder.build().toString();
    }
}
