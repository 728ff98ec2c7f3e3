/*
 * Lists the booking requests of a given user, optionally limited to a date window. buildUrl puts
 * the user id into the ":user_id" placeholder and appends data_inicial and data_final only for
 * dates that are not null. The GET result is parsed into SolicitacaoReserva objects. Failures are
 * logged and rethrown, and precise rethrow keeps the declared exception list valid.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.SolicitacaoReserva;
import com.valvobex.candeiasandroid.util.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GetRequestsBookings {

    private static final String LOG_TAG = GetRequestsBookings.class.getCanonicalName();

    /**
     * userId is taken as given rather than read from the stored session, so any user's id can be
     * passed. A null id becomes the text "null" in the path.
     */
    public static List<SolicitacaoReserva> queryForEntries(Context context, Integer userId, String startDate, String endDate)
            throws HTTPException, IOException, JSONException {
        try {
            String token = Utility.getUserToken(context);
            JsonArrayRequest request = new JsonArrayRequest(token);
            String url = buildUrl(userId, startDate, endDate);
            JSONArray jsonArray = request.get(url);
            SolicitacaoReserva solicitacaoReserva = new SolicitacaoReserva();
            return solicitacaoReserva.buildListFromJson(jsonArray);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    private static String buildUrl(Integer userId, String startDate, String endDate) {
        String path = Utility.getServiceLocation(ServiceLocation.GET_REQUESTS_BOOKINGS);
        Map<String, String> variables = new HashMap<>();
        variables.put(":user_id", String.valueOf(userId));
        path = NetUtils.setPathParams(path, variables);
        Uri.Builder uriBuilder = Uri.parse(path).buildUpon();

        // The two bounds are independent. Passing only startDate sends a single data_inicial and
        // leaves the window open at the end, and passing neither sends no date filter.
        if (startDate != null) {
            // The date strings are sent unchanged, so the caller must supply them in the format
            // the server expects.
            uriBuilder.appendQueryParameter("data_inicial", String.valueOf(startDate));
        }

        if (endDate != null) {
            uriBuilder.appendQueryParameter("data_final", String.valueOf(endDate));
        }

        Uri uri = uriBuilder.build();

        return uri.toString();
    }

}
