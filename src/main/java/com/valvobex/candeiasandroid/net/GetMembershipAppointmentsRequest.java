/*
 * Loads the membership appointments for a user ID that the caller passes in. The ID fills the
 * ":usuario_id" slot of the service location, and the JSON array reply is parsed into
 * MembershipAppointment objects. Failures are logged and rethrown unchanged.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.MembershipAppointment;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GetMembershipAppointmentsRequest {
    private static final String LOG_TAG = GetMembershipAppointmentsRequest.class.getCanonicalName();

    /**
     * Unlike the favourites and cards requests, the user ID comes from the argument rather than
     * from Utility.getUserID. A null ID is sent as "null".
     */
    public static List<MembershipAppointment> queryForEntries(Context context, Integer usuarioID) throws Exception {
        List<MembershipAppointment> membershipAppointmentList = null;
        try {
            String token = Utility.getUserToken(context);
            JsonArrayRequest jsonRequest = new JsonArrayRequest(token);

            String url = buildUrl(usuarioID);
            JSONArray result = jsonRequest.get(url);

            // A new MembershipAppointment instance is created only so that buildListFromJson can
            // be called on it.
            MembershipAppointment membershipAppointment = new MembershipAppointment();
            membershipAppointmentList = membershipAppointment.buildListFromJson(result);

        } catch(Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }

        return membershipAppointmentList;
    }

    private static String buildUrl(Integer usuarioID) {
        Uri.Builder builder = null;
        String serviceLocationTemplate = Utility.getServiceLocation(ServiceLocation.GET_MEMBERSHIP_APPOINTMENTS);

        Map<String, String> params = new HashMap<String, String>();
        // The ID is filled in under ":usuario_id" in the GET_MEMBERSHIP_APPOINTMENTS template.
        params.put(":usuario_id", String.valueOf(usuarioID));

        serviceLocationTemplate = NetUtils.setPathParams(serviceLocationTemplate, params);
        builder = Uri.parse(serviceLocationTemplate).buildUpon();

        return builder.build().toString();
    }


}
