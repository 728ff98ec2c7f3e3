package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.FavoriteSearch;
import com.valvobex.candeiasandroid.models.FavoriteSearchPayload;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Network interface connection to remote server
 * to post favorite searches.
 */
public class PostFavoriteSearchesRequest {

    private static final String LOG_TAG = PostFavoriteSearchesRequest.class.getCanonicalName();

    /**
     * Perform HTTP transaction to remote backed API server
     * to post a favorite search.
     *
     * @param context a Context object
     * @param filters payload object used as a filter object
     * @throws HTTPException
     * @throws IOException
     * @throws JSONException
     */
    public static FavoriteSearch queryForEntries(Context context,
                                                 FavoriteSearchPayload filters) throws Exception {
        FavoriteSearch result = null;
        try {
            JsonRequest request = new JsonRequest(Utility.getUserToken(context));
            Gson g = new Gson();
            // The filters are serialised with Gson; the saved search is parsed from the response.
            JSONObject rawResult = request.post(buildUrl(), g.toJson(filters));
            result = new FavoriteSearch().buildFromJson(rawResult);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
        return result;
    }

    /**
     * Builds the URL used to call the server for favorite searches.
     *
     * @return  a URL string
     */
    private static String buildUrl() {
        String requestUrl = Utility.getServiceLocation(ServiceLocation.POST_FAVORITE_SEARCHES);
        return Uri.parse(requestUrl)
                .buildUpon().build().toString();
    }

}
