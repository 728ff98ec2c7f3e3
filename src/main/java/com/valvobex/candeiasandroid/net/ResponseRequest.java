/*
 * Gives HttpRequest a response step that returns the reply body as raw bytes.
 */
package com.valvobex.candeiasandroid.net;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class ResponseRequest extends HttpRequest<byte[]> {

    public ResponseRequest(String token) {
        super(token);
    }

    @Override
    byte[] serializeResponse(Response response) throws IOException, JSONException {
        ResponseBody responseBody = response.body();
        // A response without a body yields null, not an empty array.
        if (responseBody == null) {
            return null;
        }
        return responseBody.bytes();
    }
}
