/*
 * Posts a Gson-serialized PaymentPayload for a checkout and reports the outcome through the
 * exception path. A post that completes returns null. An HTTPException is not rethrown; instead
 * its getData() text is parsed into a PostPaymentResult and returned. Other exceptions are logged
 * and rethrown, so null means the completed case and a non-null result carries the server's error
 * answer.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.PaymentPayload;
import com.valvobex.candeiasandroid.models.PostPaymentResult;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class PostPaymentCheckoutRequest {
    private static final String LOG_TAG = PostPaymentCheckoutRequest.class.getName();

    public static PostPaymentResult queryForEntries(Context context, Integer checkoutId, PaymentPayload paymentPayload) throws Exception {
        try {
            String token = Utility.getUserToken(context);

            JsonRequest request = new JsonRequest(token);
            String url = buildUrl(checkoutId);
            Gson itemSubmitPayloadArrayGSON = new Gson();
            request.post(url, itemSubmitPayloadArrayGSON.toJson(paymentPayload));
            // null signals that the post went through without an HTTPException.
            return null;
        } catch (HTTPException e) {
            Log.d(LOG_TAG, e.getMessage());
            // If buildFromJson throws here, that exception leaves the method directly, because the
            // sibling catch below does not cover code inside this catch.
            return new PostPaymentResult().buildFromJson(e.getData());
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    private static String buildUrl(Integer checkoutId) {
        String url = Utility.getServiceLocation(ServiceLocation.POST_PAYMENT_CHECKOUT);
        Map<String, String> params = new HashMap<String, String>();
        params.put(":checkout_id", String.valueOf(checkoutId));

        return Uri.parse(NetUtils.setPathParams(url, params)).buildUpon().build().toString();
    }
}
