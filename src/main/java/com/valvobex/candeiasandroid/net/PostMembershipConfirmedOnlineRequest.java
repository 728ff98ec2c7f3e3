/*
 * Marks a membership as confirmed online by posting an empty JSON object to a URL holding the
 * membership id. It then reads the status from the reply through StatusModel. The result is the
 * server's answer, so false means the reply said so. Failures arrive instead as a rethrown
 * exception after logging.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.StatusModel;
import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostMembershipConfirmedOnlineRequest {
    private static final String LOG_TAG = PostMembershipConfirmedOnlineRequest.class.getName();

    public static boolean queryForEntries(Context context, Integer membershipId) throws HTTPException, IOException, JSONException {

        try {
            String token = Utility.getUserToken(context);

            JsonRequest request = new JsonRequest(token);
            String url = buildUrl(membershipId);
            JSONObject jsonObject = request.post(url, new JSONObject());
            StatusModel statusModel = new StatusModel().buildFromJson(jsonObject);
            return statusModel.getStatus();
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Only :membership_id is substituted, and a null id would put the text null there.
     */
    private static String buildUrl(Integer membershipId) {
        String url = Utility.getServiceLocation(ServiceLocation.POST_MEMBERSHIP_CONFIRMED_ONLINE);
        Map<String, String> params = new HashMap<String, String>();
        params.put(":membership_id", String.valueOf(membershipId));

        return Uri.parse(NetUtils.setPathParams(url, params)).buildUpon().build().toString();
    }
}
