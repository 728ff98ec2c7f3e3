/*
 * Posts a password change for a login credential. The ChangePasswordPayload is serialized with
 * Gson and sent to a URL carrying two path ids, authorized by the stored user token. The reply is
 * ignored and true is returned whenever post completes. Any exception is logged and rethrown, so
 * this method never returns false.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.ChangePasswordPayload;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PostLoginCredentials {
    private static final String LOG_TAG = PostLoginCredentials.class.getName();

    public static boolean queryForEntries(Context context, Integer personId, Integer logInCredentialId, ChangePasswordPayload changePasswordPayload) throws HTTPException, IOException, JSONException {

        // The catch-all below rethrows exactly what this block can raise, under Java's precise
        // rethrow. A new call that throws a different checked exception would need the throws
        // clause widened.
        try {
            String token = Utility.getUserToken(context);

            JsonRequest request = new JsonRequest(token);
            String url = buildUrl(personId, logInCredentialId);
            Gson changePasswordPayloadGSON = new Gson();
            request.post(url, changePasswordPayloadGSON.toJson(changePasswordPayload));
            return true;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Both placeholders are filled in a single setPathParams call. A null Integer becomes the text
     * null through String.valueOf.
     */
    private static String buildUrl(Integer personId, Integer logInCredentialId) {
        String url = Utility.getServiceLocation(ServiceLocation.POST_LOGIN_CREDENTIAL);
        Map<String, String> params = new HashMap<String, String>();
        params.put(":person_id", String.valueOf(logInCredentialId));
        params.put(":user_id", String.valueOf(personId));
        return Uri.parse(NetUtils.setPathParams(url, params)).buildUpon().build().toString();
    }
}
