/*
 * Loads the points of the signed-in user as a single JSON object and builds a MembershipPoints
 * from it. Here buildUrl takes the Context and looks up the user ID itself.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.MembershipPoints;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetMembershipPointsRequest {
    private static final String LOG_TAG = GetMembershipPointsRequest.class.getCanonicalName();

    public static MembershipPoints queryForEntries(Context context) throws Exception {
        MembershipPoints membershipPoints = null;
        try {
            String token = Utility.getUserToken(context);
            JsonRequest jsonRequest = new JsonRequest(token);

            // The context is passed on because the URL needs the stored user ID, not just the
            // token.
            String url = buildUrl(context);
            JSONObject result = jsonRequest.get(url);
            membershipPoints = new MembershipPoints().buildFromJson(result);
        } catch(Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }

        return membershipPoints;
    }

    private static String buildUrl(Context context) {
        Uri.Builder builder = null;
        String serviceLocationTemplate = Utility.getServiceLocation(ServiceLocation.GET_MEMBERSHIP_POINTS);

        Map<String, String> params = new HashMap<String, String>();
        // The ID from Utility.getUserID fills ":user_id". A null ID is sent as "null".
        params.put(":user_id", String.valueOf(Utility.getUserID(context)));

        serviceLocationTemplate = NetUtils.setPathParams(serviceLocationTemplate, params);
        builder = Uri.parse(serviceLocationTemplate).buildUpon();

        return builder.build().toString();
    }
}
