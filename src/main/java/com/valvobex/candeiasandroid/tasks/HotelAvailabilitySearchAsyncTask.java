/*
 * Runs a hotel availability search off the UI thread and then opens either one hotel's screen or a
 * list of hotels. The mode depends on hotelID. When it is null, a destination search runs through
 * HotelAvailabilitySearchRequest. When the response flags a specific-hotel search, or when hotelID
 * was given, a class availability query fetches a single Hotel. Before each request the search
 * parameters are written as Crashlytics custom keys. onPostExecute stores the search values in
 * SearchValuesHolder and puts the result in HotelDataHolder or HotelsDataHolder before it starts
 * the next activity. Errors cancel the task and are reported through ErrorHandler.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.HotelActivity;
import com.valvobex.candeiasandroid.activities.HotelsActivity;
import com.valvobex.candeiasandroid.models.AutocompleteEntry;
import com.valvobex.candeiasandroid.models.Hotel;
import com.valvobex.candeiasandroid.models.HotelSearchResponse;
import com.valvobex.candeiasandroid.models.SearchValues;
import com.valvobex.candeiasandroid.net.ClassAvailabilitySearchRequest;
import com.valvobex.candeiasandroid.net.HotelAvailabilitySearchRequest;
import com.valvobex.candeiasandroid.singletons.HotelDataHolder;
import com.valvobex.candeiasandroid.singletons.HotelsDataHolder;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class HotelAvailabilitySearchAsyncTask extends AsyncTask<Void, Void, Void> {
    private static final String LOG_TAG = HotelAvailabilitySearchAsyncTask.class.getName();
    private final WeakReference<Activity> weakReference;
    private final Date startDate;
    private final Date endDate;
    private final String destinationName;
    private final Integer guests;
    private final Integer childGuests;
    private final boolean allRooms;
    private final List<Integer> childrenAges;
    private final AutocompleteEntry autocompleteEntry;
    private final boolean reducedSearch;
    private final Integer widthAspectRatio;
    private final Integer heightAspectRatio;
    private final String origin;
    private final String token;
    private final Integer hotelID;
    private final boolean onlineSale;
    private final boolean classHasVacancy;
    private final String classID;
    private CustomProgressBar customProgressBar;
    /**
     * Set only by the longer constructor, and passed through to the destination search.
     */
    private boolean loadPartnerHotels = false;
    /**
     * True only when the task is built with the longer constructor. It is copied onto the list
     * response before the list screen opens.
     */
    private boolean smoothScrollList = false;
    private HotelSearchResponse hotelSearchResponse;
    private Hotel specificHotelSearchResponse;

    public HotelAvailabilitySearchAsyncTask(WeakReference<Activity> weakReference,
                                            String origin,
                                            Date startDate,
                                            Date endDate,
                                            String destinationName,
                                            Integer guests, Integer childGuests, boolean allRooms, List<Integer> childrenAges,
                                            AutocompleteEntry autocompleteEntry, boolean reducedSearch,
                                            Integer widthAspectRatio, Integer heightAspectRatio, String token,
                                            Integer hotelID, boolean onlineSale, boolean classHasVacancy, String classID) {
        this.weakReference = weakReference;
        this.startDate = startDate;
        this.endDate = endDate;
        this.destinationName = destinationName;
        this.guests = guests;
        this.childGuests = childGuests;
        this.allRooms = allRooms;
        this.childrenAges = childrenAges;
        this.autocompleteEntry = autocompleteEntry;
        this.reducedSearch = reducedSearch;
        this.widthAspectRatio = widthAspectRatio;
        this.heightAspectRatio = heightAspectRatio;
        this.origin = origin;
        this.token = token;
        this.hotelID = hotelID;
        this.onlineSale = onlineSale;
        this.classHasVacancy = classHasVacancy;
        this.classID = classID;
    }

    /**
     * Same as the first constructor, but it also takes loadPartnerHotels and always turns
     * smoothScrollList on.
     */
    public HotelAvailabilitySearchAsyncTask(WeakReference<Activity> weakReference,
                                            String origin,
                                            Date startDate,
                                            Date endDate,
                                            String destinationName,
                                            Integer guests, Integer childGuests, boolean allRooms, List<Integer> childrenAges,
                                            AutocompleteEntry autocompleteEntry, boolean reducedSearch,
                                            Integer widthAspectRatio, Integer heightAspectRatio, String token,
                                            Integer hotelID, boolean onlineSale, boolean classHasVacancy,
                                            String classID, boolean loadPartnerHotels) {
        this.weakReference = weakReference;
        this.startDate = startDate;
        this.endDate = endDate;
        this.destinationName = destinationName;
        this.guests = guests;
        this.childGuests = childGuests;
        this.allRooms = allRooms;
        this.childrenAges = childrenAges;
        this.autocompleteEntry = autocompleteEntry;
        this.reducedSearch = reducedSearch;
        this.widthAspectRatio = widthAspectRatio;
        this.heightAspectRatio = heightAspectRatio;
        this.origin = origin;
        this.token = token;
        this.hotelID = hotelID;
        this.onlineSale = onlineSale;
        this.classHasVacancy = classHasVacancy;
        this.classID = classID;
        this.loadPartnerHotels = loadPartnerHotels;
        this.smoothScrollList = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Unlike the other tasks, this bar is built with the wait-while-search message.
        customProgressBar = new CustomProgressBar(R.string.wait_while_search, weakReference.get());
        customProgressBar.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Destination search path. autocompleteEntry must be non-null here, because its hotel
            // id and id are both read.
            if (hotelID == null) {
                try {
                    // The key writes sit in their own try block, so a failure while building them
                    // (user id lookup, date formatting) never stops the search itself.
                    FirebaseCrashlytics.getInstance().setCustomKey("1 ", ">>>>>>>> Pesquisa Inicial");
                    FirebaseCrashlytics.getInstance().setCustomKey("1 Usuário ", String.valueOf(Utility.getUserID(weakReference.get())));
                    FirebaseCrashlytics.getInstance().setCustomKey("1 Destino: ", destinationName);
                    FirebaseCrashlytics.getInstance().setCustomKey("1 Data Inicial: ", DateUtils.formatDate(startDate, "dd/MM/yyyy"));
                    FirebaseCrashlytics.getInstance().setCustomKey("1 Data Final: ", DateUtils.formatDate(endDate, "dd/MM/yyyy"));
                    FirebaseCrashlytics.getInstance().setCustomKey("1 Hóspedes", String.valueOf(guests));
                    FirebaseCrashlytics.getInstance().setCustomKey("1 Crianças: ", String.valueOf(childGuests));
                    FirebaseCrashlytics.getInstance().setCustomKey("1 Idades das Crianças: ", String.valueOf(childrenAges));
                } catch (Exception e) {
                    // crash report keys are optional
                }
                // The request takes dates as yyyy-MM-dd, while the crash keys above use
                // dd/MM/yyyy.
                hotelSearchResponse = HotelAvailabilitySearchRequest.queryForEntries(weakReference.get(),
                        DateUtils.formatDate(startDate, "yyyy-MM-dd"), DateUtils.formatDate(endDate, "yyyy-MM-dd"),
                        destinationName, guests, childGuests, allRooms, childrenAges,
                        autocompleteEntry.getHotel_id(), autocompleteEntry.getId(), reducedSearch, widthAspectRatio,
                        heightAspectRatio, onlineSale, classHasVacancy, loadPartnerHotels);

            }

            // Specific-hotel path. Only the "2" keys are written here, because the destination
            // search above did not run.
            if (hotelID != null) {
                try {
                    FirebaseCrashlytics.getInstance().setCustomKey("2 ", ">>>>>>>> Escolhendo Hotel");
                    FirebaseCrashlytics.getInstance().setCustomKey("2 Usuário: ", String.valueOf(Utility.getUserID(weakReference.get())));
                    FirebaseCrashlytics.getInstance().setCustomKey("2 Hotel ID: ", String.valueOf(hotelID));
                    FirebaseCrashlytics.getInstance().setCustomKey("2 Hotel ID: ", String.valueOf(hotelID));
                    FirebaseCrashlytics.getInstance().setCustomKey("2 Class ID: ", classID);
                    FirebaseCrashlytics.getInstance().setCustomKey("2 Data Inicial: ", DateUtils.formatDate(startDate, "dd/MM/yyyy"));
                    FirebaseCrashlytics.getInstance().setCustomKey("2 Data Final: ", DateUtils.formatDate(endDate, "dd/MM/yyyy"));
                    FirebaseCrashlytics.getInstance().setCustomKey("2 Hóspedes", String.valueOf(guests));
                    FirebaseCrashlytics.getInstance().setCustomKey("2 Crianças: ", String.valueOf(childGuests));
                    FirebaseCrashlytics.getInstance().setCustomKey("2 Idades das Crianças: ", String.valueOf(childrenAges));
                } catch (Exception e) {
                    // crash report keys are optional
                }
            }

            // Example: with hotelID = 7 the query uses 7 directly, and hotelSearchResponse is
            // still null. With hotelID null and a response flagged as a specific search, it uses
            // the id of the first available hotel. For the token: when a token was given and a
            // response exists, the first hotel's token is used. Otherwise, if the response lists
            // exactly one hotel and that hotel has a token, its token is used. Otherwise the token
            // passed in is used. So with hotelID given, the passed token is always used.
            if ((hotelSearchResponse != null && hotelSearchResponse.isPesquisa_hotel_especifico()) || hotelID != null) {
                specificHotelSearchResponse = ClassAvailabilitySearchRequest.queryForEntries(weakReference.get(),
                        DateUtils.formatDate(startDate, "yyyy-MM-dd"), DateUtils.formatDate(endDate, "yyyy-MM-dd"),
                        hotelID != null ? hotelID : hotelSearchResponse.getAvailable_hotels().get(0).getId(),
                        true, guests, childGuests, childrenAges,
                        token != null && hotelSearchResponse != null ? hotelSearchResponse.getAvailable_hotels().get(0).getToken() :
                                (hotelSearchResponse != null && hotelSearchResponse.getAvailable_hotels() != null && hotelSearchResponse.getAvailable_hotels().size() == 1 &&
                                        hotelSearchResponse.getAvailable_hotels().get(0).getToken() != null) ?
                                        hotelSearchResponse.getAvailable_hotels().get(0).getToken() : token,
                        widthAspectRatio,
                        heightAspectRatio, classHasVacancy, classID, false, true, null);
            }
        } catch (Exception e) {
            // cancel(true) interrupts the worker thread, so an InterruptedIOException after
            // cancellation is expected and is only logged. Any other exception cancels the task,
            // hides the bar and is reported.
            if (isCancelled() && e instanceof InterruptedIOException) {
                Log.d(LOG_TAG, "Thread interrompida durante a execução.");
            } else {
                cancel(true);
                customProgressBar.hide();
                Log.d(LOG_TAG, String.valueOf(e.getMessage()));
                callErrorHandler(e);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs only when the task was not cancelled, so the saved values always come from a search
        // that completed.
        SearchValues searchValues = new SearchValues();
        searchValues.setStartDate(startDate);
        searchValues.setEndDate(endDate);
        searchValues.setDestination(destinationName);
        searchValues.setHotelID(hotelID);
        searchValues.setGuests(guests);
        searchValues.setChildGuests(childGuests);
        searchValues.setChildrenAges(childrenAges);
        searchValues.setAutocompleteEntry(autocompleteEntry);
        // A specific hotel that is not flagged as a Candeias hotel and carries its own token
        // passes that token on. In every other case the token given to the task is kept.
        if (specificHotelSearchResponse != null && !specificHotelSearchResponse.isIs_candeias_hotel() && specificHotelSearchResponse.getToken() != null) {
            searchValues.setToken(specificHotelSearchResponse.getToken());
        } else {
            searchValues.setToken(token);
        }
        SearchValuesHolder.getInstance().setSearchValues(searchValues);

        Activity activity = weakReference.get();
        if (!isCancelled() && activity != null) {
            // A null response means the hotelID path ran. That path, or a response flagged as a
            // specific search, opens the single-hotel screen, which gets its data through
            // HotelDataHolder rather than extras.
            if (hotelSearchResponse == null || hotelSearchResponse.isPesquisa_hotel_especifico()) {
                Intent intent = new Intent(activity, HotelActivity.class);

                HotelDataHolder.getInstance().setHotelResponse(specificHotelSearchResponse);
                activity.startActivity(intent);
            } else {
                // List path. Destination details come from the autocomplete entry, and the dates
                // and guest count go as extras. The response itself goes through HotelsDataHolder.
                Intent intent = new Intent(activity, HotelsActivity.class);

                intent.putExtra("destination", autocompleteEntry.getValue());
                intent.putExtra("destination_id", autocompleteEntry.getId());
                intent.putExtra("hotel_id", autocompleteEntry.getHotel_id());
                intent.putExtra("start_date", startDate);
                intent.putExtra("end_date", endDate);
                intent.putExtra("guests", guests);
                if (origin != null) {
                    intent.putExtra("origin", origin);
                }


                hotelSearchResponse.setSmoothScrollList(smoothScrollList);
                HotelsDataHolder.getInstance().setHotelSearchResponse(hotelSearchResponse);
                activity.startActivity(intent);
            }

            // The bar is hidden one second after the next activity is started, and only in this
            // branch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    customProgressBar.hide();
                }
            }, 1000);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The bar may already have been hidden in doInBackground's error branch.
        customProgressBar.hide();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Reads the activity twice and calls findViewById on it, so it expects the activity still to
     * exist.
     */
    private void callErrorHandler(Exception e) {
        ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
    }
}
