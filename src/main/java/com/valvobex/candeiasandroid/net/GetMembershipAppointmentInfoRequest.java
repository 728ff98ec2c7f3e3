/*
 * Loads the membership appointment information as a single JSON object and builds a
 * MembershipAppointmentInfo from it. It also works when no one is signed in, by falling back to a
 * separate token.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.MembershipAppointmentInfo;
import com.valvobex.candeiasandroid.util.Utility;

import org.json.JSONObject;

public class GetMembershipAppointmentInfoRequest {
    private static final String LOG_TAG = GetMembershipAppointmentInfoRequest.class.getCanonicalName();

    public static MembershipAppointmentInfo queryForEntries(Context context) throws Exception {
        MembershipAppointmentInfo membershipAppointmentInfo = null;
        try {
            String token = Utility.getUserToken(context);
            // When no user token is stored, the token from Utility.getNotLoggedInToken is sent
            // instead, so the request still goes out.
            if(token==null) {
                token = Utility.getNotLoggedInToken();
            }

            JsonRequest jsonRequest = new JsonRequest(token);
            String url = buildUrl();
            JSONObject result = jsonRequest.get(url);
            membershipAppointmentInfo = new MembershipAppointmentInfo().buildFromJson(result);
        } catch(Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }

        return membershipAppointmentInfo;
    }

    private static String buildUrl() {
        // This service location takes no path placeholders or query parameters.
        String serviceLocationTemplate = Utility.getServiceLocation(ServiceLocation.GET_MEMBERSHIP_APPOINTMENT_INFO);
        Uri.Builder builder = Uri.parse(serviceLocationTemplate).buildUpon();

        return builder.toString();
    }

}
