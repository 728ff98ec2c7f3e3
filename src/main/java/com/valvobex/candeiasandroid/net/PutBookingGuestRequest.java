package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.GuestPayload;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.gson.Gson;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * Atualiza um hóspede de uma reserva
 */
public class PutBookingGuestRequest {

    private static final String LOG_TAG = PutBookingGuestRequest.class.getCanonicalName();

    /**
     * Envia os dados do hóspede para a API
     */
    public static void queryForEntries(Context context, BigInteger bookingId, Integer guestTrueId, GuestPayload payloadObj) throws Exception {

        try {

            // recupera e define o token do usuário
            String userToken = Utility.getUserToken(context);
            JsonRequest request = new JsonRequest(userToken);

            // define a url com os ids da reserva e do hóspede
            String url = buildUrl(bookingId, guestTrueId);

            // serializa os dados do hóspede para o corpo da requisição
            Gson gson = new Gson();
            // A null payloadObj serializes to the JSON text "null", not an empty object.
            String payload = gson.toJson(payloadObj);

            // The body is sent as a pre-serialized string rather than a JSONObject.
            request.put(url, payload);

        } catch (Exception e) {

            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Define a url
     */
    private static String buildUrl(BigInteger bookingId, Integer guestTrueId) {
        String baseUrl = Utility.getServiceLocation(ServiceLocation.PUT_BOOKING_GUEST);

        Map<String, String> params = new HashMap<>();
        // Both placeholders must be present in the service path for the ids to be inserted.
        params.put(":guest_id", String.valueOf(guestTrueId));
        params.put(":booking_id", String.valueOf(bookingId));

        Uri url = Uri.parse(NetUtils.setPathParams(baseUrl, params));

        Uri.Builder uriBuilder = url.buildUpon();

        return uriBuilder.build().toString();
    }
}
