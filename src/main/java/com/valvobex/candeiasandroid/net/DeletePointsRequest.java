/*
 * Sends an authenticated HTTP DELETE for one record identified by a BigInteger id, building the
 * target URL from the DELETE_TICKET service location with the id in its ":id" path token.
 * queryForEntries reads the user token, calls buildUrl, and reports success as true; any failure
 * is logged at debug level and rethrown, so callers never see false.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class DeletePointsRequest {
    /** Debug tag for the logging methods. **/
    @SuppressWarnings("unused")
    private static final String LOG_TAG = DeletePointsRequest.class.getCanonicalName();

    public static boolean queryForEntries(Context context,
                                          BigInteger id)
            throws HTTPException, IOException, JSONException {

        try {
            new JsonRequest(Utility.getUserToken(context))
                    .delete(buildUrl(id));
            return true;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());

            // Rethrowing the caught Exception still compiles against the narrower throws clause
            // because Java's precise rethrow knows the try block can only throw those checked
            // types.
            throw e;
        }
    }

    private static String buildUrl(BigInteger id) {
        final String serviceLocationUrl = Utility.getServiceLocation(ServiceLocation.DELETE_TICKET);

        Map<String, String> params = new HashMap<>();
        params.put(":id", String.valueOf(id));

        String finalUrl = NetUtils.setPathParams(serviceLocationUrl, params);

        return Uri.parse(finalUrl).buildUpon()
                .build().toString();
    }
}
