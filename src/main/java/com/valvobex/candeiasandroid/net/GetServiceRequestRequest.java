/*
 * Fetches a single service request by id. The id is substituted into the
 * GET_SOLICITACAO_ATENDIMENTO path, the reply is read as one JSON object through JsonRequest, and
 * ServiceRequest.buildFromJson maps it. Errors are logged and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.ServiceRequest;
import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetServiceRequestRequest {

    private static final String LOG_TAG = GetServiceRequestRequest.class.getCanonicalName();

    public static ServiceRequest queryForEntries(Context context, Integer serviceRequestId)
            throws HTTPException, IOException, JSONException {
        try {
            String token = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(token);
            String url = buildUrl(serviceRequestId);
            // JsonRequest returns null when the body is absent or not a JSON object, so json can
            // be null on a 2xx reply.
            JSONObject json = request.get(url);
            ServiceRequest serviceRequest = new ServiceRequest();
            return serviceRequest.buildFromJson(json);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }


    private static String buildUrl(Integer serviceRequestId) {
        String path = Utility.getServiceLocation(ServiceLocation.GET_SOLICITACAO_ATENDIMENTO);
        Map<String, String> variables = new HashMap<>();
        // The same placeholder name is used by the comments request, so both URLs take the id in
        // the same way; an id of 15 yields 15 in the path.
        variables.put(":solicitacao_atendimento_id", String.valueOf(serviceRequestId));
        path = NetUtils.setPathParams(path, variables);
        Uri.Builder uriBuilder = Uri.parse(path).buildUpon();
        Uri uri = uriBuilder.build();

        return uri.toString();
    }


}
