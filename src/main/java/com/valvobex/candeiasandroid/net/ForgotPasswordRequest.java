/*
 * Posts an email and CPF as a JSON body to the FORGOT_PASSWORD service location with the user
 * token, and hands back the reply's "message" field as text. Errors are logged at debug level and
 * rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

import org.json.JSONObject;

public class ForgotPasswordRequest {
    /** Debug tag for the logging methods. **/
    @SuppressWarnings("unused")
    private static final String LOG_TAG = ForgotPasswordRequest.class.getCanonicalName();

    public static String queryForEntries(Context context, String email, String cpf)
            throws Exception {
        try {
            String apiToken = Utility.getUserToken(context);
            JSONObject messageObject = new JSONObject()
                    .put("email", email)
                    .put("cpf", cpf);

            JSONObject object = new JsonRequest(apiToken).post(buildUrl(), messageObject);

            // org.json's get throws JSONException when the reply has no "message" key, so that
            // case also ends in the catch below.
            return object.get("message").toString();
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    private static String buildUrl() {
        final String serviceLocationUrl = Utility.getServiceLocation(ServiceLocation.FORGOT_PASSWORD);
        return Uri.parse(serviceLocationUrl).buildUpon()
                .build().toString();
    }
}
