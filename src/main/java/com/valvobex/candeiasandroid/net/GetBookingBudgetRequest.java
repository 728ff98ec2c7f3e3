/*
 * Retrieves the budget for one booking. buildUrl puts the BigInteger id into the
 * GET_BOOKING_BUDGET location's ":id" path token, queryForEntries performs an authenticated GET,
 * and Budget.buildFromJson converts the JSON object. Any failure is logged at debug level and
 * rethrown, so callers get either a Budget or an exception.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Budget;
import com.valvobex.candeiasandroid.util.Utility;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetBookingBudgetRequest {
    /** Debug tag for the logging methods. **/
    @SuppressWarnings("unused")
    private static final String LOG_TAG = GetBookingBudgetRequest.class.getCanonicalName();

    public static Budget queryForEntries(Context context,
                                         BigInteger id)
            throws Exception {
        try {
            String apiToken = Utility.getUserToken(context);
            JSONObject object = new JsonRequest(apiToken)
                    .get(buildUrl(id));

            return new Budget().buildFromJson(object);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());

            throw e;
        }
    }

    private static String buildUrl(BigInteger id) {
        final String serviceLocationUrl = Utility.getServiceLocation(ServiceLocation.GET_BOOKING_BUDGET);

        Map<String, String> params = new HashMap<>();
        // BigInteger's decimal text is used unchanged, so an id of 1234567890123 stays exact in
        // the path.
        params.put(":id", String.valueOf(id));

        String finalUrl = NetUtils.setPathParams(serviceLocationUrl, params);

        return Uri.parse(finalUrl).buildUpon()
                .build().toString();
    }
}
