/*
 * Searches hotel availability for a date range and builds one display-ready list from the server's
 * grouped result. queryForEntries picks a token, builds a URL from the search criteria, GETs it as
 * a JSON object and maps it into HotelSearchResponse. It then joins the available, next-available,
 * unavailable and queued groups into the response's unified list. Separator cards go between
 * groups, and a partner-hotels card goes last when the server asks for that button.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.HotelSearchResponse;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HotelAvailabilitySearchRequest {

    private static final String LOG_TAG = HotelAvailabilitySearchRequest.class.getCanonicalName();

    /**
     * Most optional criteria are nullable Integers or flags that buildUrl leaves out when null or
     * false. The search text, all_rooms and online_sale are always sent.
     */
    public static HotelSearchResponse queryForEntries(Context context, String start_date, String end_date, String searchHotelName,
                                                      Integer guests, Integer childGuests, boolean padraoClässle,
                                                      List<Integer> childGuestsAges, Integer id,
                                                      Integer destinationId, boolean retornoPesquisaReduzido,
                                                      Integer largura, Integer altura, boolean online_sale,
                                                      boolean class_has_vacancy, boolean load_partner_hotels)
            throws Exception {
        try {
            String token = Utility.getUserToken(context);
            // Searches work without login: when no user token is stored, the token from
            // getNotLoggedInToken is used instead.
            if (token == null) {
                token = Utility.getNotLoggedInToken();
            }
            JsonRequest request = new JsonRequest(token);
            String url = buildUrl(start_date, end_date, searchHotelName, guests, childGuests, padraoClässle, childGuestsAges, id, destinationId, retornoPesquisaReduzido, largura, altura, online_sale, class_has_vacancy, load_partner_hotels);
            JSONObject json = request.get(url);

            HotelSearchResponse response = new HotelSearchResponse();
            // buildFromJson returns the object to use; the instance created just above only serves
            // to call it.
            response = response.buildFromJson(json);

            // Merge all groups into one list, with separator cards between the groups
            if (response.getAvailable_hotels().size() > 0) {
                response.getHotelsUnifiedList().addAll(response.getAvailable_hotels());
            }
            if (response.getNext_available_hotels().size() > 0) {
                // Each separator comes from a fresh HotelSearchResponse. The next-available block
                // gets its header card only when it has entries.
                response.getHotelsUnifiedList().add(new HotelSearchResponse().getNextAvailableSuggestionHotelCard());
                response.getHotelsUnifiedList().addAll(response.getNext_available_hotels());
            }

            // Unavailable and queued hotels share one separator. With 2 unavailable and 3 queued,
            // the list gets one separator card, then those 2, then the 3.
            if (response.getUnavailable_hotels().size() > 0 || response.getQueue_hotels().size() > 0) {
                response.getHotelsUnifiedList().add(new HotelSearchResponse().getUnavailableHotelCard());
                if (response.getUnavailable_hotels().size() > 0) {
                    response.getHotelsUnifiedList().addAll(response.getUnavailable_hotels());
                }

                if (response.getQueue_hotels().size() > 0) {
                    response.getHotelsUnifiedList().addAll(response.getQueue_hotels());
                }
            }

            // The partner-hotels card goes after every group, and only when the server's flag is
            // set.
            if (response.isDisplay_partner_hotels_button()) {
                response.getHotelsUnifiedList().add(new HotelSearchResponse().getLoadPartnerHotels());
            }

            return response;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * start_date and end_date fill path placeholders; all other criteria become query parameters.
     * The widthAspectRatio and heightAspectRatio values here are the caller's largura and altura.
     */
    private static String buildUrl(String start_date, String end_date, String searchHotelName, Integer guests, Integer childGuests, boolean padraoClässle, List<Integer> childGuestsAges, Integer id, Integer destinationId, boolean retornoPesquisaReduzido, Integer widthAspectRatio, Integer heightAspectRatio, boolean onlineSale, boolean classHasVacancy, boolean loadPartnerHotels) {
        String path = Utility.getServiceLocation(ServiceLocation.GET_HOTELS_VACANCIES);
        Map<String, String> variables = new HashMap<>();
        variables.put(":start_date", start_date);
        variables.put(":end_date", end_date);
        path = NetUtils.setPathParams(path, variables);

        Uri.Builder uriBuilder = Uri.parse(path).buildUpon()
                .appendQueryParameter("search", searchHotelName)
                .appendQueryParameter("all_rooms", String.valueOf(padraoClässle));

        if (guests != null) {
            uriBuilder.appendQueryParameter("guests", guests.toString());
        }
        if (childGuests != null) {
            uriBuilder.appendQueryParameter("child_guests", childGuests.toString());
        }

        // Each age becomes its own repeated child_guests_ages[] parameter, in list order. Ages [4,
        // 9] give two entries, 4 then 9, with the brackets percent-encoded by Uri.Builder. A null
        // or empty list adds nothing.
        if (childGuestsAges != null && childGuestsAges.size() > 0) {
            for (Integer age : childGuestsAges) {
                uriBuilder.appendQueryParameter("child_guests_ages[]", age.toString());
            }
        }

        if (id != null) {
            uriBuilder.appendQueryParameter("id", id.toString());
        }
        if (destinationId != null) {
            uriBuilder.appendQueryParameter("destination_id", destinationId.toString());
        }

        // retorno_pesquisa_reduzido, class_has_vacancy and load_partner_hotels are only ever sent
        // as true; false is expressed by leaving them out.
        if (retornoPesquisaReduzido) {
            uriBuilder.appendQueryParameter("retorno_pesquisa_reduzido", String.valueOf(true));
        }

        // Width and height are checked separately, so one may be sent without the other.
        if (widthAspectRatio != null) {
            uriBuilder.appendQueryParameter("width_aspect_ratio", String.valueOf(widthAspectRatio));
        }
        if (heightAspectRatio != null) {
            uriBuilder.appendQueryParameter("height_aspect_ratio", String.valueOf(heightAspectRatio));
        }

        if (classHasVacancy) {
            uriBuilder.appendQueryParameter("class_has_vacancy", String.valueOf(classHasVacancy));
        }

        // Unlike the other flags, online_sale is always present, with false written out
        // explicitly.
        uriBuilder.appendQueryParameter("online_sale", String.valueOf(onlineSale));

        if (loadPartnerHotels) {
            uriBuilder.appendQueryParameter("load_partner_hotels", String.valueOf(loadPartnerHotels));
        }

        return uriBuilder.build().toString();
    }
}
