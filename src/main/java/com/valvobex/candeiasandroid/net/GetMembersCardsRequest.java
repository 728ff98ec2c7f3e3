/*
 * Loads the membership cards of the signed-in user. The user ID stored for the context fills the
 * ":user_id" slot, and the JSON array reply is parsed into MemberCard objects. Failures are logged
 * and rethrown unchanged.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.MemberCard;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GetMembersCardsRequest {
    private static final String LOG_TAG = GetMembersCardsRequest.class.getCanonicalName();

    public static List<MemberCard> queryForEntries(Context context) throws Exception {
        List<MemberCard> membersCardsList = null;
        try {
            String token = Utility.getUserToken(context);
            JsonArrayRequest jsonRequest = new JsonArrayRequest(token);

            // The user comes from Utility.getUserID, so callers cannot request another user's
            // cards through this method.
            Integer usuarioID = Utility.getUserID(context);

            String url = buildUrl(usuarioID);
            JSONArray result = jsonRequest.get(url);
            membersCardsList = new MemberCard().buildListFromJson(result);
        } catch(Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }

        return membersCardsList;
    }

    private static String buildUrl(Integer usuarioID) {
        Uri.Builder builder = null;
        String serviceLocationTemplate = Utility.getServiceLocation(ServiceLocation.GET_LOGIN_CREDENTIALS_MEMBERSHIP_CARDS);

        Map<String, String> params = new HashMap<String, String>();
        // The GET_LOGIN_CREDENTIALS_MEMBERSHIP_CARDS template is given the ID under ":user_id". A
        // null ID is sent as "null".
        params.put(":user_id", String.valueOf(usuarioID));

        serviceLocationTemplate = NetUtils.setPathParams(serviceLocationTemplate, params);
        builder = Uri.parse(serviceLocationTemplate).buildUpon();

        return builder.build().toString();
    }

}
