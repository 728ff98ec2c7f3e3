/*
 * Fetches the FAQ list as a JSON array, passing a null token instead of the user token, and turns
 * it into Faq objects through Faq.buildListFromJson. buildUrl appends active and client query
 * parameters to the GET_FAQ service location, and the group argument travels as the client
 * parameter.
 */
package com.valvobex.candeiasandroid.net;

import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Faq;
import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FaqRequest {
    /** Debug tag for the logging methods. **/
    @SuppressWarnings("unused")
    private static final String LOG_TAG = FaqRequest.class.getCanonicalName();

    public static ArrayList<Faq> queryForEntries(boolean active, String group)
            throws HTTPException, IOException, JSONException {

        try {
            JSONArray jsonArray = new JsonArrayRequest(null).get(buildUrl(active, group));
            return new Faq().buildListFromJson(jsonArray);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());

            throw e;
        }
    }

    private static String buildUrl(boolean active, String client) {
        final String serviceLocationUrl = Utility.getServiceLocation(ServiceLocation.GET_FAQ);
        // For active true and group "app", the base URL gains "?active=true&client=app", in that
        // order.
        return Uri.parse(serviceLocationUrl).buildUpon()
                .appendQueryParameter("active", String.valueOf(active))
                .appendQueryParameter("client", client)
                .build().toString();
    }
}
