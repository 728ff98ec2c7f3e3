/*
 * Confirms a membership online by sending a PUT with an empty JSON object to an address holding
 * the membership id. queryForEntries returns nothing, so success is the absence of an exception;
 * failures are logged and rethrown.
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
 * Confirma online uma afiliação
 */
public class PutMembershipOnlineConfirmationOnlineRequest {

    private static final String LOG_TAG = PutMembershipOnlineConfirmationOnlineRequest.class.getCanonicalName();

    /**
     * Envia a confirmação para a API
     */
    public static void queryForEntries(Context context, Integer membershipId) throws HTTPException, IOException, JSONException {

        try {

            String token = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(token);
            // Empty body: the membership is named only by the path.
            JSONObject putData = new JSONObject();

            String url = buildUrl(membershipId);
            request.put(url, putData);

        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Define a url
     */
    private static String buildUrl(Integer membershipId) {
        String baseUrl = Utility.getServiceLocation(ServiceLocation.PUT_MEMBERSHIP_ONLINE_CONFIRMATION);
        Map<String, String> params = new HashMap<>();
        // Membership 30 maps ':membership_id' to '30'; buildUpon then build rebuilds the parsed
        // address with nothing added.
        params.put(":membership_id", String.valueOf(membershipId));
        Uri url = Uri.parse(NetUtils.setPathParams(baseUrl, params));
        Uri.Builder uriBuilder = url.buildUpon();
        return uriBuilder.build().toString();
    }
}
