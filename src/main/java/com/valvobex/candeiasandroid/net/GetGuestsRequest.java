/*
 * Loads the guests of one booking. The booking ID fills the ":booking_id" slot, the reply object's
 * "data" member is parsed as GuestBooking entries, and a 404 reply yields an empty list. Any other
 * failure is logged and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.GuestBooking;
import com.valvobex.candeiasandroid.util.Utility;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGuestsRequest {
    private static final String LOG_TAG = GetGuestsRequest.class.getCanonicalName();

    public static List<GuestBooking> queryForEntries(Context context, BigInteger bookingId) throws Exception {
        List<GuestBooking> members = null;
        try {
            String token = Utility.getUserToken(context);
            JsonRequest jsonRequest = new JsonRequest(token);

            String url = buildUrl(bookingId);
            // The reply is an object that wraps the guest array. org.json's get throws
            // JSONException when "data" is missing, and the cast throws ClassCastException when
            // "data" is not an array. Both exceptions are logged and rethrown by the last catch
            // clause.
            JSONObject jsonObjectResult = jsonRequest.get(url);
            JSONArray result = (JSONArray) jsonObjectResult.get("data");
            members = new GuestBooking().buildListFromJson(result);
        } catch(HTTPException e) {
            // A 404 means the booking has no guests: the caller gets an empty ArrayList instead of
            // an exception. Any other status, such as 500, is logged and rethrown.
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

    private static String buildUrl(BigInteger bookingId) {
        Uri.Builder builder = null;
        String serviceLocationTemplate = Utility.getServiceLocation(ServiceLocation.GET_BOOKING_GUESTS);

        Map<String, String> params = new HashMap<String, String>();
        // A null booking ID is sent as the string "null".
        params.put(":booking_id", String.valueOf(bookingId));

        serviceLocationTemplate = NetUtils.setPathParams(serviceLocationTemplate, params);
        builder = Uri.parse(serviceLocationTemplate).buildUpon();

        return builder.build().toString();
    }
}
