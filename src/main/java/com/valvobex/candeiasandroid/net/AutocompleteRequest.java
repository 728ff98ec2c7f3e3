/*
 * Runs an autocomplete search: buildSearchUrl adds the query to the configured service location,
 * JsonRequest sends a GET with no token argument, and AutocompleteEntry.Builder turns the JSON
 * reply into a list of entries.
 */
package com.valvobex.candeiasandroid.net;

import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.AutocompleteEntry;
import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AutocompleteRequest {

    private static final String LOG_TAG = AutocompleteRequest.class.getCanonicalName();

    public static ArrayList<AutocompleteEntry> queryForEntries(String query) throws HTTPException, IOException, JSONException {
        try {
            JsonRequest request = new JsonRequest();
            String endpoint = AutocompleteRequest.buildSearchUrl(query);
            JSONObject response = request.get(endpoint);
            return AutocompleteEntry.Builder.fromJson(response);
        } catch (Exception e) {
            // Failures are logged at debug level and rethrown unchanged, so callers still see the
            // HTTP, IO or JSON exception.
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }

    }

    private static String buildSearchUrl(String query) {
        String serviceLocation = Utility.getServiceLocation(ServiceLocation.GET_HOTEL_AUTOCOMPLETE);
        Uri.Builder uriBuilder = Uri.parse(serviceLocation).buildUpon();

        // Uri.Builder percent-encodes the value, so a query "rio de" is sent as search=rio%20de.
        uriBuilder.appendQueryParameter("search", query);

        return uriBuilder.build().toString();
    }

}
