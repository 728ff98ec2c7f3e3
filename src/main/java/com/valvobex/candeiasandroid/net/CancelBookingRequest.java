/*
 * Cancels a booking with a PUT, sent with the user token to the cancel endpoint for the given id.
 * The body names the client and the cancelled state. The reply is ignored: success is reported as
 * true, and any failure is logged and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CancelBookingRequest {

    private static final String LOG_TAG = CancelBookingRequest.class.getCanonicalName();

    public static boolean queryForEntries(Context context, BigInteger bookingId) throws Exception {
        try {
            String token = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(token);
            String endpoint = CancelBookingRequest.buildUrl(bookingId);
            JSONObject jsonObject = new JSONObject();
            // The body is always {"uid":"candeias.android","st_reserva":"cancelada"}; only the URL
            // varies per booking.
            jsonObject.put("uid", "candeias.android");
            jsonObject.put("st_reserva", "cancelada");
            request.put(endpoint, jsonObject);
            return true;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }

    }

    private static String buildUrl(BigInteger bookingId) {
        String serviceLocationTemp = Utility.getServiceLocation(ServiceLocation.CANCEL_BOOKING);

        Map<String, String> pathParameters = new HashMap<>();
        // The ":id" placeholder in the configured path is replaced with the decimal form of
        // bookingId, for example 1234.
        pathParameters.put(":id", String.valueOf(bookingId));
        String serviceLocation = NetUtils.setPathParams(serviceLocationTemp, pathParameters);

        Uri.Builder uriBuilder = Uri.parse(serviceLocation).buildUpon();
        return uriBuilder.build().toString();
    }
}
