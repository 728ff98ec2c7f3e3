/*
 * Fetches two kinds of data for the signed-in user: the hotel destinations for an Integer id, and
 * a single Booking for a BigInteger id. Each public method first reads the user token and then
 * builds its URL with the matching private buildUrl overload. It then performs a GET through a
 * token-carrying request object and hands the JSON reply to a fresh model instance for parsing.
 * Any failure is logged at debug level and rethrown unchanged, so callers receive the original
 * exception.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.HotelDestination;
import com.valvobex.candeiasandroid.util.Utility;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDestinationsHotelsRequest {
    private static final String LOG_TAG = GetDestinationsHotelsRequest.class.getCanonicalName();

    /**
     * Expects a JSON array in reply, which is why it uses JsonArrayRequest. The returned list is
     * whatever HotelDestination.buildListFromJson builds from that array.
     */
    public static List<HotelDestination> queryForEntries(Context context, Integer id) throws Exception {
        List<HotelDestination> list = null;
        try {
            String token = Utility.getUserToken(context);
            String url = buildUrl(id);
            JsonArrayRequest jsonRequest = new JsonArrayRequest(token);
            JSONArray result = jsonRequest.get(url);
            list = new HotelDestination().buildListFromJson(result);
        } catch(Exception e) {
            // String.valueOf turns a null exception message into the text "null" before it is
            // logged.
            Log.d(LOG_TAG, String.valueOf(e.getMessage()));
            throw e;
        }

        return list;
    }

    /**
     * Hands the GET_DESTINATIONS_HOTELS template to NetUtils.setPathParams with the id under the
     * ":id" key. A null id is sent as the string "null".
     */
    private static String buildUrl(Integer id) {
        Uri.Builder builder = null;
        String serviceLocationTemplate = Utility.getServiceLocation(ServiceLocation.GET_DESTINATIONS_HOTELS);

        Map<String, String> params = new HashMap<String, String>();
        params.put(":id", String.valueOf(id));

        serviceLocationTemplate = NetUtils.setPathParams(serviceLocationTemplate, params);
        builder = Uri.parse(serviceLocationTemplate).buildUpon();

        return builder.build().toString();
    }

    /**
     * Expects a single JSON object in reply, which is why it uses JsonRequest instead of the array
     * variant.
     */
    public static Booking queryForEntries(Context context, BigInteger id, boolean retornoPesquisaReduzido, Integer width_aspect_ratio, Integer height_aspect_ratio) throws Exception {
        Booking booking;
        try {
            String token = Utility.getUserToken(context);
            String url = buildUrl(id, retornoPesquisaReduzido, width_aspect_ratio, height_aspect_ratio);
            JsonRequest jsonRequest = new JsonRequest(token);
            JSONObject result = jsonRequest.get(url);
            booking = new Booking().buildFromJson(result);
        } catch(Exception e) {
            Log.d(LOG_TAG, String.valueOf(e.getMessage()));
            throw e;
        }

        return booking;
    }

    private static String buildUrl(BigInteger id, boolean retornoPesquisaReduzido, Integer width_aspect_ratio, Integer height_aspect_ratio) {
        Uri.Builder builder = null;
        String serviceLocationTemplate = Utility.getServiceLocation(ServiceLocation.GET_BOOKING);

        Map<String, String> params = new HashMap<String, String>();
        params.put(":id", String.valueOf(id));

        serviceLocationTemplate = NetUtils.setPathParams(serviceLocationTemplate, params);
        builder = Uri.parse(serviceLocationTemplate).buildUpon();

        // Parameters are appended in this order. With width 16, height 9 and false, the URL ends
        // in ?width_aspect_ratio=16&height_aspect_ratio=9&retorno_pesquisa_reduzido=false. A null
        // size is sent as "null".
        builder.appendQueryParameter("width_aspect_ratio", String.valueOf(width_aspect_ratio));
        builder.appendQueryParameter("height_aspect_ratio", String.valueOf(height_aspect_ratio));
        builder.appendQueryParameter("retorno_pesquisa_reduzido", String.valueOf(retornoPesquisaReduzido));


        return builder.build().toString();
    }

}
