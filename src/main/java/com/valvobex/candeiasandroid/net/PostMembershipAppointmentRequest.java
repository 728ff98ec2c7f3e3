/*
 * Submits a membership appointment. The payload is serialized to JSON text with Gson and posted
 * with the user's token to a fixed endpoint. The reply body is discarded and true comes back once
 * post returns. Any exception is logged and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.MembershipAppointmentPayload;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.gson.Gson;

public class PostMembershipAppointmentRequest {
    private static final String LOG_TAG = PostMembershipAppointmentRequest.class.getName();

    public static boolean queryForEntries(Context context, MembershipAppointmentPayload membershipPayload) throws Exception {

        try {
            String token = Utility.getUserToken(context);

            JsonRequest request = new JsonRequest(token);
            String url = buildUrl();
            // A fresh Gson with default settings is used, and under those settings null fields are
            // left out of the JSON text.
            Gson membershipPayloadGSON = new Gson();
            request.post(url, membershipPayloadGSON.toJson(membershipPayload));
            return true;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    private static String buildUrl() {
        String url = Utility.getServiceLocation(ServiceLocation.POST_MEMBERSHIP_APPOINTMENT);

        return Uri.parse(url).buildUpon().build().toString();
    }
}
