/*
 * Sets a booking's reservation step to confirmado with a PUT whose body holds
 * reservation_step_status set to confirmado, sent to an address that carries the booking id.
 * queryForEntries returns true once the PUT completes; errors are logged and rethrown.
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

public class PutBookingReservationStepStatusRequest {

    // Etapa de reserva
    private static final String STEP_CONFIRMADO = "confirmado";

    private static final String LOG_TAG = PutBookingReservationStepStatusRequest.class.getCanonicalName();

    /**
     * Marca a etapa da reserva como confirmada na API
     */
    public static boolean queryForEntries(Context context, BigInteger bookingId) throws Exception {

        try {

            String userToken = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(userToken);

            String url = buildUrl(bookingId);

            JSONObject postData = new JSONObject();
            // The only step value this class sends is the STEP_CONFIRMADO constant; callers cannot
            // choose another.
            postData.put("reservation_step_status", STEP_CONFIRMADO);

            request.put(url, postData);

            // No false result exists; a failed PUT surfaces as the rethrown exception.
            return true;

        } catch (Exception e) {

            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Define a url
     */
    private static String buildUrl(BigInteger bookingId) {
        String baseUrl = Utility.getServiceLocation(ServiceLocation.PUT_BOOKING_ID_RESERVATION_STEP_STATUS);

        Map<String, String> params = new HashMap<>();
        // Booking 7 maps ':booking_id' to '7' before the template is resolved.
        params.put(":booking_id", String.valueOf(bookingId));

        Uri url = Uri.parse(NetUtils.setPathParams(baseUrl, params));

        Uri.Builder uriBuilder = url.buildUpon();

        return uriBuilder.build().toString();
    }
}
