package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A simple PUT request class
 */
public class PutTokenRequest {

    private static final String LOG_TAG = PutTokenRequest.class.getName();

    /**
     * Method to execute the request
     *
     * @param userToken the user token
     * @param context  application context
     * @param token the body param to be send
     * @return true if it was sent correctly
     */
    public static boolean queryForEntries(String userToken, Context context, Integer userId,
                                          String token, Integer device_id) throws Exception {
        // Any failure, including one thrown by the PUT itself, is logged and rethrown, so the
        // method returns true only after put returns; it never returns false.
        try {
            JsonRequest request = new JsonRequest(userToken);
            String requestUrl = buildUrl(userId);
            JSONObject requestBody = new JSONObject();
            requestBody.put("token", token);
            requestBody.put("device_id", device_id);

            request.put(requestUrl, requestBody);
            return true;
        } catch (HTTPException ex) {
            // An HTTPException also carries the response data, which is logged before rethrowing
            // so the server's reply is visible in debug output.
            Log.d(LOG_TAG, ex.getMessage());
            Log.d(LOG_TAG, ex.getData());
            throw ex;
        } catch (Exception ex) {
            Log.d(LOG_TAG, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Builds the url of the token update for the given user
     *
     * @return String of the request url
     */
    private static String buildUrl(Integer userId) {
        // The ":user_id" placeholder in the configured location is replaced with the id; a null
        // userId becomes the text "null".
        String requestUrl = Utility.getServiceLocation(ServiceLocation.PUT_FIREBASE_TOKEN);
        Map<String, String> Params = new HashMap<>();
        Params.put(":user_id", String.valueOf(userId));
        String url = NetUtils.setPathParams(requestUrl, Params);
        Uri builtUri = Uri.parse(url).buildUpon().build();
        return builtUri.toString();
    }
}
