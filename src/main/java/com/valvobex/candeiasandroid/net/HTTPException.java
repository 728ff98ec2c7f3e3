package com.valvobex.candeiasandroid.net;

/**
 * Thrown for a response outside 200 to 299; it carries the status code and the response body.
 */
public class HTTPException extends Exception {

    private final int mStatusCode;
    private final String mData;

    public HTTPException(String message, int statusCode, String data) {
        super(message);
        this.mStatusCode = statusCode;
        this.mData = data;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getData() {
        return mData;
    }
}
