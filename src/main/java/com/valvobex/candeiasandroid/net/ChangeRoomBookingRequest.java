/*
 * Moves a booking to another room. It PUTs {"room_id": roomId} with the user token to the
 * booking's endpoint, reads the id from the reply and returns the booking as fetched again through
 * GetBookingRequest. HTTPException is rethrown after logging; any other exception is logged and
 * turns into a null result.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.util.Utility;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangeRoomBookingRequest {

    private static final String LOG_TAG = ChangeRoomBookingRequest.class.getCanonicalName();

    public static Booking queryForEntries(Context context, BigInteger bookingId, Integer roomId) throws HTTPException {
        try {
            String token = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(token);
            String endpoint = ChangeRoomBookingRequest.buildUrl(bookingId);
            JSONObject jsonObject = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null roomId sends an empty
            // object.
            jsonObject.put("room_id", roomId);
            JSONObject response = request.put(endpoint, jsonObject);
            // The reply is used only for its id; the returned booking comes from a second request
            // through GetBookingRequest, so each call costs two round trips.
            return GetBookingRequest.queryForEntries(context, new Booking().buildFromJson(response).getId());
        } catch (HTTPException e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            return null;
        }
    }

    private static String buildUrl(BigInteger bookingId) {
        String serviceLocationTemp = Utility.getServiceLocation(ServiceLocation.PUT_BOOKING);

        Map<String, String> pathParameters = new HashMap<>();
        pathParameters.put(":id", String.valueOf(bookingId));
        String serviceLocation = NetUtils.setPathParams(serviceLocationTemp, pathParameters);

        Uri.Builder uriBuilder = Uri.parse(serviceLocation).buildUpon();
        return uriBuilder.build().toString();
    }
}
