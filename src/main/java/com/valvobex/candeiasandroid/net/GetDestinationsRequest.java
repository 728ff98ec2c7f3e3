/*
 * Fetches the whole destination list with an authorized GET to the GET_DESTINATIONS service
 * location and turns the JSON array reply into Destination objects. The request takes no path or
 * query parameters, and failures are logged and rethrown unchanged.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Destination;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.List;

import org.json.JSONArray;

public class GetDestinationsRequest {
    private static final String LOG_TAG = GetDestinationsRequest.class.getCanonicalName();

    public static List<Destination> queryForEntries(Context context) throws Exception {
        List<Destination> list = null;
        try {
            String token = Utility.getUserToken(context);
            String url = buildUrl();
            JsonArrayRequest jsonRequest = new JsonArrayRequest(token);
            JSONArray result = jsonRequest.get(url);
            list = new Destination().buildListFromJson(result);
        } catch(Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }

        return list;
    }

    /**
     * The service location is parsed and rebuilt with nothing added, because this endpoint takes
     * no placeholders or query parameters.
     */
    private static String buildUrl() {
        Uri.Builder builder = null;
        String serviceLocation = Utility.getServiceLocation(ServiceLocation.GET_DESTINATIONS);

        builder = Uri.parse(serviceLocation).buildUpon();

        return builder.build().toString();
    }

}
