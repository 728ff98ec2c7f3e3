/*
 * Fetches a hotel's room classes and vacancies for a date range. queryForEntries picks a token,
 * buildUrl fills the path placeholders and adds query parameters, and the JSON reply becomes a
 * Hotel. The user token is used when present, otherwise the not-logged-in token, so the search
 * also runs for anonymous users. Any exception is logged and rethrown.
 */
package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.Hotel;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ClassAvailabilitySearchRequest {

    private static final String LOG_TAG = ClassAvailabilitySearchRequest.class.getCanonicalName();

    /**
     * The dates go into the path exactly as given, so they must already be in the form the
     * endpoint expects. The optional Integer, String and List arguments may be null to leave their
     * parameters out.
     */
    public static Hotel queryForEntries(Context context, String startDate, String endDate, Integer hotelId, boolean allRooms,
                                        Integer guests, Integer childrenGuests, List<Integer> childrenGuestAges, String searchToken,
                                        Integer widthAspectRatioSize, Integer heightAspectRatioSize,
                                        boolean classHasVacancy, String classID, boolean exactPeriod, boolean checkNextAvailability, Integer checkNextAvaibilityTimeInMonths) throws Exception {
        try {

            String tokenUser = Utility.getUserToken(context);
            if (tokenUser == null) {
                // fall back to the token used when no user is logged in
                tokenUser = Utility.getNotLoggedInToken();
            }


            String token = tokenUser;
            JsonRequest request = new JsonRequest(token);
            String endpoint = ClassAvailabilitySearchRequest.buildUrl(startDate, endDate, hotelId, allRooms, guests, childrenGuests, childrenGuestAges, searchToken, widthAspectRatioSize, heightAspectRatioSize, classHasVacancy, classID, exactPeriod, checkNextAvailability, checkNextAvaibilityTimeInMonths);
            JSONObject response = request.get(endpoint);
            return new Hotel().buildFromJson(response);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    private static String buildUrl(String startDate, String endDate, Integer hotelId, boolean allRooms, Integer guests,
                                   Integer childrenGuests, List<Integer> childrenGuestAges, String searchToken,
                                   Integer widthAspectRatioSize, Integer heightAspectRatioSize,
                                   boolean classHasVacancy, String classID, boolean exactPeriod, boolean checkNextAvailability, Integer checkNextAvailabilityTimeInMonths) {
        String serviceLocationTemp;
        serviceLocationTemp = Utility.getServiceLocation(ServiceLocation.GET_HOTELS_CLASSES_VACANCIES);

        // Fills :start_date, :end_date and :hotel_id; String.valueOf turns a null hotelId into the
        // text "null".
        Map<String, String> pathParameters = new HashMap<>();
        pathParameters.put(":start_date", startDate);
        pathParameters.put(":end_date", endDate);
        pathParameters.put(":hotel_id", String.valueOf(hotelId));
        String serviceLocation = NetUtils.setPathParams(serviceLocationTemp, pathParameters);

        Uri.Builder uriBuilder = Uri.parse(serviceLocation).buildUpon();
        // These two flags are always sent as "true" or "false". class_has_vacancy and exact_period
        // below appear only when true.
        uriBuilder.appendQueryParameter("all_rooms", String.valueOf(allRooms));
        uriBuilder.appendQueryParameter("check_next_availability", String.valueOf(checkNextAvailability));
        if (guests != null) {
            uriBuilder.appendQueryParameter("guests", guests.toString());
        }
        if (childrenGuests != null) {
            uriBuilder.appendQueryParameter("child_guests", childrenGuests.toString());
        }

        // Each age adds its own child_guests_ages[] parameter, so ages [4, 9] produce two entries
        // in that order; an empty or null list adds none.
        if (childrenGuestAges != null && childrenGuestAges.size() > 0) {
            for (Integer child : childrenGuestAges) {
                uriBuilder.appendQueryParameter("child_guests_ages[]", child.toString());
            }
        }

        if (widthAspectRatioSize != null) {
            uriBuilder.appendQueryParameter("width_aspect_ratio", String.valueOf(widthAspectRatioSize));
        }
        if (heightAspectRatioSize != null) {
            uriBuilder.appendQueryParameter("height_aspect_ratio", String.valueOf(heightAspectRatioSize));
        }

        if (searchToken != null) {
            uriBuilder.appendQueryParameter("search_token", searchToken);
        }
        // When false, nothing is added, so the request never carries class_has_vacancy=false.
        if (classHasVacancy) {
            uriBuilder.appendQueryParameter("class_has_vacancy", String.valueOf(true));
        }
        if (classID != null) {
            uriBuilder.appendQueryParameter("class_id", classID);
        }
        if (exactPeriod) {
            uriBuilder.appendQueryParameter("exact_period", String.valueOf(exactPeriod));
        }
        if (checkNextAvailabilityTimeInMonths != null) {
            uriBuilder.appendQueryParameter("children_guests", String.valueOf(checkNextAvailabilityTimeInMonths));
        }
        // Example: allRooms false, checkNextAvailability false, guests 2, one child aged 5 and
        // nothing else set gives
        // ?all_rooms=false&check_next_availability=false&guests=2&child_guests=1 followed by the
        // encoded child_guests_ages[]=5.
        return uriBuilder.build().toString();
    }
}
