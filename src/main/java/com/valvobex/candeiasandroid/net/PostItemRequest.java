/*
 * Sends an authenticated POST with an empty JSON body to the booking-checkout endpoint and turns
 * the JSON reply into an ItemCheckout. queryForEntries reads the stored user token, asks buildUrl
 * for an address with two path placeholders filled in, posts, then parses the reply. Any exception
 * is logged at debug level and rethrown unchanged, so callers still see the failure.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.ItemCheckout;
import com.valvobex.candeiasandroid.util.Utility;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PostItemRequest {
    private static final String LOG_TAG = PostItemRequest.class.getName();

    public static ItemCheckout queryForEntries(Context context, Integer requestId, BigInteger checkoutId) throws Exception {
        try {
            String token = Utility.getUserToken(context);

            JsonRequest request = new JsonRequest(token);
            String url = buildUrl(requestId, checkoutId);
            JSONObject reply = request.post(url, new JSONObject());

            ItemCheckout itemCheckout = new ItemCheckout().buildFromJson(reply);
            return itemCheckout;
        } catch (HTTPException e) {
            // HTTPException carries extra text in getData(), so that text is logged along with the
            // message before the rethrow.
            Log.d(LOG_TAG, e.getMessage());
            Log.d(LOG_TAG, e.getData());
            throw e;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Both ids are placed into the configured URL template through NetUtils.setPathParams.
     * String.valueOf turns a null id into the text null inside the path. The Uri parse and rebuild
     * adds no query parameters.
     */
    private static String buildUrl(Integer requestId, BigInteger checkoutId) {
        String url = Utility.getServiceLocation(ServiceLocation.POST_BOOKING_CHECKOUT);
        Map<String, String> params = new HashMap<String, String>();
        params.put(":checkout_id", String.valueOf(requestId));
        params.put(":booking_id", String.valueOf(checkoutId));

        return Uri.parse(NetUtils.setPathParams(url, params)).buildUpon().build().toString();
    }

}
