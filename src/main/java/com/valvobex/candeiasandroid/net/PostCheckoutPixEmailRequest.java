package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.FavoriteSearch;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Network interface connection to remote server
 * to request the Pix e-mail of a checkout.
 */
public class PostCheckoutPixEmailRequest {

    private static final String LOG_TAG = PostCheckoutPixEmailRequest.class.getCanonicalName();

    /**
     * Perform HTTP transaction to remote backed API server
     * to request the Pix e-mail of a checkout.
     *
     * @param context    a Context object
     * @param checkoutId the checkout id
     * @throws HTTPException
     * @throws IOException
     * @throws JSONException
     */
    public static FavoriteSearch queryForEntries(Context context,
                                                 Integer checkoutId)
            throws Exception {
        FavoriteSearch result;
        try {
            JsonRequest request = new JsonRequest(Utility.getUserToken(context));
            // An empty JSON object is posted; the checkout id travels only in the path.
            JSONObject rawResult = request.post(buildUrl(checkoutId), new JSONObject());
            // The response is parsed into a FavoriteSearch, which is also the declared return
            // type.
            result = new FavoriteSearch().buildFromJson(rawResult);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
        return result;
    }

    // Builds the URL used to call the server for checkout Pix e-mails
    private static String buildUrl(Integer checkoutId) {
        String requestUrl = Utility.getServiceLocation(ServiceLocation.POST_CHECKOUT_PIX_EMAIL);
        Map<String, String> params = new HashMap<>();
        params.put(":checkout_id", String.valueOf(checkoutId));
        return Uri.parse(NetUtils.setPathParams(requestUrl, params))
                .buildUpon().build().toString();
    }

}
