/*
 * Lists the service requests that belong to the logged-in user. It sends the stored user id as the
 * usuario_portal query parameter to GET_SOLICITACOES_ATENDIMENTO and parses the JSON array into
 * ServiceRequest objects. Failures are logged and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.ServiceRequest;
import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetServicesRequestsRequest {

    private static final String LOG_TAG = GetServicesRequestsRequest.class.getCanonicalName();

    public static ArrayList<ServiceRequest> queryForEntries(Context context)
            throws HTTPException, IOException, JSONException {
        try {
            String token = Utility.getUserToken(context);
            JsonArrayRequest request = new JsonArrayRequest(token);
            String url = buildUrl(context);
            JSONArray jsonArray = request.get(url);
            ServiceRequest serviceRequest = new ServiceRequest();
            // The same ServiceRequest type that the single-item request fills from one object is
            // here built once per array element.
            return serviceRequest.buildListFromJson(jsonArray);

        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }


    private static String buildUrl(Context context) {
        String path = Utility.getServiceLocation(ServiceLocation.GET_SOLICITACOES_ATENDIMENTO);
        Uri.Builder uriBuilder = Uri.parse(path).buildUpon();
        // The id is read from the Context each time the URL is built. A user id of 7 gives
        // ?usuario_portal=7, and a null id gives ?usuario_portal=null.
        uriBuilder.appendQueryParameter("usuario_portal", String.valueOf(Utility.getUserID(context)));
        Uri uri = uriBuilder.build();

        return uri.toString();
    }

}
