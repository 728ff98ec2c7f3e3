/*
 * Creates a service request by posting a Gson-serialized ServiceRequestPayload with the user's
 * token to a fixed endpoint. Nothing is returned. After logging, the catch rethrows only the
 * declared checked exceptions or unchecked ones.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.ServiceRequestPayload;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;

public class PostServiceRequestRequest {
    private static final String LOG_TAG = PostServiceRequestRequest.class.getName();

    public static void queryForEntries(Context context, ServiceRequestPayload requestPayload) throws HTTPException, IOException, JSONException {

        // Under precise rethrow, the catch-all below passes on only what this block throws. New
        // checked exceptions raised here would need the throws clause widened.
        try {
            String token = Utility.getUserToken(context);

            JsonRequest request = new JsonRequest(token);
            String url = buildUrl();
            Gson requestPayloadGSON = new Gson();
            request.post(url, requestPayloadGSON.toJson(requestPayload));
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    private static String buildUrl() {
        String url = Utility.getServiceLocation(ServiceLocation.POST_SOLICITACOES_ATENDIMENTO);

        return Uri.parse(url).buildUpon().build().toString();
    }
}
