/*
 * Loads the associates record for one member by filling the ":member_id" slot of the service
 * location. It parses the single JSON object reply into a MemberAssociate, and failures are logged
 * and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.MemberAssociate;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetMemberAssociatesRequest {
    private static final String LOG_TAG = GetMemberAssociatesRequest.class.getCanonicalName();

    public static MemberAssociate queryForEntries(Context context, Integer member_id) throws Exception {
        MemberAssociate memberAssociate = null;
        try {
            String token = Utility.getUserToken(context);
            JsonRequest jsonRequest = new JsonRequest(token);

            String url = buildUrl(member_id);
            JSONObject jsonObjectResult = jsonRequest.get(url);
            // The whole reply object is handed to buildFromJson, with no unwrapping of a wrapper
            // member.
            memberAssociate = new MemberAssociate().buildFromJson(jsonObjectResult);
        } catch(Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }

        return memberAssociate;
    }

    private static String buildUrl(Integer member_id) {
        Uri.Builder builder = null;
        String serviceLocationTemplate = Utility.getServiceLocation(ServiceLocation.GET_MEMBER_ASSOCIATES);

        Map<String, String> params = new HashMap<String, String>();
        // A null member_id is sent as the string "null".
        params.put(":member_id", String.valueOf(member_id));

        serviceLocationTemplate = NetUtils.setPathParams(serviceLocationTemplate, params);
        builder = Uri.parse(serviceLocationTemplate).buildUpon();

        return builder.build().toString();
    }
}
