/*
 * Asks the server to resend a token for a user id, posting the email, phone and OTP identifier as
 * a JSON body. It works with or without a stored user token, because a missing one is replaced by
 * the not-logged-in token. True is returned after the post, and exceptions are logged and
 * rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PostResendTokenRequest {
    private static final String LOG_TAG = PostResendTokenRequest.class.getName();

    public static boolean queryForEntries(Context context, Integer id, String phone, String email, String otpID) throws Exception {
        try {
            String token = Utility.getUserToken(context);
            // When Utility.getUserToken returns null, the not-logged-in token is sent instead.
            if (null == token) token = Utility.getNotLoggedInToken();

            JsonRequest request = new JsonRequest(token);
            String url = buildUrl(id);

            JSONObject payload = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null email, phone or otpID is
            // left out of the body.
            payload.put("email", email);
            payload.put("telefone", phone);
            payload.put("otp_sms", otpID);

            request.post(url, payload);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }

        // This line is reached only when post did not throw, since the catch always rethrows.
        return true;
    }

    private static String buildUrl(Integer id) {
        String url = Utility.getServiceLocation(ServiceLocation.POST_RESEND_TOKEN);
        Map<String, String> params = new HashMap<String, String>();
        params.put(":user_id", String.valueOf(id));

        return Uri.parse(NetUtils.setPathParams(url, params)).buildUpon().build().toString();
    }
}
