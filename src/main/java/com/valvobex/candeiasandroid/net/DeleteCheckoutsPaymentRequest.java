/*
 * Removes a payment from a checkout. The two ids fill the ":checkout_id" and ":payment_id"
 * placeholders, a DELETE is sent with the user token, and true comes back when no exception is
 * thrown. Any failure is logged at debug level and rethrown.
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

public class DeleteCheckoutsPaymentRequest {

    private static final String LOG_TAG = DeleteCheckoutsPaymentRequest.class.getCanonicalName();

    public static boolean queryForEntries(Context context, Integer checkoutId, Integer paymentId) throws HTTPException, IOException, JSONException {
        try {
            String tokenUser = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(tokenUser);
            String endpoint = DeleteCheckoutsPaymentRequest.buildUrl(checkoutId, paymentId);
            // The response body is not read; finishing the call is what counts as success.
            request.delete(endpoint);
            return true;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    private static String buildUrl(Integer checkoutId, Integer paymentId) {
        String serviceLocationTemp = Utility.getServiceLocation(ServiceLocation.DELETE_CHECKOUTS_PAYMENT);

        Map<String, String> pathParameters = new HashMap<>();
        pathParameters.put(":checkout_id", String.valueOf(checkoutId));
        pathParameters.put(":payment_id", String.valueOf(paymentId));

        String serviceLocation = NetUtils.setPathParams(serviceLocationTemp, pathParameters);

        // Parsing and rebuilding leaves the filled path as it is and adds no query parameters.
        Uri.Builder uriBuilder = Uri.parse(serviceLocation).buildUpon();
        return uriBuilder.build().toString();
    }

}
