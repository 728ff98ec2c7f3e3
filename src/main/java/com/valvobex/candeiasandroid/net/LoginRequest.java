/*
 * Posts the user's credentials and device information to the POST_LOGIN location with origem=app
 * as a query parameter, then maps the JSON reply into LoginCredentials. The request uses
 * JsonRequest without a token, so no token header is sent. A rejected login surfaces as
 * HTTPException from the status check.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;

import com.valvobex.candeiasandroid.models.LoginCredentials;
import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest {
    public static LoginCredentials attemptLogin(String username, String password, Context context)
            throws HTTPException, IOException, JSONException {
        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("username", username);
        jsonRequest.put("password", password);
        // The device info is sent as the request_infos field of the JSON body, alongside username
        // and password.
        jsonRequest.put("request_infos", Utility.getDeviceInfo(context));

        String url = Utility.getServiceLocation(ServiceLocation.POST_LOGIN);

        Uri.Builder uriBuilder = Uri.parse(url).buildUpon()
                .appendQueryParameter("origem", "app");

        JSONObject jsonResponse = new JsonRequest().post(uriBuilder.build().toString(), jsonRequest);
        LoginCredentials loginCredentials = new LoginCredentials();

        // If the reply is not a JSON object, JsonRequest returns null and buildFromJson receives
        // null.
        return loginCredentials.buildFromJson(jsonResponse);
    }


}
