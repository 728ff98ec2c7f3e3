/*
 * Deletes a credit by its BigInteger id with an authenticated DELETE and returns true on
 * completion; errors are logged and rethrown, so false is never returned.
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

public class DeleteCreditRequest {
    private static final String LOG_TAG = DeleteCreditRequest.class.getCanonicalName();

    public static boolean queryForEntries(Context context, BigInteger creditId) throws HTTPException, IOException, JSONException {
        try {
            // The user token is read on each call, so a changed token is used from the next
            // request on.
            String tokenUser = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(tokenUser);
            String endpoint = DeleteCreditRequest.buildUrl(creditId);
            request.delete(endpoint);
            return true;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    private static String buildUrl(BigInteger creditId) {
        String serviceLocation = Utility.getServiceLocation(ServiceLocation.DELETE_CREDIT);

        Map<String, String> pathParameters = new HashMap<>();
        // BigInteger prints in plain decimal, so an id beyond the long range, such as
        // 9223372036854775808, still fills ":id" exactly.
        pathParameters.put(":id", String.valueOf(creditId));
        serviceLocation = NetUtils.setPathParams(serviceLocation, pathParameters);

        Uri.Builder uriBuilder = Uri.parse(serviceLocation).buildUpon();
        return uriBuilder.build().toString();
    }
}
