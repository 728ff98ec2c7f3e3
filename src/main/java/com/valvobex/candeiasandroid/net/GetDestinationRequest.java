/*
 * Fetches one Destination by its numeric id. buildUrl fills the GET_DESTINATION_ID location's
 * ":id" token, and queryForEntries issues an authenticated GET and hands the JSON object to
 * Destination.buildFromJson. Any failure is logged at debug level and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Destination;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetDestinationRequest {
    /** Debug tag for the logging methods. **/
    @SuppressWarnings("unused")
    private static final String LOG_TAG = GetDestinationRequest.class.getCanonicalName();

    public static Destination queryForEntries(Context context, Integer id)
            throws Exception {

        try {
            String apiToken = Utility.getUserToken(context);
            JSONObject jsonObject = new JsonRequest(apiToken)
                    .get(buildUrl(id));

            return new Destination().buildFromJson(jsonObject);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());

            throw e;
        }
    }

    private static String buildUrl(Integer id) {
        final String serviceLocationUrl = Utility.getServiceLocation(ServiceLocation.GET_DESTINATION_ID);

        Map<String, String> params = new HashMap<>();
        // The id is passed as decimal text, so 5 becomes "5", and a null Integer becomes the text
        // "null" rather than causing an exception here.
        params.put(":id", String.valueOf(id));

        String finalUrl = NetUtils.setPathParams(serviceLocationUrl, params);

        return Uri.parse(finalUrl).buildUpon()
                .build().toString();
    }
}
