/*
 * Loads the benefit balance entries of one membership. The membership ID fills the
 * ":membership_id" slot, a fixed extract flag is added to the query, and the JSON array reply is
 * parsed into BalanceBenefit objects. Failures are logged and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.BalanceBenefit;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GetMembershipBenefitBalanceRequest {

    private static final String LOG_TAG = GetMembershipBenefitBalanceRequest.class.getCanonicalName();

    public static List<BalanceBenefit> queryForEntries(Context context, Integer membershipId) throws Exception {
        List<BalanceBenefit> list = null;
        try {
            String token = Utility.getUserToken(context);
            JsonArrayRequest jsonRequest = new JsonArrayRequest(token);

            String url = buildUrl(membershipId);
            JSONArray result = jsonRequest.get(url);
            list = new BalanceBenefit().buildListFromJson(result);
        } catch(Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }

        return list;
    }

    private static String buildUrl(Integer membershipId) {
        Uri.Builder builder = null;
        String serviceLocationTemplate = Utility.getServiceLocation(ServiceLocation.GET_MEMBERSHIP_BENEFITS_BALANCE);

        Map<String, String> params = new HashMap<String, String>();
        params.put(":membership_id", String.valueOf(membershipId));

        serviceLocationTemplate = NetUtils.setPathParams(serviceLocationTemplate, params);
        // extract=true is always appended. For membership 42, the URL is the template resolved
        // with "42" followed by ?extract=true.
        builder = Uri.parse(serviceLocationTemplate).buildUpon().appendQueryParameter("extract", "true");

        return builder.build().toString();
    }
}
