package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.PostBookingGuestsPayload;
import com.valvobex.candeiasandroid.models.PostGuestResult;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.gson.Gson;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Network interface connection to remote server
 * to post booking guests.
 */
public class PostBookingGuestRequest {

    private static final String LOG_TAG = PostBookingGuestRequest.class.getCanonicalName();

    /**
     * Perform HTTP transaction to remote backed API server
     * to post the guests of some booking id.
     *
     * @param context a Context object
     * @param perform guests payload
     * @throws HTTPException
     * @throws IOException
     * @throws JSONException
     */
    public static void queryForEntries(Context context,
                                                  BigInteger bookingId,
                                                  PostBookingGuestsPayload perform)
            throws Exception {
        try {
            JsonRequest request = new JsonRequest(Utility.getUserToken(context));
            Gson g = new Gson();
            // The response is discarded; the payload is serialised with Gson and the caller learns
            // of failure only through the rethrown exception.
            JSONObject rawResult = request.post( buildUrl(bookingId), g.toJson(perform));
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
        return;
    }

    /**
     * Perform HTTP transaction to remote backed API server
     * to post the guests of some booking id.
     *
     * @param context    a Context object
     * @param bookingId  the booking id
     * @return the list of guest results
     * @throws HTTPException
     * @throws IOException
     * @throws JSONException
     */
    public static List<PostGuestResult> queryForEntriesObject(Context context, BigInteger bookingId, PostBookingGuestsPayload payload)
            throws Exception {
        List<PostGuestResult> result = null;
        try {
            JsonArrayRequest request = new JsonArrayRequest(Utility.getUserToken(context));
            Gson g = new Gson();
            // Same endpoint and payload as queryForEntries, but the response is read as a JSON
            // array and parsed into per-guest results.
            result = new PostGuestResult().buildListFromJson(request.post(buildUrl(bookingId), g.toJson(payload)));
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
        return result;
    }

    private static String buildUrl(BigInteger booking_id) {
        String requestUrl = Utility.getServiceLocation(ServiceLocation.POST_BOOKING_GUESTS);
        Map<String, String> params = new HashMap<>();
        // BigInteger keeps booking ids that exceed the long range intact when they are formatted.
        params.put(":booking_id", String.valueOf(booking_id));
        return Uri.parse(NetUtils.setPathParams(requestUrl, params))
                .buildUpon().build().toString();
    }

}
