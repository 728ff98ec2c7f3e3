/*
 * Loads the memberships of one person. The person ID fills the ":person_id" slot and two boolean
 * flags go into the query string. The JSON array reply is parsed into Membership objects, and
 * failures are logged and rethrown.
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

import org.json.JSONArray;
import org.json.JSONException;

public class GetMembershipPersonRequest {
    private static final String LOG_TAG = GetMembershipPersonRequest.class.getCanonicalName();

    /**
     * As with precise rethrow, catching Exception and rethrowing it compiles only because every
     * checked exception raised in the try is among the three declared types.
     */
    public static List<Membership> queryForEntries(Context context, Integer pessoa_id, Boolean sub_proposta, Boolean setor_motivo) throws HTTPException, IOException, JSONException {
        List<Membership> membershipList= null;
        try {
            String token = Utility.getUserToken(context);
            JsonArrayRequest jsonRequest = new JsonArrayRequest(token);

            String url = buildUrl(pessoa_id, sub_proposta, setor_motivo);
            JSONArray result = jsonRequest.get(url);
            Membership membership = new Membership();
            membershipList = membership.buildListFromJson(result);
        } catch(Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }

        return membershipList;

    }

    private static String buildUrl(Integer pessoa_id, Boolean sub_proposta, Boolean setor_motivo) {
        Uri.Builder builder = null;
        String serviceLocationTemplate = Utility.getServiceLocation(ServiceLocation.GET_MEMBERSHIP_PERSON);

        Map<String, String> params = new HashMap<String, String>();
        // The pessoa_id argument is placed under the ":person_id" key. A null value is sent as
        // "null".
        params.put(":person_id", String.valueOf(pessoa_id));

        serviceLocationTemplate = NetUtils.setPathParams(serviceLocationTemplate, params);
        // For person 5 with true and false, the URL ends in ?sub_proposta=true&setor_motivo=false.
        // A null Boolean is sent as "null", not omitted.
        builder = Uri.parse(serviceLocationTemplate).buildUpon()
                .appendQueryParameter("sub_proposta", String.valueOf(sub_proposta))
                .appendQueryParameter("setor_motivo", String.valueOf(setor_motivo));

        return builder.build().toString();
    }

}
