/*
 * Asks the remote API to close one checkout. queryForEntries builds a fixed payload holding a
 * branch office with handle 1 and a dealership with a null id. It serialises this with Gson and
 * POSTs it, using the user token, to a URL built from the checkout id. Success is reported as
 * true; on any failure the method throws instead of returning false.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.BranchOfficeCheckout;
import com.valvobex.candeiasandroid.models.DealershipCheckout;
import com.valvobex.candeiasandroid.models.PostCheckoutClosingPayload;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Network interface connection to remote server
 * to request checkout closures.
 */
public class PostCheckoutClosingRequest {

    private static final String LOG_TAG = PostCheckoutClosingRequest.class.getCanonicalName();

    /**
     * Perform HTTP transaction to remote backed API server
     * to request checkout closure for some Checkout id.
     *
     * @param checkoutId the checkout id
     * @throws HTTPException
     * @throws IOException
     * @throws JSONException
     */
    public static boolean queryForEntries(Context context, Integer checkoutId) throws Exception {
        try {
            // The payload never depends on the caller: the branch handle and the dealership id are
            // constants.
            PostCheckoutClosingPayload payload = new PostCheckoutClosingPayload();
            BranchOfficeCheckout filial = new BranchOfficeCheckout();
            filial.setHandle(1);
            DealershipCheckout concessionaria = new DealershipCheckout();
            // By default Gson skips null fields, so this dealership is serialised without an id
            // field.
            concessionaria.setId(null);
            payload.setConcessionaria(concessionaria);
            payload.setFilial(filial);
            JsonRequest request = new JsonRequest(Utility.getUserToken(context));
            Gson g = new Gson();
            // The response body is not read; a normal return from post is the only sign of
            // success.
            JSONObject rawResult = request.post(buildUrl(checkoutId), g.toJson(payload));
        } catch (HTTPException e) {
            // This catch must stay before the generic one; HTTP failures also log the server's
            // data before the message.
            Log.d(LOG_TAG, e.getData());
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
        return true;
    }

    private static String buildUrl(Integer checkoutId) {
        String requestUrl = Utility.getServiceLocation(ServiceLocation.POST_CHECKOUT_CLOSURE);
        Map<String, String> params = new HashMap<>();
        // A null checkoutId produces the path segment "null".
        params.put(":checkout_id", String.valueOf(checkoutId));
        return Uri.parse(NetUtils.setPathParams(requestUrl, params))
                .buildUpon().build().toString();
    }

}
