/*
 * Fetches the memberships of one owner from the remote API. buildUrl fills the ":user_id"
 * placeholder of the memberships service location and appends three true/false query flags.
 * queryForEntries then sends a GET with the stored user token through JsonArrayRequest and turns
 * the returned array into Membership objects. Each call is independent and keeps no state. Any
 * failure is logged at debug level and rethrown unchanged.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Membership;
import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Network interface connection to remote server
 * to request memberships.
 */
public class MembershipRequest {

    private static final String LOG_TAG = MembershipRequest.class.getCanonicalName();

    /**
     * Perform HTTP transaction to remote backed API server
     * calling for a list of Memberships.
     *
     * @param context a Context object
     * @return the list of memberships
     * @throws HTTPException
     * @throws IOException
     * @throws JSONException
     */
    public static List<Membership> queryForEntries(Context context,
                                                   Integer ownerId,
                                                   boolean return_sub_memberships,
                                                   boolean not_inactive,
                                                   boolean general_status_info)
            throws HTTPException, IOException, JSONException {
        // If anything fails, the method throws rather than returning, so this null is never handed
        // back to the caller.
        List<Membership> result = null;
        try {
            // The stored user token is passed as is, with no fallback when it is absent.
            JsonArrayRequest request = new JsonArrayRequest(Utility.getUserToken(context));
            result = new Membership()
                    .buildListFromJson(request.get(
                            buildUrl(ownerId,
                                    return_sub_memberships,
                                    not_inactive,
                                    general_status_info)));
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            // Rethrowing the caught Exception compiles under the narrower throws clause because
            // Java's precise rethrow sees only HTTPException, IOException and JSONException coming
            // from the try block.
            throw e;
        }
        return result;
    }

    // Builds the URL used to call the server for memberships queries
    private static String buildUrl(Integer ownerId,
                                   boolean return_sub_memberships,
                                   boolean not_inactive,
                                   boolean general_status_info) {
        String requestUrl = Utility.getServiceLocation(ServiceLocation.GET_CUSTOMER_MEMBERSHIPS);
        Map<String, String> params = new HashMap<>();
        // String.valueOf on a null Integer yields the text "null", so a null ownerId ends up in
        // the path as "null".
        params.put(":user_id", String.valueOf(ownerId));
        // Each boolean becomes "true" or "false"; for example true, false, true gives
        // ?sub_memberships=true&not_inactive=false&general_status=true.
        return Uri.parse(NetUtils.setPathParams(requestUrl, params))
                .buildUpon()
                .appendQueryParameter("sub_memberships", String.valueOf(return_sub_memberships))
                .appendQueryParameter("not_inactive", String.valueOf(not_inactive))
                .appendQueryParameter("general_status", String.valueOf(general_status_info))
                .build().toString();
    }

}
