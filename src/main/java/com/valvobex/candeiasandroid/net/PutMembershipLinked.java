/*
 * Links a membership to a user with a PUT of an empty JSON object to an address that carries both
 * ids. queryForEntries returns true once the PUT completes and logs then rethrows any exception.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vincula uma afiliação ao usuário
 */
public class PutMembershipLinked {

    private static final String LOG_TAG = PutMembershipLinked.class.getCanonicalName();

    /**
     * Envia o vínculo para a API
     */
    public static boolean queryForEntries(Context context, Integer userId, Integer membershipId) throws HTTPException, IOException, JSONException {

        try {

            String userToken = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(userToken);
            // The body stays empty; the link is expressed only through the two ids in the path.
            JSONObject putData = new JSONObject();

            String url = buildUrl(userId, membershipId);
            request.put(url, putData);
            return true;

        } catch (Exception e) {

            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Define a url
     */
    private static String buildUrl(Integer userId, Integer membershipId) {
        String baseUrl = Utility.getServiceLocation(ServiceLocation.PUT_MEMBERSHIP_LINKED);

        Map<String, String> params = new HashMap<>();
        params.put(":membership_id", String.valueOf(membershipId));
        // User 4 and membership 21 give ':user_id' to '4' and ':membership_id' to '21'; a null id
        // becomes the text null.
        params.put(":user_id", String.valueOf(userId));

        Uri url = Uri.parse(NetUtils.setPathParams(baseUrl, params));

        Uri.Builder uriBuilder = url.buildUpon();

        return uriBuilder.build().toString();
    }
}
