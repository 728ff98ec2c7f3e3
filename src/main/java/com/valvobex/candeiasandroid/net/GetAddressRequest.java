/*
 * Looks up an address by postal code with an authenticated GET that returns a JSON array.
 * AddressConsult.buildListFromJson parses the array, and only the first entry is returned.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.AddressConsult;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.List;

import org.json.JSONArray;

public class GetAddressRequest {
    /** Debug tag for the logging methods. **/
    @SuppressWarnings("unused")
    private static final String LOG_TAG = GetAddressRequest.class.getCanonicalName();

    public static AddressConsult queryForEntries(Context context, String postalCode)
            throws Exception {

        try {
            JSONArray jsonArray = new JsonArrayRequest(Utility.getUserToken(context))
                    .get(buildUrl(postalCode));

            List<AddressConsult> addressConsults = new AddressConsult().buildListFromJson(jsonArray);
            // An empty array means no match, which the caller receives as null rather than as an
            // exception; any entries after the first are ignored.
            if (addressConsults.size() == 0) {
                return null;
            } else {
                return addressConsults.get(0);
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());

            throw e;
        }
    }

    private static String buildUrl(String postalCode) {
        final String serviceLocationUrl = Utility.getServiceLocation(ServiceLocation.GET_ADDRESSES);
        return Uri.parse(serviceLocationUrl).buildUpon()
                .appendQueryParameter("limit", "1")
                .appendQueryParameter("postal_code", postalCode)
                .build().toString();
    }
}
