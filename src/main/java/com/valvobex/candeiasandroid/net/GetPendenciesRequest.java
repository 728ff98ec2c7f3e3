/*
 * Loads the logged-in user's pending items. The user id fills the ":usuario_id" placeholder of the
 * GET_PENDENCIES path, and a GET through JsonArrayRequest returns a JSON array.
 * Pendency.buildListFromJson turns that array into the result list. Any failure is logged at debug
 * level and rethrown unchanged.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Pendency;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GetPendenciesRequest {

    private static final String LOG_TAG = GetPendenciesRequest.class.getCanonicalName();

    public static List<Pendency> queryForEntries(Context context)
            throws Exception {
        try {
            String token = Utility.getUserToken(context);
            JsonArrayRequest request = new JsonArrayRequest(token);
            Integer userId = Utility.getUserID(context);

            String url = buildUrl(userId);

            JSONArray response = request.get(url);

            // buildListFromJson is an instance method, so this fresh Pendency serves only as the
            // parser.
            Pendency pendency = new Pendency();
            return pendency.buildListFromJson(response);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    private static String buildUrl(Integer userId) {
        String path = Utility.getServiceLocation(ServiceLocation.GET_PENDENCIES);
        Map<String, String> variables = new HashMap<>();
        // String.valueOf on a null Integer gives the text "null", so a missing user id lands in
        // the path instead of failing here.
        variables.put(":usuario_id", String.valueOf(userId));
        path = NetUtils.setPathParams(path, variables);

        // The builder adds no query parameters, so the URL is just the substituted path as Uri
        // renders it.
        Uri uri = Uri.parse(path).buildUpon()
                .build();

        return uri.toString();
    }
}
