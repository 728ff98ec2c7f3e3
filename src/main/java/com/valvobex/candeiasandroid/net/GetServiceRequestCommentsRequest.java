/*
 * Loads the comments attached to one service request. The request id fills the
 * ":solicitacao_atendimento_id" placeholder of the GET_SOLICITACOES_ATENDIMENTO_COMENTARIOS path.
 * The JSON array reply is parsed into ServiceRequestComment objects. Errors are logged and
 * rethrown, and precise rethrow limits what escapes to the three declared checked exceptions and
 * unchecked ones.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.ServiceRequestComment;
import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GetServiceRequestCommentsRequest {

    private static final String LOG_TAG = GetServiceRequestCommentsRequest.class.getCanonicalName();

    public static ArrayList<ServiceRequestComment> queryForEntries(Context context, Integer serviceRequestId)
            throws HTTPException, IOException, JSONException {
        try {
            String token = Utility.getUserToken(context);
            JsonArrayRequest request = new JsonArrayRequest(token);
            String url = buildUrl(context, serviceRequestId);
            JSONArray jsonArray = request.get(url);
            ServiceRequestComment serviceRequestComment = new ServiceRequestComment();
            // Each array element becomes one comment in the returned list, built by this throwaway
            // parser instance.
            return serviceRequestComment.buildListFromJson(jsonArray);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }


    private static String buildUrl(Context context, Integer serviceRequestId) {
        String path = Utility.getServiceLocation(ServiceLocation.GET_SOLICITACOES_ATENDIMENTO_COMENTARIOS);
        Map<String, String> variables = new HashMap<>();
        // An id of 15 replaces the placeholder with 15. A null id becomes the literal text "null",
        // because String.valueOf turns a null object into that string.
        variables.put(":solicitacao_atendimento_id", String.valueOf(serviceRequestId));
        path = NetUtils.setPathParams(path, variables);
        // No query parameters follow; the builder only turns the substituted path into a URL
        // string.
        Uri.Builder uriBuilder = Uri.parse(path).buildUpon();
        Uri uri = uriBuilder.build();

        return uri.toString();
    }
}
