/*
 * Shared base for the typed HTTP calls. get, post, put and delete each start from a builder
 * carrying the origem and versao headers, attach the URL and body, and hand off to performRequest.
 * performRequest adds the token header and runs the call synchronously on the shared NetClient
 * OkHttp client. It rejects non-2xx statuses with HTTPException and lets the subclass turn the
 * Response into T through serializeResponse. Because the call blocks, Android requires these
 * methods to run off the main thread.
 */
package com.valvobex.candeiasandroid.net;

import android.text.TextUtils;
import android.util.Log;

import com.valvobex.candeiasandroid.BuildConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the parsed body type chosen by each subclass, such as JSONObject or JSONArray.
 */
public abstract class HttpRequest<T> {

    /**
     * Every post and put body is sent with this UTF-8 JSON content type.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final boolean SHOW_LOGS = false;
    private static final String LOG_TAG = HttpRequest.class.getCanonicalName();
    /**
     * mToken is null when the no-argument constructor is used. A null or empty token means no
     * token header is sent.
     */
    private String mToken;


    HttpRequest() {

    }

    HttpRequest(String token) {
        this.mToken = token;
    }

    /**
     * Each call gets a new builder, so headers never carry over between requests. versao carries
     * the app's build version code.
     */
    private Request.Builder gerRequestBuilder() {
        return new Request.Builder()
                .addHeader("origem", "android")
                .addHeader("versao", String.valueOf(BuildConfig.VERSION_CODE));
    }

    public T get(String url)
            throws IOException, JSONException, HTTPException {
        Request.Builder builder = gerRequestBuilder().url(url).get();
        return performRequest(builder);
    }

    public T post(String url, JSONObject json)
            throws IOException, JSONException, HTTPException {

        prettyPrintJSON(json.toString());

        // Both post and put have a JSONObject and a String form. The String form sends its text as
        // given, without checking that it is valid JSON.
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request.Builder builder = gerRequestBuilder().url(url).post(body);
        return performRequest(builder);
    }

    public T post(String url, String json)
            throws IOException, JSONException, HTTPException {

        prettyPrintJSON(json);

        RequestBody body = RequestBody.create(JSON, json);
        Request.Builder builder = gerRequestBuilder().url(url).post(body);
        return performRequest(builder);
    }

    public T put(String url, JSONObject json)
            throws IOException, JSONException, HTTPException {

        prettyPrintJSON(json.toString());

        RequestBody body = RequestBody.create(JSON, json.toString());
        Request.Builder builder = gerRequestBuilder().url(url).put(body);
        return performRequest(builder);
    }

    public T put(String url, String json)
            throws IOException, JSONException, HTTPException {

        prettyPrintJSON(json);

        RequestBody body = RequestBody.create(JSON, json);
        Request.Builder builder = gerRequestBuilder().url(url).put(body);
        return performRequest(builder);
    }

    public T delete(String url) throws IOException, JSONException, HTTPException {
        Request.Builder builder = gerRequestBuilder().url(url).delete();
        return performRequest(builder);
    }

    private void applyHeaders(Request.Builder builder) {
        // TextUtils.isEmpty treats null and "" alike, so anonymous requests go out without this
        // header.
        if (!TextUtils.isEmpty(mToken)) {
            String headerName = "token";
            // The whole value, including the "Authorization: Bearer " prefix, goes into a header
            // named token; no standard Authorization header is set.
            String headerValue = "Authorization: Bearer " + mToken;

            builder.addHeader(headerName, headerValue);
        }
    }

    private T performRequest(Request.Builder builder)
            throws IOException, JSONException, HTTPException {

        // The token is added after the method-specific builder steps, so every verb gets the same
        // handling.
        applyHeaders(builder);
        Request request = builder.build();
        Call call = NetClient.getInstance().getClient().newCall(request);
        // execute blocks until the response arrives; network failures surface here as IOException.
        Response response = call.execute();
        try {
            checkHTTPStatusCode(response);
        } catch (HTTPException e) {
            // On an error status the body will not be read, so the response is closed here. On
            // success the subclass reads the body, and OkHttp's string() closes it.
            response.close();
            throw e;
        }
        return serializeResponse(response);
    }

    private void checkHTTPStatusCode(Response response) throws HTTPException {

        int statusCode = response.code();

        // Only 200–299 pass. A 204 is handed to serializeResponse, while 404 or 500 become
        // HTTPException carrying that code.
        if (statusCode < 200 || statusCode > 299) {
            String msg = "O serviço retornou um erro. Status code :" + response.code();
            String body = "";

            try {
                // peekBody copies the whole body, up to Long.MAX_VALUE bytes, without consuming
                // it. If reading fails, only the body text is lost and it stays empty.
                body = response.peekBody(Long.MAX_VALUE).string();
            } catch (Exception e) {
                Log.d(LOG_TAG, String.valueOf(e.getMessage()));
            }

            throw new HTTPException(msg, statusCode, body);
        }
    }

    private void prettyPrintJSON(String jsonString) {
    }

    /**
     * Called only after the status check passes; each subclass decides how the body becomes T.
     */
    abstract T serializeResponse(Response response) throws IOException, JSONException;
}
