package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Checkout;
import com.valvobex.candeiasandroid.models.PostInstallmentsPayload;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Network interface connection to remote server
 * to request checkouts for installments.
 */
public class PostInstallmentsCheckoutItemsRequest {

    private static final String LOG_TAG = PostInstallmentsCheckoutItemsRequest.class.getCanonicalName();

    /**
     * Perform HTTP transaction to remote backed API server
     * to request an installments checkout.
     *
     * @param context      a Context object
     * @param membershipId the membership id
     * @param installments installments payload object
     * @throws HTTPException
     * @throws IOException
     * @throws JSONException
     */
    public static Checkout queryForEntries(Context context,
                                           Integer membershipId,
                                           PostInstallmentsPayload installments)
            throws Exception {
        Checkout result = null;
        try {
            JsonRequest request = new JsonRequest(Utility.getUserToken(context));
            Gson g = new Gson();
            // The membership id goes into the path, and the installments payload is serialised as
            // the JSON body.
            JSONObject rawResult = request.post(buildUrl(membershipId), g.toJson(installments));
            // The response has the same shape as a plain checkout and is parsed as a Checkout.
            result = new Checkout().buildFromJson(rawResult);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
        return result;
    }

    /**
     * Builds the URL used to call the server for installments checkout.
     *
     * @param membershipId  a membership id
     * @return  a URL string
     */
    private static String buildUrl(Integer membershipId) {
        String requestUrl = Utility.getServiceLocation(ServiceLocation.POST_INSTALLMENTS_CHECKOUT_ITEMS);
        Map<String, String> params = new HashMap<>();
        params.put(":membership_id", String.valueOf(membershipId));
        return Uri.parse(NetUtils.setPathParams(requestUrl, params))
                .buildUpon().build().toString();
    }

}
