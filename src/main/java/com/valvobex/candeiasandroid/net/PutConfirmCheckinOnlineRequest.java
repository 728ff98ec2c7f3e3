/*
 * Confirms the online check-in of one booking with a PUT of an empty JSON object to an address
 * built from the booking id. queryForEntries returns true when the PUT completes, and any
 * exception is logged and rethrown.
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
 * Confirma o check-in online de uma reserva
 */
public class PutConfirmCheckinOnlineRequest {

    private static final String LOG_TAG = PutConfirmCheckinOnlineRequest.class.getCanonicalName();

    /**
     * Envia a confirmação para a API
     */
    public static boolean queryForEntries(Context context, BigInteger bookingID) throws HTTPException, IOException, JSONException {

        try {

            String userToken = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(userToken);

            String url = buildUrl(bookingID);

            // The empty object is the whole body; the booking is identified only by the URL.
            request.put(url, new JSONObject());

            return true;

        } catch (Exception e) {

            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Constroi url de requisição
     */
    private static String buildUrl(BigInteger bookingID) {

        String baseUrl = Utility.getServiceLocation(ServiceLocation.PUT_CONFIRM_CHECKIN_ONLINE);

        Map<String, String> pathParams = new HashMap<>();
        // The key is written ':bookingID' here, not ':booking_id' as in the other booking
        // requests, and it is used with the PUT_CONFIRM_CHECKIN_ONLINE template.
        pathParams.put(":bookingID", String.valueOf(bookingID));

        Uri url = Uri.parse(NetUtils.setPathParams(baseUrl, pathParams));

        Uri.Builder uriBuilder = url.buildUpon();
        return uriBuilder.build().toString();
    }
}
