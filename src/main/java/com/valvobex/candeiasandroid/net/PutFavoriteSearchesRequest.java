/*
 * Changes the status of one saved favorite search with a PUT whose body holds status, sent to an
 * address holding the favorite id. queryForEntries returns true once the PUT completes and logs
 * then rethrows failures.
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
 * Altera o status de uma busca favorita
 */
public class PutFavoriteSearchesRequest {

    private static final String LOG_TAG = PutFavoriteSearchesRequest.class.getCanonicalName();

    /**
     * Envia o novo status para a API
     */
    public static boolean queryForEntries(Context context, Integer favoriteId, String status) throws HTTPException, IOException, JSONException {

        try {

            // The not-logged-in token is used whatever the login state, and context is not read at
            // all.
            String userToken = Utility.getNotLoggedInToken();
            JsonRequest request = new JsonRequest(userToken);

            String url = buildUrl(favoriteId);

            // put returns the same JSONObject, so the body is built inline; a status of active
            // gives a body of status active.
            request.put(url, new JSONObject().put("status", status));

            return true;

        } catch (Exception e) {

            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Constroi url de requisição
     */
    private static String buildUrl(Integer favoriteId) {

        String baseUrl = Utility.getServiceLocation(ServiceLocation.PUT_FAVORITE_SEARCHES);

        Map<String, String> pathParams = new HashMap<>();
        pathParams.put(":favorite_id", String.valueOf(favoriteId));

        Uri url = Uri.parse(NetUtils.setPathParams(baseUrl, pathParams));

        Uri.Builder uriBuilder = url.buildUpon();
        return uriBuilder.build().toString();
    }
}
