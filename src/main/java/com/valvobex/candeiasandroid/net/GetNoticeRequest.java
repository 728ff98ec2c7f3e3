/*
 * Loads the current notice as a single JSON object and builds a Notice from it. It sends the user
 * token when one exists and the not-logged-in token otherwise.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Notice;
import com.valvobex.candeiasandroid.util.Utility;

import org.json.JSONObject;

public class GetNoticeRequest {
    private static final String LOG_TAG = GetNoticeRequest.class.getCanonicalName();

    public static Notice queryForEntries(Context context) throws Exception {
        Notice notice = null;
        try {
            String token = Utility.getUserToken(context);
            // When no user token is stored, Utility.getNotLoggedInToken supplies the token, so
            // signed-out users still reach this endpoint.
            if(token==null) {
                token = Utility.getNotLoggedInToken();
            }

            JsonRequest jsonRequest = new JsonRequest(token);
            String url = buildUrl();
            JSONObject result = jsonRequest.get(url);
            notice = new Notice().buildFromJson(result);
        } catch(Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }

        return notice;
    }

    private static String buildUrl() {
        // This service location takes no path placeholders or query parameters.
        String serviceLocationTemplate = Utility.getServiceLocation(ServiceLocation.GET_NOTICE);
        Uri.Builder builder = Uri.parse(serviceLocationTemplate).buildUpon();

        return builder.toString();
    }

}
