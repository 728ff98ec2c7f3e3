/*
 * Deletes a whole checkout. The id fills the ":checkout_id" placeholder, a DELETE is sent with the
 * user token, and true is returned once it completes without an exception. The result is never
 * false, since every failure is logged and rethrown instead.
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

public class DeleteCheckoutRequest {

    private static final String LOG_TAG = DeleteCheckoutRequest.class.getCanonicalName();

    public static boolean queryForEntries(Context context, Integer checkoutId) throws HTTPException, IOException, JSONException {
        try {
            String tokenUser = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(tokenUser);
            String endpoint = DeleteCheckoutRequest.buildUrl(checkoutId);
            request.delete(endpoint);
            return true;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    private static String buildUrl(Integer checkoutId) {
        String serviceLocationTemp = Utility.getServiceLocation(ServiceLocation.DELETE_CHECKOUT);

        Map<String, String> pathParameters = new HashMap<>();
        // String.valueOf turns a null checkoutId into "null", so the placeholder is still replaced
        // and the request goes to that path.
        pathParameters.put(":checkout_id", String.valueOf(checkoutId));

        String serviceLocation = NetUtils.setPathParams(serviceLocationTemp, pathParameters);

        Uri.Builder uriBuilder = Uri.parse(serviceLocation).buildUpon();
        return uriBuilder.build().toString();
    }

}
