/*
 * Asks the server to validate a dependent for a given usuario id by posting an empty JSON object
 * with the user's token. It has no try block, so exceptions reach the caller without being logged
 * here.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;

import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PostValidateDependent {
    private static final String LOG_TAG = PostValidateDependent.class.getName();

    public static void queryForEntries(Context context, Integer id) throws Exception {
        String token = Utility.getUserToken(context);

        JsonRequest request = new JsonRequest(token);
        String url = buildUrl(id);
        request.post(url, new JSONObject());
    }

    /**
     * id fills :usuario_id, and String.valueOf turns a null id into the text null.
     */
    private static String buildUrl(Integer id) {
        String url = Utility.getServiceLocation(ServiceLocation.POST_LOGIN_CREDENTIALS_USUARIO_ID_VALIDATE_DEPENDENT);
        Map<String, String> params = new HashMap<String, String>();
        params.put(":usuario_id", String.valueOf(id));

        return Uri.parse(NetUtils.setPathParams(url, params)).buildUpon().build().toString();
    }
}
