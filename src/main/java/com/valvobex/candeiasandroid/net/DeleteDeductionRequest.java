/*
 * Deletes a deduction. Its id replaces ":id" in the configured delete location, JsonRequest sends
 * a DELETE carrying the user token, and the method answers true when the call completes. Any
 * exception is logged and passed on unchanged.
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

public class DeleteDeductionRequest {
    private static final String LOG_TAG = DeleteDeductionRequest.class.getCanonicalName();

    public static boolean queryForEntries(Context context, BigInteger deductionId) throws HTTPException, IOException, JSONException {
        try {
            String tokenUser = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(tokenUser);
            String endpoint = DeleteDeductionRequest.buildUrl(deductionId);
            // No response is read, so the outcome rests only on whether delete throws.
            request.delete(endpoint);
            return true;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    private static String buildUrl(BigInteger deductionId) {
        String serviceLocation = Utility.getServiceLocation(ServiceLocation.DELETE_DEDUCTION);

        Map<String, String> pathParameters = new HashMap<>();
        // A deduction id of 42 turns a path ending in /:id into one ending in /42.
        pathParameters.put(":id", String.valueOf(deductionId));
        serviceLocation = NetUtils.setPathParams(serviceLocation, pathParameters);

        Uri.Builder uriBuilder = Uri.parse(serviceLocation).buildUpon();
        return uriBuilder.build().toString();
    }
}
