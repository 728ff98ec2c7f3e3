/*
 * Lists a user's bookings. buildUrl fills the GET_BOOKINGS location's ":user_id" token and adds
 * optional query parameters, queryForEntries performs an authenticated GET expecting a JSON array,
 * and Booking.buildListFromJson turns that array into a list. Failures are logged and rethrown
 * under the declared checked types.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GetBookingsRequest {
    /** Debug tag for the logging methods. **/
    @SuppressWarnings("unused")
    private static final String LOG_TAG = GetBookingsRequest.class.getCanonicalName();

    public static List<Booking> queryForEntries(Context context, Integer userID,
                                                Integer widthAspectRatio, Integer heightAspectRatio,
                                                boolean retornoPesquisaResumido)
            throws HTTPException, IOException, JSONException {

        try {
            JSONArray jsonArray = new JsonArrayRequest(Utility.getUserToken(context))
                    .get(buildUrl(userID, widthAspectRatio, heightAspectRatio, retornoPesquisaResumido));

            return new Booking().buildListFromJson(jsonArray);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());

            throw e;
        }
    }

    private static String buildUrl(Integer userID, Integer widthAspectRatio,
                                   Integer heightAspectRatio, boolean retornoPesquisaResumido) {
        final String serviceLocationUrl = Utility.getServiceLocation(ServiceLocation.GET_BOOKINGS);

        Map<String, String> params = new HashMap<>();
        params.put(":user_id", String.valueOf(userID));

        String finalUrl = NetUtils.setPathParams(serviceLocationUrl, params);

        Uri.Builder uriBuilder = Uri.parse(finalUrl).buildUpon();

        // Each ratio is sent only when given, so a null leaves the parameter out instead of
        // sending "null".
        if (widthAspectRatio != null) {
            uriBuilder.appendQueryParameter("width_aspect_ratio",
                    String.valueOf(widthAspectRatio));
        }

        if (heightAspectRatio != null) {
            uriBuilder.appendQueryParameter("height_aspect_ratio",
                    String.valueOf(heightAspectRatio));
        }

        // The reduced-response flag is added only when true; false is expressed by leaving it out.
        if(retornoPesquisaResumido){
            uriBuilder.appendQueryParameter("retorno_pesquisa_reduzido", String.valueOf(Boolean.TRUE));
        }

        // order=true is appended on every call, after the optional parameters.
        uriBuilder.appendQueryParameter("order", "true");

        // With user 7, width 16, height 9 and the flag set, the URL ends in
        // "?width_aspect_ratio=16&height_aspect_ratio=9&retorno_pesquisa_reduzido=true&order=true".
        // With both ratios null and the flag false, the query is just "?order=true".
        return uriBuilder.build().toString();
    }
}
