package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.MemberCredential;
import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network interface connection to remote server
 * to request member credentials.
 */
public class MemberCredentialRequest {

    private static final String LOG_TAG = MemberCredentialRequest.class.getCanonicalName();

    /**
     * Perform HTTP transaction to remote backed API server
     * calling for a Membership Credential.
     *
     * @param context a Context object
     * @param userId  the user id
     * @return the member credential
     * @throws HTTPException
     * @throws IOException
     * @throws JSONException
     */
    public static MemberCredential queryForEntries(Context context, Integer userId)
            throws HTTPException, IOException, JSONException {
        MemberCredential result = null;
        try {
            String token = Utility.getUserToken(context);
            // Without a stored user token the call still goes out, using the not-logged-in token.
            if (token == null) {
                token = Utility.getNotLoggedInToken();
            }
            JsonRequest request = new JsonRequest(token);
            JSONObject rawResult = request.get(buildUrl(userId));
            // A failure while parsing the response is caught below, logged and rethrown, so a null
            // result is never returned.
            result = new MemberCredential().buildFromJson(rawResult);
        } catch (Exception e) {
            Log.d(LOG_TAG, String.valueOf(e.getMessage()));
            throw e;
        }
        return result;
    }

    // Builds the URL used to call the Membership Credential service
    private static String buildUrl(Integer userId) {
        String requestUrl = Utility.getServiceLocation(ServiceLocation.GET_CUSTOMER_PORTAL);
        Map<String, String> params = new HashMap<>();
        // The ":user_id" placeholder in the service path is replaced with the id; a null id
        // becomes the text "null".
        params.put(":user_id", String.valueOf(userId));
        return Uri.parse(NetUtils.setPathParams(requestUrl, params))
                .buildUpon().build().toString();
    }

}
