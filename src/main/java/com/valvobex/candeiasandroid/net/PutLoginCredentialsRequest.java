/*
 * Updates a user's login credentials by sending the caller's JSONObject as the PUT body to an
 * address built from the user and person ids, with a validar_telefone query flag. queryForEntries
 * returns true when the PUT completes and logs then rethrows any failure.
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
 * Atualiza as credenciais de login
 */
public class PutLoginCredentialsRequest {

    private static final String LOG_TAG = PutLoginCredentialsRequest.class.getCanonicalName();

    /**
     * Envia as credenciais para a API
     */
    public static boolean queryForEntries(Context context, Integer userId, Integer personId, JSONObject loginCredentials, boolean validatePhone) throws HTTPException, IOException, JSONException {

        try {

            // Only the not-logged-in token is sent, whatever the login state, and context is
            // unused.
            String userToken = Utility.getNotLoggedInToken();
            JsonRequest request = new JsonRequest(userToken);
            String url = buildUrl(userId, personId, validatePhone);
            // loginCredentials goes out unchanged; this class adds no fields to it.
            request.put(url, loginCredentials);
            return true;

        } catch (Exception e) {

            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Define a url
     */
    private static String buildUrl(Integer userId, Integer personId, boolean validatePhone) {
        String baseUrl = Utility.getServiceLocation(ServiceLocation.PUT_LOGIN_CREDENTIAL);

        Map<String, String> params = new HashMap<>();
        params.put(":person_id", String.valueOf(personId));
        params.put(":user_id", String.valueOf(userId));

        Uri url = Uri.parse(NetUtils.setPathParams(baseUrl, params));

        Uri.Builder uriBuilder = url.buildUpon();
        // The flag is appended after the path placeholders are filled, so user 5, person 8 and
        // true end with validar_telefone=true in the query; false sends the text false rather than
        // omitting the flag.
        uriBuilder.appendQueryParameter("validar_telefone", String.valueOf(validatePhone));

        return uriBuilder.build().toString();
    }
}
