/*
 * Asks the server for a random hotel image of a given type, sent as the "type" query parameter. It
 * returns only the string stored under the "url" key of the JSON reply. Failures are logged and
 * rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetRandomHotelImageRequest {

    private static final String LOG_TAG = GetRandomHotelImageRequest.class.getCanonicalName();

    public static String queryForEntries(Context context, String type)
            throws Exception {
        try {
            String token = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(token);
            String url = buildUrl(type);
            JSONObject response = request.get(url);

            // If the body is not a JSON object, JsonRequest yields null and this dereference
            // throws. A reply without "url" makes get throw JSONException. Both end in the catch
            // below.
            return response.get("url").toString();
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }


    private static String buildUrl(String imageRatio) {
        String path = Utility.getServiceLocation(ServiceLocation.GET_RANDOM_IMAGE);
        Map<String, String> variables = new HashMap<>();
        // An empty map leaves setPathParams nothing to substitute.
        path = NetUtils.setPathParams(path, variables);
        Uri.Builder uriBuilder = Uri.parse(path).buildUpon();
        uriBuilder.appendQueryParameter("type", imageRatio);

        Uri uri = uriBuilder.build();

        return uri.toString();
    }
}
