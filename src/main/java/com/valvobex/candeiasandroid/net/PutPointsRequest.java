/*
 * Records a ticket's point total by sending a PUT whose body holds total to the PUT_TICKET address
 * built from the ticket id. queryForEntries returns true once the PUT completes; errors are logged
 * and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registra o total de pontos de um ticket
 */
public class PutPointsRequest {

    private static final String LOG_TAG = PutPointsRequest.class.getCanonicalName();

    /**
     * Envia o total de pontos para a API
     */
    public static boolean queryForEntries(Context context, BigInteger ticketId, BigInteger totalPoints) throws HTTPException, IOException, JSONException {

        try {

            String userToken = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(userToken);

            String url = buildUrl(ticketId);

            JSONObject postData = new JSONObject();
            // The BigInteger goes in as a Number, so 1500 points gives a body of total 1500; a
            // null total removes the key and leaves an empty object.
            postData.put("total", totalPoints);

            request.put(url, postData);

            return true;

        } catch (Exception e) {

            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Define a url
     */
    private static String buildUrl(BigInteger ticketId) {
        String baseUrl = Utility.getServiceLocation(ServiceLocation.PUT_TICKET);

        Map<String, String> params = new HashMap<>();
        // The ticket id, not a booking id, fills ':id' here; ticket 88 maps it to '88'.
        params.put(":id", String.valueOf(ticketId));

        Uri url = Uri.parse(NetUtils.setPathParams(baseUrl, params));

        Uri.Builder uriBuilder = url.buildUpon();

        return uriBuilder.build().toString();
    }
}
