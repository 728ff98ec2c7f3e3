/*
 * Loads the current plan of a membership through an authenticated GET. The membership id goes into
 * the GET_CURRENT_PLAN location's ":membership_id" token, onlyLate becomes a query parameter, and
 * CurrentPlan.buildFromJson parses the JSON object. Errors are logged and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.CurrentPlan;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetCurrentPlanRequest {
    /** Debug tag for the logging methods. **/
    @SuppressWarnings("unused")
    private static final String LOG_TAG = GetCurrentPlanRequest.class.getCanonicalName();

    public static CurrentPlan queryForEntries(Context context,
                                              Integer membershipID, boolean onlyLate)
            throws Exception {

        try {
            JSONObject jsonObject = new JsonRequest(Utility.getUserToken(context))
                    .get(buildUrl(membershipID, onlyLate));
            return new CurrentPlan().buildFromJson(jsonObject);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());

            throw e;
        }
    }

    private static String buildUrl(Integer membershipID, boolean onlyLate) {
        final String serviceLocationUrl = Utility.getServiceLocation(ServiceLocation.GET_CURRENT_PLAN);

        Map<String, String> params = new HashMap<>();
        params.put(":membership_id", String.valueOf(membershipID));

        String finalUrl = NetUtils.setPathParams(serviceLocationUrl, params);

        // only_late is always sent, as "true" or "false", so a false value is stated rather than
        // left out. For membership 42 and onlyLate true, the query is "?only_late=true".
        return Uri.parse(finalUrl).buildUpon()
                .appendQueryParameter("only_late", String.valueOf(onlyLate))
                .build().toString();
    }
}
