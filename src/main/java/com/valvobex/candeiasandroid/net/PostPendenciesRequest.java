/*
 * Fetches the signed-in user's pendencies. The stored user id fills :usuario_id, an empty JSON
 * object is posted with the user's token, and the reply becomes a PostPendency. Any exception,
 * HTTP errors included, is logged by message only and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.PostPendency;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PostPendenciesRequest {
    private static final String LOG_TAG = PostPendenciesRequest.class.getName();

    public static PostPendency queryForEntries(Context context) throws Exception {
        try {
            String token = Utility.getUserToken(context);

            JsonRequest request = new JsonRequest(token);
            // The user id is read through Utility from the context and is not supplied by the
            // caller.
            String url = buildUrl(Utility.getUserID(context));
            JSONObject reply = request.post(url, new JSONObject());

            PostPendency postPendency = new PostPendency().buildFromJson(reply);
            return postPendency;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * String.valueOf maps a null id to the text null in the path.
     */
    private static String buildUrl(Integer id) {
        String url = Utility.getServiceLocation(ServiceLocation.POST_PENDENCIES);
        Map<String, String> params = new HashMap<String, String>();
        params.put(":usuario_id", String.valueOf(id));

        return Uri.parse(NetUtils.setPathParams(url, params)).buildUpon().build().toString();
    }
}
