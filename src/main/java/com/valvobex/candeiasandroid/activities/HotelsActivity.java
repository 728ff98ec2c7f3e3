/*
 * Shows the hotel results held by HotelsDataHolder as a vertical card list. A top bar is built
 * from the launching intent's extras: dates, guest count, destination and optional destination and
 * hotel ids. Buttons lead to a new search, the map, the filters dialog and a favorite toggle. The
 * toggle sends either a PUT that flips an existing favorite between "ativo" and "inativo" or a
 * POST built from SearchValuesHolder. Each background task shows a progress bar, then updates the
 * button label, shows a snackbar and writes the new favorite state into the static
 * hotelSearchResponse, which the next click reads to choose its branch.
 */
package com.valvobex.candeiasandroid.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.HotelsAdapter;
import com.valvobex.candeiasandroid.fragments.CustomFullScreenDialogFragment;
import com.valvobex.candeiasandroid.fragments.HotelFiltersFragment;
import com.valvobex.candeiasandroid.models.AutocompleteEntry;
import com.valvobex.candeiasandroid.models.FavoriteSearch;
import com.valvobex.candeiasandroid.models.FavoriteSearchHotelSearch;
import com.valvobex.candeiasandroid.models.FavoriteSearchPayload;
import com.valvobex.candeiasandroid.models.Hotel;
import com.valvobex.candeiasandroid.models.HotelFilter;
import com.valvobex.candeiasandroid.models.HotelSearchResponse;
import com.valvobex.candeiasandroid.models.SearchValues;
import com.valvobex.candeiasandroid.net.PostFavoriteSearchesRequest;
import com.valvobex.candeiasandroid.net.PutFavoriteSearchesRequest;
import com.valvobex.candeiasandroid.singletons.HotelsDataHolder;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class HotelsActivity extends NavDrawerActivity {

    private RecyclerView rCardList;
    private HotelFilter hotelFilter;
    private Button btnSaveSearch;
    private TextView tvDestination;
    private LinearLayout llMap;
    private LinearLayout llPipe;
    private LinearLayout llFilters;
    private LinearLayout llSecondPipe;
    private LinearLayout llFav;
    private Button mBtnRedoSearch;
    private TextView tvPeriodGuests;

    private HotelsAdapter adapter;
    private CustomFullScreenDialogFragment hotelFiltersFragment;

    /**
     * Static so the static nested tasks, which have no activity instance field to reach, can
     * record the new favorite state here. onCreate overwrites the initial empty object with the
     * holder's value.
     */
    private static HotelSearchResponse hotelSearchResponse = new HotelSearchResponse();

    /**
     * Filled from the intent extras in fillTopBarData: value from "destination", and id and hotel
     * id only when those extras exist.
     */
    private final AutocompleteEntry autocompleteEntry = new AutocompleteEntry();

    /**
     * Captured in onCreate so subTitleToDefault can rebuild the count subtitle after setSubTitle
     * has replaced it.
     */
    private int totalSize;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_hotels);

        rCardList = findViewById(R.id.rv_hotels_recycler);
        // The whole screen depends on this response, and most later lines dereference it.
        hotelSearchResponse = HotelsDataHolder.getInstance().getHotelSearchResponse();

        // Without data the task stack is cleared and the app restarts from the splash screen.
        // finish is the fallback if finishAffinity throws, and the return skips all remaining
        // setup.
        if(hotelSearchResponse == null) {
            try { this.finishAffinity(); } catch (Exception e) { this.finish(); }
            startActivity(new Intent(this, SplashScreenActivity.class));
            return;
        }

        // Must run before the listener below, because fillTopBarData is what assigns
        // mBtnRedoSearch; swapping the order gives a NullPointerException.
        fillTopBarData(hotelSearchResponse);

        mBtnRedoSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(view.getContext(), HotelAvailabilitySearchActivity.class));
                overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_right);
                // Finishing removes these results from the back stack, so leaving the search
                // screen does not return to them.
                finish();
            }
        });

        setUpAdapter(hotelSearchResponse.getHotelsUnifiedList());

        btnSaveSearch = findViewById(R.id.btn_save_search);
        // The save label is shown when there is no favorite or its status is "inativo"; any other
        // status shows the delete label. This matches the branches in manageFavorite.
        btnSaveSearch.setText(hotelSearchResponse.getFavorite_searches() == null || hotelSearchResponse.getFavorite_searches().getStatus().equals("inativo") ? getResources().getString(R.string.save_search) : getResources().getString(R.string.delete_search));
        btnSaveSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageFavorite(hotelSearchResponse);
            }
        });

        initToolbar();
        setupDrawerLayout(true);

        llMap = findViewById(R.id.ll_map);
        llMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HotelsActivity.this, MarkMapsClusteringActivity.class));
            }
        });

        llFilters = findViewById(R.id.ll_filters);
        llFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Hands the last filter set through setHotelFilter to the dialog; before any
                // filter is set, the fragment gets an empty bundle.
                if (hotelFilter != null) {
                    bundle.putSerializable("hotelFilter", hotelFilter);
                }
                // Each click builds a new dialog, titled with the filters string and with a
                // confirm button labeled clear.
                hotelFiltersFragment = new CustomFullScreenDialogFragment.Builder(HotelsActivity.this)
                        .setTitle(R.string.filters)
                        .setConfirmButton(R.string.clear)
                        .setContent(HotelFiltersFragment.class, bundle)
                        .build();
                hotelFiltersFragment.show(getSupportFragmentManager(), "hotel_filter_fragment");
            }
        });

        llPipe = findViewById(R.id.ll_pipe);
        llPipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { }
        });

        llSecondPipe = findViewById(R.id.ll_second_pipe);
        llSecondPipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { }
        });

        llFav = findViewById(R.id.ll_fav);
        llFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.callShowCandeiasDestinations(HotelsActivity.this);
            }
        });

        // The map entry and the separator next to it are hidden together when the response
        // disallows the map.
        if(!hotelSearchResponse.isShow_map()){
            llPipe.setVisibility(View.GONE);
            llMap.setVisibility(View.GONE);
        }

        tvDestination = findViewById(R.id.tv_destination);
        Utility.changeTextviewDrawableColor(this, R.drawable.ic_heart_selected, R.color.monochromaticLightest,tvDestination);
        // The title comes straight from the "destination" extra, not from the response.
        getSupportActionBar().setTitle((String) getIntent().getSerializableExtra("destination"));

        // The quantity string picks the plural form from the count and also inserts the count, so
        // a total of 1 uses the singular form and 12 the plural with 12.
        getSupportActionBar().setSubtitle(getResources().getQuantityString(R.plurals.hotels_search_messages, hotelSearchResponse.getTotal_available(), hotelSearchResponse.getTotal_available()));
        totalSize = hotelSearchResponse.getTotal_available();
    }

    /**
     * Three cases. An existing "ativo" favorite gets a PUT with "inativo". An existing "inativo"
     * favorite gets a PUT with "ativo". A null response, no favorite or any other status falls
     * through to a POST that creates a new favorite.
     */
    private void manageFavorite(HotelSearchResponse hotelSearchResponse){
        if(hotelSearchResponse != null && hotelSearchResponse.getFavorite_searches() != null && hotelSearchResponse.getFavorite_searches().getStatus().equals("ativo")) {
           new PutFavoriteSearchesAsyncTask(new WeakReference<Activity>(this), hotelSearchResponse.getFavorite_searches().getId(), "inativo").execute();
        } else if(hotelSearchResponse != null && hotelSearchResponse.getFavorite_searches() != null && hotelSearchResponse.getFavorite_searches().getStatus().equals("inativo")) {
            new PutFavoriteSearchesAsyncTask(new WeakReference<Activity>(this), hotelSearchResponse.getFavorite_searches().getId(), "ativo").execute();
        } else {
            // The payload is built from the search values held in SearchValuesHolder, not from
            // this screen's intent extras.
            SearchValues searchValues = SearchValuesHolder.getInstance().getSearchValues();
            FavoriteSearchPayload favoriteSearch = new FavoriteSearchPayload();
            // No id for a new record; the id is read back from the POST result in onPostExecute.
            favoriteSearch.setId(null);
            favoriteSearch.setCredential_id(Utility.getUserID(this));
            favoriteSearch.setDestination_id(searchValues.getAutocompleteEntry().getId());
            favoriteSearch.setHotel_id(searchValues.getAutocompleteEntry().getHotel_id());
            favoriteSearch.setChild_guests(searchValues.getChildGuests());
            favoriteSearch.setChild_guests_ages(searchValues.getChildrenAges());
            favoriteSearch.setDestination(searchValues.getDestination());
            // Dates are sent as zero-padded year-month-day strings.
            favoriteSearch.setEnd_date(DateUtils.formatDate(searchValues.getEndDate(), "yyyy-MM-dd"));
            favoriteSearch.setStart_date(DateUtils.formatDate(searchValues.getStartDate(), "yyyy-MM-dd"));
            favoriteSearch.setGuests(searchValues.getGuests());
            new PostFavoriteSearchesAsyncTask(new WeakReference<Activity>(this), favoriteSearch).execute();
        }
    }

    public void setSubTitle(String subTitle) {
        getSupportActionBar().setSubtitle(subTitle);
    }

    public void subTitleToDefault() {
        // Uses totalSize for both the plural choice and the inserted number, restoring the text
        // set in onCreate.
        getSupportActionBar().setSubtitle(getResources().getQuantityString(R.plurals.hotels_search_messages, totalSize, totalSize));
    }

    /**
     * Holds the activity only through a WeakReference. onPreExecute and onPostExecute run on the
     * main thread; doInBackground runs off it.
     */
    private static class PutFavoriteSearchesAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Activity> weakReference;
        private Integer favoriteID;
        private String status;
        private CustomProgressBar customProgressBar;
        PutFavoriteSearchesAsyncTask(WeakReference<Activity> weakReference, Integer favoriteID, String status) {
            super();
            this.weakReference= weakReference;
            this.favoriteID= favoriteID;
            this.status= status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The request's return value is not used; success is taken to mean no exception
                // was thrown.
                PutFavoriteSearchesRequest.queryForEntries(weakReference.get(), favoriteID, status);
            } catch (Exception e) {
                // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a failed
                // request leaves the button label and the stored favorite state unchanged.
                cancel(true);
                customProgressBar.hide();
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            customProgressBar.hide();

            // The saved message inserts the search start date from SearchValuesHolder in
            // day/month/year form; it is shown only when the new status is "ativo".
            String message = String.format(weakReference.get().getResources().getString(R.string.your_favorite_search_was_saved_in_destinations_menu), DateUtils.formatDate(SearchValuesHolder.getInstance().getSearchValues().getStartDate(), "dd/MM/yyyy"));

            Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main),
                    !status.equals("ativo") ? weakReference.get().getResources().getString(R.string.your_favorite_search_was_removed) : message, 4);

            // The button is looked up through the activity because this static class cannot reach
            // the activity's btnSaveSearch field.
            Button btnSaveSearch = weakReference.get().findViewById(R.id.btn_save_search);
            btnSaveSearch.setText(status.equals("ativo") ? weakReference.get().getResources().getString(R.string.delete_search) : weakReference.get().getResources().getString(R.string.save_search));

            // Recording the new status makes the next click take the opposite branch. For example,
            // after a PUT with "inativo", the next click sends a PUT with "ativo" for the same id.
            FavoriteSearchHotelSearch favoriteSearchHotelSearch = new FavoriteSearchHotelSearch();
            favoriteSearchHotelSearch.setId(favoriteID);
            favoriteSearchHotelSearch.setStatus(status);
            hotelSearchResponse.setFavorite_searches(favoriteSearchHotelSearch);
        }
    }

    private static class PostFavoriteSearchesAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Activity> weakReference;
        /**
         * Written by doInBackground and read in onPostExecute for the start date and the new id.
         */
        private FavoriteSearch favoriteSearchResult;
        private FavoriteSearchPayload favoriteSearch;

        private CustomProgressBar customProgressBar;
        PostFavoriteSearchesAsyncTask(WeakReference<Activity> weakReference, FavoriteSearchPayload favoriteSearch) {
            super();
            this.weakReference= weakReference;
            this.favoriteSearch= favoriteSearch;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                favoriteSearchResult = PostFavoriteSearchesRequest.queryForEntries(weakReference.get(),favoriteSearch);
            } catch (Exception e) {
                // As in the PUT task, cancelling skips onPostExecute, which would otherwise read a
                // null favoriteSearchResult.
                cancel(true);
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                customProgressBar.hide();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            customProgressBar.hide();

            // Here the date comes from the server's result, converted by
            // stringDbDataToBrazilianStringDate, not from the local search values.
            final String message = String.format(weakReference.get().getResources().getString(
                    R.string.your_favorite_search_was_saved_in_destinations_menu),
                    DateUtils.stringDbDataToBrazilianStringDate(favoriteSearchResult.getStart_date()));

            Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), message,
                    4);

            Button btnSaveSearch = weakReference.get().findViewById(R.id.btn_save_search);
            btnSaveSearch.setText(weakReference.get().getResources().getString(R.string.delete_search));

            // The new favorite is stored as "ativo" with its returned id, so the next click sends
            // a PUT with "inativo".
            FavoriteSearchHotelSearch favoriteSearchHotelSearch = new FavoriteSearchHotelSearch();
            favoriteSearchHotelSearch.setId(favoriteSearchResult.getId());
            favoriteSearchHotelSearch.setStatus("ativo");
            hotelSearchResponse.setFavorite_searches(favoriteSearchHotelSearch);
        }
    }

    /**
     * Each call builds a new adapter and layout manager, replacing whatever list was shown before.
     */
    public void setUpAdapter(List<Hotel> hotels) {
        adapter = new HotelsAdapter(hotels, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(HotelsActivity.this, LinearLayoutManager.VERTICAL, false);

        // setPadding takes pixels, so this bottom inset does not scale with screen density.
        rCardList.setPadding(0, 0, 0, 130);
        rCardList.setLayoutManager(layoutManager);
        rCardList.setItemAnimator(new DefaultItemAnimator());
        rCardList.setAdapter(adapter);

        // When the response sets this flag, the list scrolls to the first partner hotel's
        // position. The scroll is requested both through the RecyclerView and directly on its
        // layout manager with a fresh State.
        if(hotelSearchResponse.isSmoothScrollList()) {
            int partnerHotelFirstPosition = hotelSearchResponse.getPartnerHotelFirstPosition();
            rCardList.smoothScrollToPosition(partnerHotelFirstPosition);
            rCardList.getLayoutManager().smoothScrollToPosition(rCardList, new RecyclerView.State(), partnerHotelFirstPosition);
        }
    }

    public void setHotelFilter(HotelFilter hotelFilter) {
        // Only stored here; the filters dialog reads it the next time it opens.
        this.hotelFilter = hotelFilter;
    }

    private void fillTopBarData(HotelSearchResponse searchResponse) {
        mBtnRedoSearch = findViewById(R.id.btn_redo_search);

        // Expects "start_date", "end_date" and "guests" extras. guests is unboxed for
        // getQuantityString, so a missing "guests" extra throws.
        Date startDateInDate = (Date) getIntent().getSerializableExtra("start_date");
        Date endDateInDate = (Date) getIntent().getSerializableExtra("end_date");

        Integer guests = (Integer) getIntent().getSerializableExtra("guests");
        tvPeriodGuests = findViewById(R.id.tv_period_guests);
        tvPeriodGuests.setText(getResources().getQuantityString(R.plurals.period_guests_plurals, guests,
                DateUtils.formatDateToCompleteNewPatternDate(startDateInDate), DateUtils.formatDateToCompleteNewPatternDate(endDateInDate), StringUtils.formatDisplayNumber(guests)));

        String destinationName = ( String ) getIntent().getSerializableExtra("destination");
        autocompleteEntry.setValue(destinationName);

        // The ids are set only when their extras are present, so autocompleteEntry keeps its
        // defaults otherwise.
        if(getIntent().hasExtra("destination_id")) {
            Integer destination_id = ( Integer) getIntent().getSerializableExtra("destination_id");
            autocompleteEntry.setId(destination_id);
        }

        if(getIntent().hasExtra("hotel_id")) {
            Integer hotel_id = ( Integer ) getIntent().getSerializableExtra("hotel_id");
            autocompleteEntry.setHotel_id(hotel_id);
        }

        // With no hotels, a dialog that cannot be dismissed is shown. Its only button closes this
        // screen and opens the search screen.
        if(searchResponse.getHotelsUnifiedList().size() == 0) {
            String dialogMessage = getResources().getQuantityString(R.plurals.no_hotels_found_message, guests, destinationName,
                    DateUtils.formatDate(startDateInDate, "dd/MM/yyyy"), DateUtils.formatDate(endDateInDate, "dd/MM/yyyy"), guests);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(dialogMessage)
                    .setCancelable(false)
                    .setNeutralButton(R.string.new_research, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            startActivity(new Intent(HotelsActivity.this, HotelAvailabilitySearchActivity.class));
                        };
                    }).show();
        }
    }
}
