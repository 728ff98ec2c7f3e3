package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Checkout;
import com.valvobex.candeiasandroid.models.PostCheckoutPayload;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Network interface connection to remote server
 * to request checkouts.
 */
public class PostCheckoutRequest {

    private static final String LOG_TAG = PostCheckoutRequest.class.getCanonicalName();

    /**
     * Perform HTTP transaction to remote backed API server
     * to request a checkout.
     *
     * @param context  a Context object
     * @param post     payload object
     * @return         result object
     * @throws HTTPException
     * @throws IOException
     * @throws JSONException
     */
    public static Checkout queryForEntries(Context context, PostCheckoutPayload post)
            throws Exception {
        Checkout result = null;
        try {
            JsonRequest request = new JsonRequest(Utility.getUserToken(context));
            Gson g = new Gson();
            JSONObject rawResult = request.post(buildUrl(), g.toJson(post));
            result = new Checkout().buildFromJson(rawResult);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
        return result;
    }

    // Builds the URL used to call the server for payment checkouts
    private static String buildUrl() {
        String requestUrl = Utility.getServiceLocation(ServiceLocation.POST_CHECKOUT);
        return Uri.parse(requestUrl)
                .buildUpon().appendQueryParameter("owner","candeias.android")
                .build().toString();
    }

}
