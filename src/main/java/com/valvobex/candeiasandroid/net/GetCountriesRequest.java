/*
 * Fetches the country list as a JSON array through an authenticated GET on the GET_COUNTRIES
 * location and converts it with Country.buildListFromJson. Unlike the other requests here, it
 * never throws: any failure is logged and reported as a null list.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Country;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.List;

import org.json.JSONArray;

public class GetCountriesRequest {
    /** Debug tag for the logging methods. **/
    @SuppressWarnings("unused")
    private static final String LOG_TAG = GetCountriesRequest.class.getCanonicalName();

    public static List<Country> queryForEntries(Context context) {

        try {
            JSONArray jsonArray = new JsonArrayRequest(Utility.getUserToken(context))
                    .get(buildURL());

            return new Country().buildListFromJson(jsonArray);
        } catch (Exception e) {
            String message = e.getMessage();
            // An exception without a message is logged by its class name, so a bare
            // NullPointerException logs "Erro desconhecido: NullPointerException".
            if (message == null) {
                message = "Erro desconhecido: " + e.getClass().getSimpleName();
            }

            Log.d(LOG_TAG, message);

            return null;
        }
    }

    private static String buildURL() {
        final String serviceLocationUrl = Utility.getServiceLocation(ServiceLocation.GET_COUNTRIES);
        return Uri.parse(serviceLocationUrl).buildUpon()
                .build().toString();
    }
}
