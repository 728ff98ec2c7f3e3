/*
 * Deletes one item from a checkout. It builds the item URL from the checkout and item ids, sends a
 * DELETE with the user token and reports true when no exception occurs. Failures are logged and
 * rethrown, and Java's precise rethrow keeps them within the declared HTTP, IO and JSON
 * exceptions.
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

public class DeleteCheckoutItem {

    private static final String LOG_TAG = DeleteCheckoutItem.class.getCanonicalName();

    public static boolean queryForEntries(Context context, Integer checkoutId, Integer checkoutItemId) throws HTTPException, IOException, JSONException {
        try {
            String tokenUser = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(tokenUser);
            String endpoint = DeleteCheckoutItem.buildUrl(checkoutId, checkoutItemId);
            request.delete(endpoint);
            return true;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    private static String buildUrl(Integer checkoutId, Integer checkoutItemId) {
        String serviceLocationTemp = Utility.getServiceLocation(ServiceLocation.DELETE_CHECKOUT_ITEM);

        Map<String, String> pathParameters = new HashMap<>();
        // ":id" takes the checkout id and ":item_id" the item id; swapping the arguments would
        // address a different item without any error here.
        pathParameters.put(":id", String.valueOf(checkoutId));
        pathParameters.put(":item_id", String.valueOf(checkoutItemId));

        String serviceLocation = NetUtils.setPathParams(serviceLocationTemp, pathParameters);

        Uri.Builder uriBuilder = Uri.parse(serviceLocation).buildUpon();
        return uriBuilder.build().toString();
    }

}
