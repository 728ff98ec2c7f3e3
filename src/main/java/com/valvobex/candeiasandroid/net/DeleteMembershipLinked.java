/*
 * Unlinks a user from a membership. Both ids fill their placeholders in the configured location, a
 * DELETE is sent with the current user's token, and true is returned when it completes. Failures
 * are logged and rethrown to the caller.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class DeleteMembershipLinked {

    private static final String LOG_TAG = DeleteMembershipLinked.class.getCanonicalName();

    /**
     * The first argument is the linked user's id and the second the membership id; buildUrl
     * receives them in the same order.
     */
    public static boolean queryForEntries(Context context, Integer userLinkedId, Integer membershipId) throws HTTPException, IOException, JSONException {
        try {
            String tokenUser = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(tokenUser);
            String endpoint = DeleteMembershipLinked.buildUrl(userLinkedId, membershipId);
            request.delete(endpoint);
            return true;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    private static String buildUrl(Integer userLinked, Integer membershipId) {
        String serviceLocationTemp = Utility.getServiceLocation(ServiceLocation.DELETE_MEMBERSHIP_LINKED);

        Map<String, String> pathParameters = new HashMap<>();
        // Each placeholder is filled from its own argument: user 15 and membership 3 put "15" at
        // :user_id and "3" at :membership_id.
        pathParameters.put(":membership_id", String.valueOf(membershipId));
        pathParameters.put(":user_id", String.valueOf(userLinked));

        String serviceLocation = NetUtils.setPathParams(serviceLocationTemp, pathParameters);

        Uri.Builder uriBuilder = Uri.parse(serviceLocation).buildUpon();
        return uriBuilder.build().toString();
    }
}
