/*
 * Retrieves the list of person document types. It authenticates with the stored user token, GETs
 * the GET_PERSON_DOCUMENT_TYPES location as a JSON array, and maps the array through
 * PersonDocumentType.buildListFromJson. Errors are logged and rethrown to the caller.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.PersonDocumentType;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GetPersonDocumentTypesRequest {

    private static final String LOG_TAG = GetPersonDocumentTypesRequest.class.getCanonicalName();

    public static List<PersonDocumentType> queryForEntries(Context context)
            throws Exception {
        try {
            String token = Utility.getUserToken(context);
            JsonArrayRequest request = new JsonArrayRequest(token);
            String url = buildUrl();
            JSONArray response = request.get(url);
            // The instance exists only to call buildListFromJson, which returns a new list.
            PersonDocumentType personDocumentType = new PersonDocumentType();
            return personDocumentType.buildListFromJson(response);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    private static String buildUrl() {
        String path = Utility.getServiceLocation(ServiceLocation.GET_PERSON_DOCUMENT_TYPES);
        // The map stays empty, so setPathParams is given no values to substitute and the URL
        // carries nothing user-specific.
        Map<String, String> variables = new HashMap<>();
        path = NetUtils.setPathParams(path, variables);
        Uri uri = Uri.parse(path).buildUpon()
                .build();

        return uri.toString();
    }
}
