/*
 * Creates login credentials for a person without a user token. The caller's JSONObject payload is
 * posted as it is, authorized with the not-logged-in token, and the reply is parsed into
 * PersonLoginCredentials. Exceptions are logged and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.PersonLoginCredentials;
import com.valvobex.candeiasandroid.util.Utility;

import org.json.JSONObject;

public class PostPersonLoginCredentialsRequest {
    private static final String LOG_TAG = PostPersonLoginCredentialsRequest.class.getName();

    public static PersonLoginCredentials queryForEntries(Context context, JSONObject payload) throws Exception {

        try {
            // No user token is read here; Utility.getNotLoggedInToken supplies the token without
            // needing the context.
            String token = Utility.getNotLoggedInToken();

            JsonRequest request = new JsonRequest(token);
            String url = buildUrl(context);

            JSONObject reply = request.post(url, payload);
            PersonLoginCredentials personSignup = new PersonLoginCredentials().buildFromJson(reply);
            return personSignup;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * This is a fixed endpoint, with no placeholders to fill.
     */
    private static String buildUrl(Context context) {
        String url = Utility.getServiceLocation(ServiceLocation.POST_PERSON_LOGIN_CREDENTIALS);

        return Uri.parse(url).buildUpon().build().toString();
    }
}
