/*
 * Loads the most recent guests tied to an ID the caller supplies. The reply is a bare JSON array
 * that is parsed into GuestBooking entries. A 404 reply gives an empty list instead of an error,
 * and all other failures are logged and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.GuestBooking;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GetLatestGuestsRequest {
    private static final String LOG_TAG = GetLatestGuestsRequest.class.getCanonicalName();

    public static List<GuestBooking> queryForEntries(Context context, Integer usuarioID) throws Exception {
        List<GuestBooking> members = null;
        try {
            String token = Utility.getUserToken(context);
            JsonArrayRequest jsonRequest = new JsonArrayRequest(token);

            String url = buildUrl(usuarioID);
            // Unlike GetGuestsRequest, the reply is read directly as an array, with no "data"
            // wrapper.
            JSONArray result = jsonRequest.get(url);
            members = new GuestBooking().buildListFromJson(result);
        } catch(HTTPException e) {
            // When the status is 404, the caller gets an empty ArrayList. Any other status is
            // logged and rethrown.
            if(e.getStatusCode() != 404) {
                Log.d(LOG_TAG, e.getMessage());
                throw e;
            } else {
                members = new ArrayList<GuestBooking>();
            }
        } catch(Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }

        return members;
    }

    private static String buildUrl(Integer usuarioID) {
        Uri.Builder builder = null;
        String serviceLocationTemplate = Utility.getServiceLocation(ServiceLocation.GET_LATEST_BOOKING_GUESTS);

        Map<String, String> params = new HashMap<String, String>();
        // The usuarioID argument is placed under the ":membership_id" key of the
        // GET_LATEST_BOOKING_GUESTS template.
        params.put(":membership_id", String.valueOf(usuarioID));

        serviceLocationTemplate = NetUtils.setPathParams(serviceLocationTemplate, params);
        builder = Uri.parse(serviceLocationTemplate).buildUpon();

        return builder.build().toString();
    }
}
