/*
 * Loads one membership by its ID. The ID fills the ":membership_id" slot of the service location,
 * and the single JSON object reply is parsed into a Membership. Failures are logged and rethrown
 * unchanged.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Membership;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetMembershipRequest {
    private static final String LOG_TAG = GetMembershipRequest.class.getCanonicalName();

    public static Membership queryForEntries(Context context, Integer membership_id) throws Exception {
        Membership membership = null;
        try {
            String token = Utility.getUserToken(context);
            JsonRequest jsonRequest = new JsonRequest(token);

            String url = buildUrl(membership_id);
            JSONObject jsonObject = jsonRequest.get(url);
            // The whole reply object is handed to buildFromJson as is.
            membership = new Membership().buildFromJson(jsonObject);

        } catch(Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }

        return membership;
    }

    private static String buildUrl(Integer membership_id) {
        Uri.Builder builder = null;
        String serviceLocationTemplate = Utility.getServiceLocation(ServiceLocation.GET_MEMBERSHIP);

        Map<String, String> params = new HashMap<String, String>();
        // A null membership_id is sent as the string "null".
        params.put(":membership_id", String.valueOf(membership_id));

        serviceLocationTemplate = NetUtils.setPathParams(serviceLocationTemplate, params);
        builder = Uri.parse(serviceLocationTemplate).buildUpon();

        return builder.build().toString();
    }

}
