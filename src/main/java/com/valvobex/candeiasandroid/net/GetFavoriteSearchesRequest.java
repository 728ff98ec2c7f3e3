/*
 * Loads the signed-in user's favourite searches: the user ID stored for the context fills the
 * ":usuario_id" slot of the service location, and the JSON array reply becomes FavoriteSearch
 * objects. HTTP failures propagate unlogged, while other failures are logged first.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.FavoriteSearch;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GetFavoriteSearchesRequest {
    private static final String LOG_TAG = GetFavoriteSearchesRequest.class.getCanonicalName();

    public static List<FavoriteSearch> queryForEntries(Context context) throws Exception {
        List<FavoriteSearch> list = null;
        try {
            String token = Utility.getUserToken(context);
            JsonArrayRequest jsonRequest = new JsonArrayRequest(token);

            // The user whose searches are fetched is always the one Utility.getUserID reports, not
            // one chosen by the caller.
            Integer usuarioID = Utility.getUserID(context);

            String url = buildUrl(usuarioID);
            JSONArray result = jsonRequest.get(url);
            list = new FavoriteSearch().buildListFromJson(result);
        } catch(HTTPException e) {
            throw e;
        } catch(Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }

        return list;
    }

    private static String buildUrl(Integer usuarioID) {
        Uri.Builder builder = null;
        String serviceLocationTemplate = Utility.getServiceLocation(ServiceLocation.GET_LOGIN_CREDENTIALS_FAVORITE_SEARCHES);

        Map<String, String> params = new HashMap<String, String>();
        // A null user ID is sent as the string "null".
        params.put(":usuario_id", String.valueOf(usuarioID));

        serviceLocationTemplate = NetUtils.setPathParams(serviceLocationTemplate, params);
        builder = Uri.parse(serviceLocationTemplate).buildUpon();

        return builder.build().toString();
    }

}
