/*
 * Retrieves the checkout options for a checkout and an amount. buildUrl places the checkout id in
 * the ":checkout_id" path token and adds amount and online_payment query parameters, then an
 * authenticated GET returns a JSON object that CheckoutOptions.buildFromJson parses. Errors are
 * logged and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.CheckoutOptions;
import com.valvobex.candeiasandroid.util.Utility;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetCheckoutOptionsRequest {
    /** Debug tag for the logging methods. **/
    @SuppressWarnings("unused")
    private static final String LOG_TAG = GetCheckoutOptionsRequest.class.getCanonicalName();

    public static CheckoutOptions queryForEntries(Context context, Integer checkoutID, BigDecimal amount)
            throws Exception {
        try {
            String apiToken = Utility.getUserToken(context);
            JSONObject jsonObject = new JsonRequest(apiToken)
                    .get(buildUrl(checkoutID, amount));

            return new CheckoutOptions().buildFromJson(jsonObject);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());

            throw e;
        }
    }

    private static String buildUrl(Integer checkoutID, BigDecimal amount) {
        final String serviceLocationUrl = Utility.getServiceLocation(ServiceLocation.GET_CHECKOUT_OPTIONS);

        Map<String, String> params = new HashMap<>();
        // A null checkoutID becomes the text "null" in the path rather than failing here.
        params.put(":checkout_id", String.valueOf(checkoutID));

        String finalUrl = NetUtils.setPathParams(serviceLocationUrl, params);

        // BigDecimal text keeps its scale, so 150.00 is sent as "amount=150.00". online_payment is
        // fixed at "sim" on every request.
        return Uri.parse(finalUrl).buildUpon()
                .appendQueryParameter("amount", String.valueOf(amount))
                .appendQueryParameter("online_payment", "sim")
                .build().toString();
    }
}
