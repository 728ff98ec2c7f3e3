/*
 * Updates a person's data by sending an already serialized string body in a PUT to an address
 * holding the person and user ids plus a type query parameter. queryForEntries returns true on
 * completion and logs then rethrows failures.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Atualiza dados da pessoa
 */
public class PutPersonUpdateDataRequest {

    private static final String LOG_TAG = PutPersonUpdateDataRequest.class.getCanonicalName();

    /**
     * Envia os dados para a API
     */
    public static boolean queryForEntries(Context context, Integer personId, Integer userId, String type, String putData) throws Exception {

        try {

            String userToken = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(userToken);

            String url = buildUrl(personId, userId, type);

            // This is the String overload of put, so putData goes out as the given text rather
            // than as a JSONObject.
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
    private static String buildUrl(Integer personId, Integer userId, String type) {
        String baseUrl = Utility.getServiceLocation(ServiceLocation.PUT_PERSON_UPDATE_DATA);

        Map<String, String> params = new HashMap<>();
        params.put(":person_id", String.valueOf(personId));
        params.put(":user_id", String.valueOf(userId));

        Uri url = Uri.parse(NetUtils.setPathParams(baseUrl, params));
        Uri.Builder uriBuilder = url.buildUpon();

        // type is added as a query parameter after the path is filled; a type of address gives
        // type=address in the query, encoded by Uri.Builder.
        uriBuilder.appendQueryParameter("type", type);

        return uriBuilder.build().toString();
    }
}
