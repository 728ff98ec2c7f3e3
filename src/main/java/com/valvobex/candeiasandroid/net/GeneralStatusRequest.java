/*
 * Loads a GeneralStatus for one membership. buildUrl puts the membership id into the
 * GET_MEMBERSHIP_GENERAL_STATUS location's ":membership_id" path token, and queryForEntries issues
 * an authenticated GET and passes the JSON object to GeneralStatus.buildFromJson. Failures are
 * logged and rethrown unchanged.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.GeneralStatus;
import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralStatusRequest {
    /** Debug tag for the logging methods. **/
    @SuppressWarnings("unused")
    private static final String LOG_TAG = GeneralStatusRequest.class.getCanonicalName();

    public static GeneralStatus queryForEntries(Context context, Integer membershipID)
            throws HTTPException, IOException, JSONException {

        try {
            JSONObject jsonObject = new JsonRequest(Utility.getUserToken(context))
                    .get(buildUrl(membershipID));
            return new GeneralStatus().buildFromJson(jsonObject);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());

            throw e;
        }
    }

    private static String buildUrl(Integer membershipID) {
        final String serviceLocationUrl = Utility.getServiceLocation(
                ServiceLocation.GET_MEMBERSHIP_GENERAL_STATUS);

        Map<String, String> params = new HashMap<>();
        // String.valueOf turns a null Integer into the text "null", so a null membershipID still
        // builds a URL rather than failing here; id 42 becomes "42".
        params.put(":membership_id", String.valueOf(membershipID));

        String finalUrl = NetUtils.setPathParams(serviceLocationUrl, params);

        return Uri.parse(finalUrl).buildUpon()
                .build().toString();
    }
}
