/*
 * Requests a KaledoAuthentication for the signed-in user. The stored user id fills the :user_id
 * placeholder, an empty JSON object is posted with the user's token, and the reply is parsed into
 * the model. Failures are logged, with getData() added for an HTTPException, and then rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.KaledoAuthentication;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PostKaledoAuthentication {
    private static final String LOG_TAG = PostKaledoAuthentication.class.getName();

    public static KaledoAuthentication queryForEntries(Context context) throws Exception {
        try {
            String token = Utility.getUserToken(context);

            JsonRequest request = new JsonRequest(token);
            // The target user comes from Utility.getUserID(context) and is not passed in by the
            // caller.
            String url = buildUrl(Utility.getUserID(context));
            JSONObject reply = request.post(url, new JSONObject());

            KaledoAuthentication kaledoAuthentication = new KaledoAuthentication().buildFromJson(reply);
            return kaledoAuthentication;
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
     * String.valueOf maps a null id to the text null in the resulting path.
     */
    private static String buildUrl(Integer id) {
        String url = Utility.getServiceLocation(ServiceLocation.POST_KALEDO_AUTHENTICATION);
        Map<String, String> params = new HashMap<String, String>();
        params.put(":user_id", String.valueOf(id));

        return Uri.parse(NetUtils.setPathParams(url, params)).buildUpon().build().toString();
    }
}
