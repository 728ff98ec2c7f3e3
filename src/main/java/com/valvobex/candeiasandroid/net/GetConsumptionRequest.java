/*
 * Loads the consumption entries for a user. The id fills the GET_CONSUMPTION location's
 * ":usuario_id" path token, an authenticated GET returns a JSON array, and
 * Consumption.buildListFromJson turns it into a list.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Consumption;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GetConsumptionRequest {
    /** Debug tag for the logging methods. **/
    @SuppressWarnings("unused")
    private static final String LOG_TAG = GetConsumptionRequest.class.getCanonicalName();

    public static List<Consumption> queryForEntries(Context context, Integer userID)
            throws  Exception {

        try {
            JSONArray jsonArray = new JsonArrayRequest(Utility.getUserToken(context))
                    .get(buildUrl(userID));

            return new Consumption().buildListFromJson(jsonArray);
        } catch (Exception e) {
            // Unlike the other requests here, this passes the throwable itself to the log so its
            // stack trace is recorded, and String.valueOf guards against a null message before the
            // exception is rethrown.
            Log.d(LOG_TAG, String.valueOf(e.getMessage()), e);

            throw e;
        }
    }

    private static String buildUrl(Integer userID) {
        final String serviceLocationUrl = Utility.getServiceLocation(ServiceLocation.GET_CONSUMPTION);

        Map<String, String> params = new HashMap<>();
        params.put(":usuario_id", String.valueOf(userID));

        String finalUrl = NetUtils.setPathParams(serviceLocationUrl, params);

        return Uri.parse(finalUrl).buildUpon()
                .build().toString();
    }
}
