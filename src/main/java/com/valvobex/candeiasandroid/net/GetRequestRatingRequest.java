/*
 * Fetches the list of service request ratings from the GET_AVALIACOES_ATENDIMENTO location and
 * converts the JSON array into RequestRating objects. No path or query parameters are added. The
 * catch logs and rethrows. Because the catch parameter is effectively final, Java's precise
 * rethrow lets only the declared checked exceptions, plus unchecked ones, escape.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.RequestRating;
import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetRequestRatingRequest {

    private static final String LOG_TAG = GetRequestRatingRequest.class.getCanonicalName();

    public static ArrayList<RequestRating> queryForEntries(Context context)
            throws HTTPException, IOException, JSONException {
        try {
            String token = Utility.getUserToken(context);
            JsonArrayRequest request = new JsonArrayRequest(token);
            String url = buildUrl(context);
            JSONArray jsonArray = request.get(url);

            RequestRating requestRating = new RequestRating();
            // The RequestRating instance is only a parser; the returned list holds the objects
            // built from each array element.
            return requestRating.buildListFromJson(jsonArray);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }


    private static String buildUrl(Context context) {
        String path = Utility.getServiceLocation(ServiceLocation.GET_AVALIACOES_ATENDIMENTO);
        // Nothing is appended, so the request URL is the configured service path itself.
        Uri.Builder uriBuilder = Uri.parse(path).buildUpon();
        Uri uri = uriBuilder.build();

        return uri.toString();
    }
}
