/*
 * Confirms a booking at the hotel by sending a PUT with an empty JSON object to an address holding
 * the booking id. queryForEntries returns true when the PUT completes and logs then rethrows any
 * failure.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirma a reserva no hotel
 */
public class PutBookingHotelConfirmationRequest {

    private static final String LOG_TAG = PutBookingHotelConfirmationRequest.class.getCanonicalName();

    /**
     * Envia a confirmação para a API
     */
    public static boolean queryForEntries(Context context, BigInteger bookingID) throws HTTPException, IOException, JSONException {

        try {

            String userToken = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(userToken);

            String url = buildUrl(bookingID);

            request.put(url, new JSONObject());

            // Always true when reached; every error leaves through the rethrow below.
            return true;

        } catch (Exception e) {

            Log.d(LOG_TAG, e.getMessage());
            // Java's precise rethrow lets this catch of Exception declare only HTTPException,
            // IOException and JSONException, because e is never reassigned.
            throw e;
        }
    }

    /**
     * Constroi url de requisição
     */
    private static String buildUrl(BigInteger bookingID) {

        String baseUrl = Utility.getServiceLocation(ServiceLocation.PUT_BOOKING_HOTEL_CONFIRMATION);

        Map<String, String> pathParams = new HashMap<>();
        // String.valueOf on a BigInteger of 1024 gives 1024; a null id gives the text null.
        pathParams.put(":booking_id", String.valueOf(bookingID));

        Uri url = Uri.parse(NetUtils.setPathParams(baseUrl, pathParams));

        Uri.Builder uriBuilder = url.buildUpon();
        return uriBuilder.build().toString();
    }
}
