/*
 * Parses a successful response body as a JSON array. A missing body yields null, while a body that
 * is not a JSON array throws JSONException to the caller.
 */
package com.valvobex.candeiasandroid.net;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends HttpRequest<JSONArray> {
    public JsonArrayRequest(String token) {
        super(token);
    }

    @Override
    JSONArray serializeResponse(Response response) throws IOException, JSONException {

        ResponseBody responseBody = response.body();

        if (responseBody == null) {
            return null;
        }

        // string() reads the whole body into memory and closes it.
        return new JSONArray(responseBody.string());
    }
}
