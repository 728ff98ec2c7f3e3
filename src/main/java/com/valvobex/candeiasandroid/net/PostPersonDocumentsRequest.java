/*
 * Uploads a list of DocumentPayload objects for one person. Gson turns the whole list into a JSON
 * array string, which is posted with the user's token to the URL carrying :person_id. Nothing is
 * returned and the reply is ignored. Errors are logged and rethrown within the declared checked
 * exceptions.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.DocumentPayload;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PostPersonDocumentsRequest {
    private static final String LOG_TAG = PostPersonDocumentsRequest.class.getName();

    public static void queryForEntries(Context context, Integer userID, List<DocumentPayload> documentPayloads) throws HTTPException, IOException, JSONException {

        try {
            String token = Utility.getUserToken(context);

            JsonRequest request = new JsonRequest(token);
            String url = buildUrl(userID);
            Gson jsonGSON = new Gson();
            // The list is serialized as a JSON array, so two documents give [{...},{...}] and an
            // empty list sends [].
            request.post(url, jsonGSON.toJson(documentPayloads));
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * userID supplies the :person_id placeholder.
     */
    private static String buildUrl(Integer userID) {
        String url = Utility.getServiceLocation(ServiceLocation.POST_PERSON_DOCUMENTS);
        Map<String, String> params = new HashMap<>();
        params.put(":person_id", String.valueOf(userID));

        return Uri.parse(NetUtils.setPathParams(url, params)).buildUpon().build().toString();
    }
}
