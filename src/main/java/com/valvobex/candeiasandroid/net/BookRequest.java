/*
 * Creates a booking. Gson serializes the payload into a JSONObject, and stored UTM data is
 * attached under "utm" while its saved date has not passed. The result is POSTed with the user
 * token, and the id in the reply is used to fetch the full booking through GetBookingRequest.
 * HTTPException propagates; any other failure is logged and yields null.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.PostBookingPayload;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.gson.Gson;

import java.util.Date;

import org.json.JSONObject;

public class BookRequest {

    private static final String LOG_TAG = BookRequest.class.getCanonicalName();

    public static Booking queryForEntries(Context context, String contractType, PostBookingPayload payload) throws HTTPException {
        try {
            String token = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(token);
            String endpoint = BookRequest.buildUrl(contractType);
            Gson gson = new Gson();
            String payloadJson = gson.toJson(payload);
            JSONObject jsonObject = new JSONObject(payloadJson);
            // Both stored values must be present, and the stored date is then treated as an
            // expiry.
            if (SharedPreferencesUtil.getUtmInfos(context) != null && SharedPreferencesUtil.getUtmDate(context) != null) {
                try {
                    Date dateNow = new Date();
                    Date utmDate = DateUtils.stringDateToDate(SharedPreferencesUtil.getUtmDate(context), "yyyy-MM-dd HH:mm:ss");
                    // A stored date equal to or later than now counts as still valid: one saved
                    // two hours ahead is sent, one saved a second ago is discarded.
                    if (utmDate.equals(dateNow) || utmDate.after(dateNow)) {
                        JSONObject jsonObjectUtm = new JSONObject(SharedPreferencesUtil.getUtmInfos(context));
                        JSONObject jsonObj = new JSONObject();
                        // Copies each key of the stored UTM object into a fresh object and sets it
                        // as "utm" on the payload, replacing any utm the payload already held.
                        for (int i = 0; i < jsonObjectUtm.names().length(); i++) {
                            jsonObj.put(String.valueOf(jsonObjectUtm.names().get(i)), jsonObjectUtm.get(String.valueOf(jsonObjectUtm.names().get(i))));
                            jsonObject.put("utm", jsonObj);
                        }
                    } else {
                        // Expired UTM data is cleared from preferences, so later bookings skip
                        // this check's body.
                        SharedPreferencesUtil.setUtmInfos(context, null);
                        SharedPreferencesUtil.setUtmDate(context, null);
                    }
                } catch (Exception e) {
                    // Any failure while reading UTM data is only logged, so the booking is still
                    // posted without it.
                    Log.e(LOG_TAG, e.getMessage());
                }
            }

            JSONObject response = request.post(endpoint, jsonObject.toString());

            Booking bookingToRequest = new Booking().buildFromJson(response);

            return GetBookingRequest.queryForEntries(context, bookingToRequest.getId());
        } catch (HTTPException e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            return null;
        }
    }

    private static String buildUrl(String contractType) {
        String serviceLocation = Utility.getServiceLocation(ServiceLocation.POST_BOOKING);
        Uri.Builder uriBuilder = Uri.parse(serviceLocation).buildUpon();
        uriBuilder.appendQueryParameter("contract_type", contractType);
        return uriBuilder.build().toString();
    }
}
