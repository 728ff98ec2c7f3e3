/*
 * Rates a comment on a service request. The rating id is nested inside an avaliacao_atendimento
 * object next to a motivo reason. For ratingId 3 the body looks like
 * {"avaliacao_atendimento":{"id":3},"motivo":"..."}. It is posted with the user's token to a URL
 * filled with the request id and the comment id. Nothing is returned, and errors are logged and
 * rethrown.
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

public class PostServiceRequestCommentRatingRequest {
    private static final String LOG_TAG = PostServiceRequestCommentRatingRequest.class.getName();

    public static void queryForEntries(final Context context, final Integer requestId, final Integer commentId, final Integer ratingId, final String reason) throws HTTPException, IOException, JSONException {
        try {
            // The body is assembled before the token and URL, so a failure here means no request
            // is sent.
            JSONObject itemJsonObject = new JSONObject();
            itemJsonObject.put("id", ratingId);

            JSONObject payloadJsonObject = new JSONObject();
            payloadJsonObject.put("avaliacao_atendimento", itemJsonObject);
            // A null reason drops the motivo key, because JSONObject.put removes a key mapped to
            // null.
            payloadJsonObject.put("motivo", reason);

            String token = Utility.getUserToken(context);

            JsonRequest request = new JsonRequest(token);
            String url = buildUrl(requestId, commentId);
            request.post(url, payloadJsonObject);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Two placeholders are filled in one pass: the service request id and the id of its comment.
     */
    private static String buildUrl(Integer requestId, Integer commentId) {
        String url = Utility.getServiceLocation(ServiceLocation.POST_SOLICITACOES_ATENDIMENTO_COMENTARIOS_AVALIACAO);
        Map<String, String> params = new HashMap<String, String>();
        params.put(":solicitacao_atendimento_id", String.valueOf(requestId));
        params.put(":solicitacao_atendimento_comentario_id", String.valueOf(commentId));

        return Uri.parse(NetUtils.setPathParams(url, params)).buildUpon().build().toString();
    }
}
