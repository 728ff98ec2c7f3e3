/*
 * Posts a body of device android to the pending-link check address for one membership and hands
 * the JSON response back to the caller. buildUrl puts the membership id into the path; any
 * exception is logged with its stack trace and rethrown.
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
 * Verifica pendências de vínculo de uma afiliação
 */
public class PostVerifyPendenciesLink {

    private static final String LOG_TAG = PostVerifyPendenciesLink.class.getCanonicalName();

    /**
     * Carrega dados da API
     */
    public static JSONObject queryForEntries(Context context, String membershipId) throws Exception {

        try {

            // The user token is passed to JsonRequest as returned, with no fallback when it is
            // null.
            String userToken = Utility.getUserToken(context);

            JsonRequest request = new JsonRequest(userToken);

            JSONObject postData = new JSONObject().put("device", "android");

            String url = buildUrl(membershipId);

            return request.post(url, postData);

        } catch (Exception e) {

            // String.valueOf turns a null message into the text null, and passing e adds the stack
            // trace to the log.
            Log.d(LOG_TAG, String.valueOf(e.getMessage()), e);
            throw e;
        }
    }

    /**
     * Define a url
     */
    private static String buildUrl(String membershipId) {
        String baseUrl = Utility.getServiceLocation(ServiceLocation.POST_PENDENCIES_LINK);

        Map<String, String> params = new HashMap<>();
        params.put(":membership_id", membershipId);

        Uri url = Uri.parse(NetUtils.setPathParams(baseUrl, params));

        Uri.Builder builtUri = url.buildUpon();

        return builtUri.build().toString();
    }
}
