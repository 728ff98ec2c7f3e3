/*
 * Fetches one Checkout by its numeric id via an authenticated GET on the GET_CHECKOUT_ID location,
 * with the id in the ":checkout_id" path token. A 404 from the server is treated as no checkout
 * and returned as null; every other error is logged and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Checkout;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetCheckoutIDRequest {
    /** Debug tag for the logging methods. **/
    @SuppressWarnings("unused")
    private static final String LOG_TAG = GetCheckoutIDRequest.class.getCanonicalName();

    public static Checkout queryForEntries(Context context, Integer checkoutID)
            throws Exception {
        try {
            String apiToken = Utility.getUserToken(context);
            JSONObject jsonObject = new JsonRequest(apiToken)
                    .get(buildUrl(checkoutID));

            return new Checkout().buildFromJson(jsonObject);
        } catch (HTTPException e) {
            if (e.getStatusCode() == 404) {
                return null;
            } else {
                Log.d(LOG_TAG, e.getMessage());

                throw e;
            }
        } catch (Exception e) {
            // String.valueOf keeps the log call from receiving a null message and prints "null"
            // instead.
            Log.d(LOG_TAG, String.valueOf(e.getMessage()));

            throw e;
        }
    }

    private static String buildUrl(Integer checkoutID) {
        final String serviceLocationUrl = Utility.getServiceLocation(ServiceLocation.GET_CHECKOUT_ID);

        Map<String, String> params = new HashMap<>();
        params.put(":checkout_id", String.valueOf(checkoutID));

        String finalUrl = NetUtils.setPathParams(serviceLocationUrl, params);

        return Uri.parse(finalUrl).buildUpon()
                .build().toString();
    }
}
