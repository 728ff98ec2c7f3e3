/*
 * Deletes an invitation by id through an authenticated DELETE to the invitation location; it
 * returns true on completion and logs, then rethrows, any exception.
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

public class DeleteInvitationFreeDailyRequest {
    private static final String LOG_TAG = DeleteInvitationFreeDailyRequest.class.getCanonicalName();

    public static boolean queryForEntries(Context context, BigInteger invitationId) throws HTTPException, IOException, JSONException {
        try {
            // Whatever getUserToken returns, even null, goes to JsonRequest; there is no fallback
            // to the not-logged-in token used by the availability search.
            String tokenUser = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(tokenUser);
            String endpoint = DeleteInvitationFreeDailyRequest.buildUrl(invitationId);
            request.delete(endpoint);
            return true;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    private static String buildUrl(BigInteger invitationId) {
        String serviceLocation = Utility.getServiceLocation(ServiceLocation.DELETE_INVITATION_DAILY_FREE);

        Map<String, String> pathParameters = new HashMap<>();
        // The id fills ":id" in decimal, and the URL gains no query parameters.
        pathParameters.put(":id", String.valueOf(invitationId));
        serviceLocation = NetUtils.setPathParams(serviceLocation, pathParameters);

        Uri.Builder uriBuilder = Uri.parse(serviceLocation).buildUpon();
        return uriBuilder.build().toString();
    }

}
