/*
 * Loads online-confirmation membership data for a user. The caller supplies both the user ID and
 * the token, so no Context is needed. The ID fills the ":user_id" slot, and the single JSON object
 * reply is parsed into a Membership.
 */
package com.valvobex.candeiasandroid.net;

import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Membership;
import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMembershipOnlineConfirmationRequest {
    private static final String LOG_TAG = GetMembershipOnlineConfirmationRequest.class.getCanonicalName();

    /**
     * The method catches Exception but declares only three checked types. Java's precise rethrow
     * allows this because the try block can throw only those checked exceptions.
     */
    public static Membership queryForEntries(Integer userID, String token) throws HTTPException, IOException, JSONException {
        Membership members = null;
        try {
            JsonRequest jsonRequest = new JsonRequest(token);

            String url = buildUrl(userID);
            JSONObject result = jsonRequest.get(url);
            members = new Membership().buildFromJson(result);
        } catch(Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }

        return members;
    }

    private static String buildUrl(Integer userID) {
        Uri.Builder builder = null;
        String serviceLocationTemplate = Utility.getServiceLocation(ServiceLocation.GET_CUSTOMER_MEMBERSHIPS_ONLINE_CONFIRMATION);

        Map<String, String> params = new HashMap<String, String>();
        // A null userID is sent as the string "null".
        params.put(":user_id", String.valueOf(userID));

        serviceLocationTemplate = NetUtils.setPathParams(serviceLocationTemplate, params);
        builder = Uri.parse(serviceLocationTemplate).buildUpon();

        return builder.build().toString();
    }
}
