/*
 * Sends a POST with an empty JSON body to the first-access token validation address, with the
 * token placed in the path by buildUrl. queryForEntries picks the auth token, builds the URL and
 * posts, then returns true; any exception is logged and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Valida um token de usuário de primeiro acesso
 */
public class PostValidateFirstAccessTokenRequest {

    private static final String LOG_TAG = PostValidateFirstAccessTokenRequest.class.getCanonicalName();

    /**
     * Envia o token para validação na API
     */
    public static boolean queryForEntries(Context context, String token) throws Exception {

        try {

            String userToken = Utility.getUserToken(context);
            // A null user token is replaced by the not-logged-in token before JsonRequest is
            // built.
            if (userToken == null) {
                userToken = Utility.getNotLoggedInToken();
            }

            JsonRequest request = new JsonRequest(userToken);

            JSONObject postData = new JSONObject();

            String url = buildUrl(token);
            request.post(url, postData);

            // The response of post is discarded, and failures reach the caller only as exceptions,
            // so this method never returns false.
            return true;

        } catch (Exception e) {

            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Define a url
     */
    private static String buildUrl(String token) {
        String baseUrl = Utility.getServiceLocation(ServiceLocation.POST_VALIDATE_FIRST_ACCESS_TOKEN);

        Map<String, String> params = new HashMap<>();
        // The key carries the leading colon of the placeholder; a token of abc123 maps ':token' to
        // 'abc123'.
        params.put(":token", token);

        Uri url = Uri.parse(NetUtils.setPathParams(baseUrl, params));

        Uri.Builder uriBuilder = url.buildUpon();

        return uriBuilder.build().toString();
    }
}
