/*
 * Ends a session by posting an empty JSON object to the logout endpoint with the token the caller
 * supplies. It returns true when the post completes, and logs then rethrows any exception.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

import org.json.JSONObject;

public class PostLogoutRequest {
    private static final String LOG_TAG = PostLogoutRequest.class.getName();

    /**
     * The token is a parameter rather than read through Utility, so the caller decides which token
     * is sent.
     */
    public static boolean queryForEntries(Context context, String token) throws Exception {
        try {
            JsonRequest request = new JsonRequest(token);
            String url = buildUrl();
            request.post(url, new JSONObject());
            return true;
        } catch (HTTPException e) {
            Log.d(LOG_TAG, e.getMessage());
            Log.d(LOG_TAG, e.getData());
            throw e;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * There are no path parameters here, so the configured location is reparsed and returned as it
     * is.
     */
    private static String buildUrl() {
        String url = Utility.getServiceLocation(ServiceLocation.POST_LOGOUT);

        return Uri.parse(url).buildUpon().build().toString();
    }
}
