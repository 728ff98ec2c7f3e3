/*
 * Parses a successful response body as a JSON object. It returns null when there is no body and
 * when reading or parsing fails, so callers cannot tell those cases apart.
 */
package com.valvobex.candeiasandroid.net;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class JsonRequest extends HttpRequest<JSONObject> {

    /**
     * Without a token, applyHeaders sends no token header; the login request uses this form.
     */
    public JsonRequest() {

    }

    public JsonRequest(String token) {
        super(token);
    }

    @Override
    JSONObject serializeResponse(Response response) {

        ResponseBody responseBody = response.body();

        if (responseBody == null) {
            return null;
        }

        // Unlike JsonArrayRequest, read and parse errors are swallowed here rather than thrown.
        try {
            return new JSONObject(responseBody.string());
        } catch (Exception e) {
            return null;
        }
    }
}
