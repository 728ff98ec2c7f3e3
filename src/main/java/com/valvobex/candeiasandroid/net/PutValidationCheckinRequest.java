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
 * A simple PUT request class
 */
public class PutValidationCheckinRequest {

    private static final String LOG_TAG = PutValidationCheckinRequest.class.getName();

    /**
     * Method to execute the request
     *
     * @param context   application context
     * @return true if it was sent correctly
     * @throws HTTPException
     * @throws IOException
     * @throws JSONException
     */
    public static boolean queryForEntries(Context context, BigInteger bookingId, Integer guestId) throws HTTPException, IOException, JSONException {
        try {
            JsonRequest request = new JsonRequest(Utility.getUserToken(context));
            // The URL carries both ids as path parameters, so the request body is sent as an empty
            // JSON object.
            String requestUrl = buildUrl(bookingId, guestId);
            JSONObject requestBody = new JSONObject();
            request.put(requestUrl, requestBody);
            return true;
        } catch (Exception ex) {
            Log.d(LOG_TAG, String.valueOf(ex.getMessage()));
            throw ex;
        }
    }

    /**
     * Builds the url of the check-in validation for the given booking and guest
     *
     * @return String of the request url
     */
    private static String buildUrl(BigInteger bookingId, Integer guestId) {
        String requestUrl = Utility.getServiceLocation(ServiceLocation.PUT_VALIDATE_CHECKIN);
        Map<String, String> Params = new HashMap<>();
        // String.valueOf keeps the full BigInteger digits; a null id becomes the text "null" in
        // the path.
        Params.put(":bookingID", String.valueOf(bookingId));
        Params.put(":guestID", String.valueOf(guestId));
        String url = NetUtils.setPathParams(requestUrl, Params);
        Uri builtUri = Uri.parse(url).buildUpon().build();
        return builtUri.toString();
    }
}
