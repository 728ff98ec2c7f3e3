/*
 * Records credit use on a booking by sending a PUT whose JSON body holds the amount, to an address
 * that carries the booking id. queryForEntries returns true when the PUT finishes and logs then
 * rethrows failures.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registra uso de créditos
 */
public class PutCreditRequest {

    private static final String LOG_TAG = PutCreditRequest.class.getCanonicalName();

    /**
     * Envia o valor de créditos para a API
     */
    public static boolean queryForEntries(Context context, BigInteger bookingId, BigDecimal amount) throws HTTPException, IOException, JSONException {

        try {

            String userToken = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(userToken);

            String url = buildUrl(bookingId);

            JSONObject postData = new JSONObject();
            // The BigDecimal is stored as a Number value, so an amount of 12.50 goes out as a JSON
            // number rather than a string; with org.json a null amount removes the key and the
            // body becomes empty.
            postData.put("amount", amount);

            request.put(url, postData);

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
        String baseUrl = Utility.getServiceLocation(ServiceLocation.PUT_CREDIT);

        Map<String, String> params = new HashMap<>();
        // The booking id goes under the generic ':id' key; booking 99 maps ':id' to '99'.
        params.put(":id", String.valueOf(bookingId));

        Uri url = Uri.parse(NetUtils.setPathParams(baseUrl, params));

        Uri.Builder uriBuilder = url.buildUpon();

        return uriBuilder.build().toString();
    }
}
