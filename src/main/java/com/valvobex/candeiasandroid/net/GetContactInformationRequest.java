/*
 * Fetches contact information with an authenticated GET on the GET_CONTACT_INFORMATION location
 * and parses the JSON object with ContactInformation.buildFromJson, logging and rethrowing on
 * failure.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.ContactInformation;
import com.valvobex.candeiasandroid.util.Utility;

import org.json.JSONObject;

public class GetContactInformationRequest {
    /** Debug tag for the logging methods. **/
    @SuppressWarnings("unused")
    private static final String LOG_TAG = GetContactInformationRequest.class.getCanonicalName();

    public static ContactInformation queryForEntries(Context context) throws Exception {
        try {
            String apiToken = Utility.getUserToken(context);
            // A null user token is replaced by the token from Utility.getNotLoggedInToken before
            // the request is built.
            if (apiToken == null) {
                apiToken = Utility.getNotLoggedInToken();
            }

            JSONObject jsonObject = new JsonRequest(apiToken)
                    .get(buildUrl());

            return new ContactInformation().buildFromJson(jsonObject);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());

            throw e;
        }
    }

    private static String buildUrl() {
        final String serviceLocationUrl = Utility.getServiceLocation(ServiceLocation.GET_CONTACT_INFORMATION);
        // The URL has no path tokens or query parameters, so the base location is used as parsed.
        return Uri.parse(serviceLocationUrl).buildUpon()
                .toString();
    }
}
