/*
 * Fetches a single Booking by id through an authenticated GET, in two forms that share the
 * GET_BOOKING location and its ":id" path substitution. The short form requests the URL with no
 * query string, while the longer form adds image aspect ratios and the reduced-response flag. Both
 * parse the JSON object with Booking.buildFromJson, and both log and then rethrow on failure.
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

public class GetBookingRequest {
    /** Debug tag for the logging methods. **/
    @SuppressWarnings("unused")
    private static final String LOG_TAG = GetBookingRequest.class.getCanonicalName();

    public static Booking queryForEntries(Context context, BigInteger id)
            throws Exception {
        try {
            String apiToken = Utility.getUserToken(context);
            JSONObject jsonObject = new JsonRequest(apiToken)
                    .get(buildUrl(id));

            Booking booking = new Booking().buildFromJson(jsonObject);
            return booking;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());

            throw e;
        }
    }

    private static String buildUrl(BigInteger id) {
        final String serviceLocationUrl = Utility.getServiceLocation(ServiceLocation.GET_BOOKING);

        Map<String, String> params = new HashMap<>();
        // BigInteger ids pass through as exact decimal text in the ":id" token.
        params.put(":id", String.valueOf(id));

        String finalUrl = NetUtils.setPathParams(serviceLocationUrl, params);

        return Uri.parse(finalUrl).buildUpon()
                .build().toString();
    }

    // Same request with image aspect ratios and the reduced-response flag
    public static Booking queryForEntries(Context context, BigInteger id, boolean retornoPesquisaResumido,
                                          Integer widthAspectRatio, Integer heightAspectRatio)
            throws Exception {
        // Behaves like the two-argument overload except for the URL it requests, so errors surface
        // the same way.
        try {
            String apiToken = Utility.getUserToken(context);
            JSONObject jsonObject = new JsonRequest(apiToken)
                    .get(buildUrl(id, retornoPesquisaResumido, widthAspectRatio, heightAspectRatio));

            Booking booking = new Booking().buildFromJson(jsonObject);
            return booking;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());

            throw e;
        }
    }

    /**
     * All three query parameters are always appended, and String.valueOf turns a null ratio into
     * the text "null"; GetBookingsRequest instead leaves null ratios out.
     */
    private static String buildUrl(BigInteger id, boolean retornoPesquisaResumido, Integer widthAspectRatio, Integer heightAspectRatio) {
        final String serviceLocationUrl = Utility.getServiceLocation(ServiceLocation.GET_BOOKING);

        Map<String, String> params = new HashMap<>();
        params.put(":id", String.valueOf(id));

        String finalUrl = NetUtils.setPathParams(serviceLocationUrl, params);

        // With id 9, width 16, height 9 and the flag true, the query becomes
        // "?width_aspect_ratio=16&height_aspect_ratio=9&retorno_pesquisa_reduzido=true".
        return Uri.parse(finalUrl).buildUpon()
                .appendQueryParameter("width_aspect_ratio", String.valueOf(widthAspectRatio))
                .appendQueryParameter("height_aspect_ratio", String.valueOf(heightAspectRatio))
                .appendQueryParameter("retorno_pesquisa_reduzido", String.valueOf(retornoPesquisaResumido))
                .build().toString();
    }
}
