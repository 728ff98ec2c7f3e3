/*
 * Downloads the raw bytes of a QR code image that the server renders for a bar code id and a text.
 * Unlike the other requests here it never throws: any failure is logged and null is returned, so
 * callers must treat null as "no image".
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.util.Utility;

public class GetQRCodeRequest {

    private static final String LOG_TAG = GetQRCodeRequest.class.getCanonicalName();

    public static byte[] queryForEntries(Context context, String barCode, String text) {

        byte[] response;

        try {
            String token = Utility.getUserToken(context);
            ResponseRequest request = new ResponseRequest(token);
            response = request.get(buildURL(barCode, text));
            return response;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Both arguments are sent as the bcid and text query parameters, encoded by Uri.Builder, so
     * spaces or ampersands in text do not break the URL.
     */
    private static String buildURL(String bc_id, String text) {
        String path = Utility.getServiceLocation(ServiceLocation.GET_QR_CODE_REQUEST);
        Uri uri = Uri.parse(path).buildUpon()
                .appendQueryParameter("bcid", bc_id)
                .appendQueryParameter("text", text)
                .build();

        return uri.toString();
    }

}
