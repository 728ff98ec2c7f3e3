/*
 * Registers a token for a user by posting it and device_id as JSON to the URL carrying the user
 * id. Two tokens meet here: userToken authorizes the call, while the token argument is the data
 * being sent. Errors are logged, with getData() added for an HTTPException, and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PostTokenRequest {
    private static final String LOG_TAG = PostTokenRequest.class.getName();

    public static void queryForEntries(Context context, Integer id, String token, Integer device_id) throws Exception {
        try {
            // This stored token is used only for authorization and must not be confused with the
            // token parameter placed in the body.
            String userToken = Utility.getUserToken(context);

            JsonRequest request = new JsonRequest(userToken);
            String url = buildUrl(id);

            JSONObject payload = new JSONObject();
            payload.put("token", token);
            // A null device_id removes the key from the body instead of sending a JSON null.
            payload.put("device_id", device_id);

            request.post(url, payload);
        } catch (HTTPException e) {
            Log.d(LOG_TAG, e.getMessage());
            Log.d(LOG_TAG, e.getData());
            throw e;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    private static String buildUrl(Integer id) {
        String url = Utility.getServiceLocation(ServiceLocation.POST_FIREBASE_TOKEN);
        Map<String, String> params = new HashMap<String, String>();
        params.put(":user_id", String.valueOf(id));

        return Uri.parse(NetUtils.setPathParams(url, params)).buildUpon().build().toString();
    }
}
