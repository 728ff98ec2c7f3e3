/*
 * Fetches the logged-in user's open checkout, if there is one. queryForEntries reads the stored
 * token and builds a URL from the GET_CHECKOUT location with the user id and fixed status and
 * owner filters. It then sends a GET through JsonRequest and maps the JSON object into a Checkout.
 * A 404 reply means there is no open checkout and yields null; every other failure is logged and
 * rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Checkout;
import com.valvobex.candeiasandroid.util.Utility;

import org.json.JSONObject;

public class GetOpenCheckoutRequest {
    private static final String LOG_TAG = GetOpenCheckoutRequest.class.getCanonicalName();

    /**
     * Callers must check for null. Any status other than 404 still reaches them as HTTPException.
     */
    public static Checkout queryForEntries(Context context)
            throws Exception {
        try {
            String token = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(token);
            JSONObject json = request.get(buildUrl(context));

            Checkout checkout = new Checkout();

            return checkout.buildFromJson(json);
        } catch (HTTPException e) {
            // No open checkout for this user
            if (e.getStatusCode() == 404) {
                // The HTTPException catch must stay ahead of the generic Exception catch;
                // otherwise the 404 case could never be reached.
                return null;
            } else {
                Log.d(LOG_TAG, e.getMessage());
                throw e;
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    private static String buildUrl(Context context) {
        String path = Utility.getServiceLocation(ServiceLocation.GET_CHECKOUT);
        // Uri.Builder encodes each value. A user id of 42 appends
        // ?portal_id=42&status=iniciado&owner=candeias.android to the configured path.
        Uri uri = Uri.parse(path).buildUpon()
                .appendQueryParameter("portal_id", String.valueOf(Utility.getUserID(context)))
                .appendQueryParameter("status", "iniciado")
                .appendQueryParameter("owner", "candeias.android")
                .build();

        return uri.toString();
    }
}
