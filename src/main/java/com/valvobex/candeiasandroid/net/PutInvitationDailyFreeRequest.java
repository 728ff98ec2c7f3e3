/*
 * Sends an invitation authorisation code for a free daily rate on a booking, as a PUT whose body
 * holds authcode, to an address holding the booking id. queryForEntries returns true when the PUT
 * completes; exceptions are logged and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Envia o código de autorização de diária gratuita por convite
 */
public class PutInvitationDailyFreeRequest {

    private static final String LOG_TAG = PutInvitationDailyFreeRequest.class.getCanonicalName();

    /**
     * Envia o código de autorização para a API
     */
    public static boolean queryForEntries(Context context, BigInteger bookingId, String voucherCode) throws HTTPException, IOException, JSONException {

        try {

            String userToken = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(userToken);

            String url = buildUrl(bookingId);

            JSONObject postData = new JSONObject();
            // The parameter is named voucherCode but travels under the authcode key; a code of X7
            // gives a body of authcode X7.
            postData.put("authcode", voucherCode);

            request.put(url, postData);

            // Always true when reached; there is no false path.
            return true;

        } catch (Exception e) {

            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Define a url
     */
    private static String buildUrl(BigInteger bookingId) {
        String baseUrl = Utility.getServiceLocation(ServiceLocation.PUT_INVITATION_DAILY_FREE);

        Map<String, String> params = new HashMap<>();
        // The booking id fills the generic ':id' key; booking 15 maps it to '15'.
        params.put(":id", String.valueOf(bookingId));

        Uri url = Uri.parse(NetUtils.setPathParams(baseUrl, params));

        Uri.Builder uriBuilder = url.buildUpon();

        return uriBuilder.build().toString();
    }
}
