/*
 * Loads the available document types with an authorized GET to the GET_DOCUMENT_TYPES location and
 * parses the JSON array reply into DocumentType objects. The private buildUrl resolves the
 * location, and the public method calls it, runs the request and parses the result; errors are
 * logged and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.DocumentType;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GetDocumentTypesRequest {
    private static final String LOG_TAG = GetDocumentTypesRequest.class.getCanonicalName();

    public static List<DocumentType> queryForEntries(Context context) throws Exception {
        List<DocumentType> documentTypeList = null;
        try {
            String token = Utility.getUserToken(context);
            JsonArrayRequest jsonRequest = new JsonArrayRequest(token);

            String url = buildUrl();
            JSONArray result = jsonRequest.get(url);
            // A new DocumentType instance is created only so that buildListFromJson can be called
            // on it.
            DocumentType documentType = new DocumentType();
            documentTypeList = documentType.buildListFromJson(result);
        } catch(Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }

        return documentTypeList;
    }

    private static String buildUrl() {
        Uri.Builder builder = null;
        String serviceLocationTemplate = Utility.getServiceLocation(ServiceLocation.GET_DOCUMENT_TYPES);

        // The map stays empty, so setPathParams receives no placeholder keys for this template.
        Map<String, String> params = new HashMap<String, String>();

        serviceLocationTemplate = NetUtils.setPathParams(serviceLocationTemplate, params);
        builder = Uri.parse(serviceLocationTemplate).buildUpon();

        return builder.build().toString();
    }
}
