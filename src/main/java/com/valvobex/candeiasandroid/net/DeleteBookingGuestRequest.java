/*
 * Removes a guest from a booking by sending a DELETE with the user token to a URL built from three
 * path placeholders. Nothing is returned: success is simply the absence of an exception, and any
 * failure is logged and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class DeleteBookingGuestRequest {

    private static final String LOG_TAG = DeleteBookingGuestRequest.class.getCanonicalName();

    public static void queryForEntries(Context context,Integer userId,BigInteger bookingId,Integer guestId) throws Exception {
        try {
            String tokenUser = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(tokenUser);
            String endpoint = DeleteBookingGuestRequest.buildUrl(userId,bookingId,guestId);
            request.delete(endpoint);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    private static String buildUrl(Integer userId,BigInteger bookingId,Integer guestId) {
        String serviceLocation = Utility.getServiceLocation(ServiceLocation.DELETE_BOOKING_GUESTS);

        // Fills :user_id, :booking_id and :guest_id. For example, ids 7, 1234 and 3 become "7",
        // "1234" and "3", while a null id becomes "null".
        Map<String, String> pathParameters = new HashMap<>();
        pathParameters.put(":user_id", String.valueOf(userId));
        pathParameters.put(":booking_id", String.valueOf(bookingId));
        pathParameters.put(":guest_id", String.valueOf(guestId));

        serviceLocation = NetUtils.setPathParams(serviceLocation, pathParameters);

        Uri.Builder uriBuilder = Uri.parse(serviceLocation).buildUpon();
        return uriBuilder.build().toString();
    }
}
