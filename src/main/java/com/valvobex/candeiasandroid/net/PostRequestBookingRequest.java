/*
 * Sends a booking request. The PostBookingRequestPayload is serialized by Gson and posted with the
 * user's token to a fixed endpoint. The method returns nothing and ignores the reply, so success
 * is simply the absence of an exception. Failures are logged and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.PostBookingRequestPayload;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.gson.Gson;

public class PostRequestBookingRequest {
    private static final String LOG_TAG = PostRequestBookingRequest.class.getName();

    public static void queryForEntries(Context context, PostBookingRequestPayload requestPayload) throws Exception {

        try {
            String token = Utility.getUserToken(context);

            JsonRequest request = new JsonRequest(token);
            String url = buildUrl();
            Gson requestPayloadGSON = new Gson();
            request.post(url, requestPayloadGSON.toJson(requestPayload));
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * There are no path parameters, so the configured location is used unchanged.
     */
    private static String buildUrl() {
        String url = Utility.getServiceLocation(ServiceLocation.POST_BOOKING_REQUEST);

        return Uri.parse(url).buildUpon().build().toString();
    }
}
