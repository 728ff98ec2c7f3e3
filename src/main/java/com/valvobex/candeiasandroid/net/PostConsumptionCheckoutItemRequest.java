package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.ConsumptionPayload;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.gson.Gson;

import java.util.List;

/**
 * Network interface connection to remote server
 * to request consumption checkouts.
 */
public class PostConsumptionCheckoutItemRequest {

    private static final String LOG_TAG = PostConsumptionCheckoutItemRequest.class.getCanonicalName();

    /**
     * Perform HTTP transaction to remote backed API server
     * to request a consumption checkout.
     *
     * @param context         a Context object
     * @param consumptionIds  a list of consumption ids
     * @return                true when the request succeeded
     * @throws HTTPException
     * @throws IOException
     * @throws JSONException
     */
    public static boolean queryForEntries(Context context, List<Integer> consumptionIds)
            throws Exception {
        try {
            JsonRequest request = new JsonRequest(Utility.getUserToken(context));
            Gson g = new Gson();
            ConsumptionPayload p = new ConsumptionPayload();
            // The ids are wrapped in a payload object so Gson serialises them under the
            // consumption field name.
            p.setConsumptions(consumptionIds);
            request.post(buildUrl(), g.toJson(p));
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
        // True is returned only when no exception was thrown.
        return true;
    }

    // Builds the URL used to call the server for consumption checkouts
    private static String buildUrl() {
        String requestUrl = Utility.getServiceLocation(ServiceLocation.POST_CONSUMPTION_CHECKOUT_ITEM);
        return Uri.parse(requestUrl)
                .buildUpon().build().toString();
    }

}
