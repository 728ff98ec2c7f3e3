package com.valvobex.candeiasandroid.net;

import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network interface connection to remote server
 * to request an accredited login.
 */
public class PostAccreditedLoginRequest {

    private static final String LOG_TAG = PostAccreditedLoginRequest.class.getCanonicalName();

    /**
     * Perform HTTP transaction to remote backed API server
     * to request an accredited login for a CPF.
     *
     * @param userID the representative id
     * @param cpf    the CPF
     * @throws HTTPException
     * @throws IOException
     * @throws JSONException
     */
    public static boolean queryForEntries(String userID, String cpf)
            throws HTTPException, IOException, JSONException {
        try {
            // This call always uses the not-logged-in token, because no user session exists yet at
            // this point.
            String token = Utility.getNotLoggedInToken();
            JsonRequest request = new JsonRequest(token);
            Gson g = new Gson();
            // The body is a single "cpf" field. The response is not read: success means only that
            // no exception was thrown.
            JSONObject rawResult = request.post(buildUrl(userID), new JSONObject().put("cpf", cpf));
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
        // True is returned only when the post completed; every failure propagates as an exception
        // instead of false.
        return true;
    }

    private static String buildUrl(String userID) {
        String requestUrl = Utility.getServiceLocation(ServiceLocation.POST_ACCREDITED_LOGIN_REQUEST);
        Map<String, String> params = new HashMap<>();
        // The id is passed to the path placeholder as given; there is no String.valueOf here, so
        // it is not converted.
        params.put(":representante_id", userID);
        return Uri.parse(NetUtils.setPathParams(requestUrl, params))
                .buildUpon().build().toString();
    }

}
