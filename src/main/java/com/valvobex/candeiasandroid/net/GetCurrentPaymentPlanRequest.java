/*
 * Loads the current payment plan for a membership. buildUrl fills the GET_CURRENT_PAYMENT_PLAN
 * location's ":membership_id" token, an authenticated GET returns a JSON object, and
 * CurrentPaymentPlan.buildFromJson parses it. Failures are logged at debug level and rethrown, so
 * the caller gets either a plan or an exception.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.CurrentPaymentPlan;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetCurrentPaymentPlanRequest {
    /** Debug tag for the logging methods. **/
    @SuppressWarnings("unused")
    private static final String LOG_TAG = GetCurrentPaymentPlanRequest.class.getCanonicalName();

    public static CurrentPaymentPlan queryForEntries(Context context, Integer membershipId)
            throws Exception {

        try {
            JSONObject jsonObject = new JsonRequest(Utility.getUserToken(context))
                    .get(buildUrl(membershipId));
            return new CurrentPaymentPlan().buildFromJson(jsonObject);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());

            throw e;
        }
    }

    private static String buildUrl(Integer membershipId) {
        final String serviceLocationUrl = Utility.getServiceLocation(ServiceLocation.GET_CURRENT_PAYMENT_PLAN);

        Map<String, String> params = new HashMap<>();
        params.put(":membership_id", String.valueOf(membershipId));

        String finalUrl = NetUtils.setPathParams(serviceLocationUrl, params);

        // No query parameters are added, so the path substitution alone selects the membership; id
        // 42, for example, goes into the ":membership_id" token.
        return Uri.parse(finalUrl).buildUpon()
                .build().toString();
    }
}
