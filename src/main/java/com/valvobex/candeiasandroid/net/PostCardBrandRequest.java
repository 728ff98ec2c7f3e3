package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.CardBrand;
import com.valvobex.candeiasandroid.util.Utility;

import org.json.JSONObject;

/**
 * Network interface connection to remote server
 * to request card brands.
 */
public class PostCardBrandRequest {

    private static final String LOG_TAG = PostCardBrandRequest.class.getCanonicalName();
    /**
     * A 404 from the brand service means the card number is unknown, not that the call failed.
     */
    private static final int FAIL_CARD_NOT_FOUND = 404;

    /**
     * Perform HTTP transaction to remote backed API server
     * calling for a card brand.
     *
     * @param context a Context object
     * @return the card brand, or null if the card was not found
     * @throws HTTPException
     * @throws IOException
     * @throws JSONException
     */
    public static CardBrand queryForEntries(Context context, String card)
            throws Exception {
        CardBrand result;
        try {
            JSONObject rawResult = new JsonRequest(Utility.getUserToken(context)).post(buildUrl(), new JSONObject().put("card", card));
            result = new CardBrand().buildFromJson(rawResult);
        } catch (HTTPException e) {
            // A 404 is turned into a null return without logging; any other HTTP status is logged
            // and rethrown.
            if (e.getStatusCode() == FAIL_CARD_NOT_FOUND) {
                return null;
            } else {
                Log.d(LOG_TAG, e.getMessage());
                throw e;
            }
        }catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
        return result;
    }

    // Builds the URL used to call the card brand service.
    private static String buildUrl() {
        String requestUrl = Utility.getServiceLocation(ServiceLocation.POST_CARD_BRAND);
        return Uri.parse(requestUrl)
                .buildUpon().build().toString();
    }

}
