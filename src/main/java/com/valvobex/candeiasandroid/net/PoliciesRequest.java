/*
 * Fetches booking policies for one hotel room class over a date range. buildUrl fills four path
 * placeholders (hotel, class, start and end date). It always appends the room, price and
 * guest-count query parameters, and adds search_token and booking_id only when they are non-null.
 * queryForEntries picks the token, sends a GET through JsonRequest and parses the JSON object into
 * a Policie. Failures are logged and rethrown to the caller.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Policie;
import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network interface connection to remote server
 * to request booking policies.
 */
public class PoliciesRequest {

    private static final String LOG_TAG = PoliciesRequest.class.getCanonicalName();

    /**
     * Perform HTTP transaction to remote backed API server
     * calling for booking policies.
     *
     * @param context a Context object
     * @return the policies
     * @throws HTTPException
     * @throws IOException
     * @throws JSONException
     */
    public static Policie queryForEntries(Context context,
                                          Integer hotelId,
                                          String classId,
                                          String startDate,
                                          String endDate,
                                          Integer guests,
                                          Integer childGuests,
                                          String searchTokenFromRates,
                                          boolean quoteGlobalRates,
                                          boolean quoteAllRatePlans,
                                          String customToken,
                                          BigInteger bookingId)
            throws HTTPException, IOException, JSONException {
        Policie result = null;
        try {
            // The stored user token is only the default; a non-null customToken replaces it for
            // this single call.
            String token = Utility.getUserToken(context);
            if (customToken != null) {
                token = customToken;
            } // If we have a token passed in parameters, we use that
            // The parameter order here must match buildUrl's signature, since several neighbouring
            // arguments share the same type and a swap would still compile.
            JSONObject rawResult = new JsonRequest(token).get(buildUrl(hotelId,
                    classId,
                    startDate,
                    endDate,
                    guests,
                    childGuests,
                    searchTokenFromRates,
                    quoteGlobalRates,
                    quoteAllRatePlans,
                    bookingId));
            result = new Policie().buildFromJson(rawResult);
        } catch (Exception e) {
            // String.valueOf makes a null exception message log as "null" instead of passing null
            // to Log.d.
            Log.d(LOG_TAG, String.valueOf(e.getMessage()));
            throw e;
        }
        return result;
    }

    // Builds the URL used to call the Policies service
    private static String buildUrl(Integer hotel_id,
                                   String class_id,
                                   String start_date,
                                   String end_date,
                                   Integer guests,
                                   Integer child_guests,
                                   String search_token,
                                   boolean quoteGlobalRates,
                                   boolean quoteAllRatePlans,
                                   BigInteger bookingId) {
        String requestUrl = Utility.getServiceLocation(ServiceLocation.GET_BOOKING_POLICIES);
        Map<String, String> params = new HashMap<>();
        // A null hotel_id becomes the literal segment "null".
        params.put(":hotel_id", String.valueOf(hotel_id));
        try {
            // URLEncoder form-encodes, so spaces become '+'; the replace turns them into %20 for
            // use in a path. For example, "Suite Luxo" becomes "Suite%20Luxo". A real '+' in the
            // input is already encoded as %2B, so the replace does not touch it.
            params.put(":class_id", URLEncoder.encode(String.valueOf(class_id), "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            Log.d(LOG_TAG, String.valueOf(e.getMessage()));
        }
        // Unlike the class id, the dates are placed into the path without any encoding.
        params.put(":start_date", start_date);
        params.put(":end_date", end_date);

        // A null guests or child_guests value is sent as the text "null", since String.valueOf is
        // applied without a check.
        Uri.Builder uriBuilder = Uri.parse(NetUtils.setPathParams(requestUrl, params))
                .buildUpon()
                .appendQueryParameter("all_rooms", String.valueOf(quoteGlobalRates))
                .appendQueryParameter("all_prices", String.valueOf(quoteAllRatePlans))
                .appendQueryParameter("guests", String.valueOf(guests))
                .appendQueryParameter("child_guests", String.valueOf(child_guests));
        // This parameter is left out entirely when there is no token, rather than being sent as
        // "null".
        if (search_token != null) {
            uriBuilder.appendQueryParameter("search_token", search_token);
        }
        if (bookingId != null) {
            // A BigInteger prints as plain decimal digits, so large ids keep every digit.
            uriBuilder.appendQueryParameter("booking_id", String.valueOf(bookingId));
        }
        return uriBuilder.build().toString();
    }
}
