/*
 * Adds a comment to a service request. A JSON body with tipo set to solicitante and mensagem set
 * to the caller's text is posted with the user's token. The target is the comments URL for that
 * request id. The reply is ignored, and any exception is logged and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostServiceRequestCommentRequest {
    private static final String LOG_TAG = PostServiceRequestCommentRequest.class.getName();

    public static void queryForEntries(final Context context, final Integer requestId, final String message) throws HTTPException, IOException, JSONException {
        try {
            JSONObject payloadJsonObject = new JSONObject();
            // tipo is always solicitante here, so every comment sent through this class is marked
            // with that type.
            payloadJsonObject.put("tipo", "solicitante");
            // A null message removes the mensagem key rather than sending a JSON null.
            payloadJsonObject.put("mensagem", message);

            String token = Utility.getUserToken(context);

            JsonRequest request = new JsonRequest(token);
            String url = buildUrl(requestId);
            request.post(url, payloadJsonObject);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Only :solicitacao_atendimento_id is replaced in the template.
     */
    private static String buildUrl(Integer requestId) {
        String url = Utility.getServiceLocation(ServiceLocation.POST_SOLICITACOES_ATENDIMENTO_COMENTARIOS);
        Map<String, String> params = new HashMap<String, String>();
        params.put(":solicitacao_atendimento_id", String.valueOf(requestId));

        return Uri.parse(NetUtils.setPathParams(url, params)).buildUpon().build().toString();
    }
}
