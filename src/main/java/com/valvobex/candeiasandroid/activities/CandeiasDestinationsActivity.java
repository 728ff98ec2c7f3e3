/*
 * Shows the destinations and the favorite searches passed in the launching intent, and lets the
 * user open a new hotel search. If neither list was supplied, it clears the task and restarts from
 * the splash screen. onCreate builds the favorite-search adapter once and wires both
 * RecyclerViews. Each later onResume refetches favorites with GetFavoriteSearchesAsyncTask, and
 * updateList pushes a replacement list into that same adapter. The firstAccess flag skips the
 * refetch on the first resume only. The favorites container is visible only while its list is
 * non-empty.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.CandeiasDestinationsAdapter;
import com.valvobex.candeiasandroid.adapters.FavoriteSearchAdapter;
import com.valvobex.candeiasandroid.adapters.SwipeToDeleteDestinationCallback;
import com.valvobex.candeiasandroid.models.Destination;
import com.valvobex.candeiasandroid.models.FavoriteSearch;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.tasks.GetFavoriteSearchesAsyncTask;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CandeiasDestinationsActivity extends NavDrawerActivity {

    private RecyclerView recyclerViewMyDestinations;
    public FavoriteSearchAdapter favoriteSearchAdapter;
    private List<FavoriteSearch> favoriteSearchList = new ArrayList<FavoriteSearch>();
    private List<Destination> destinations = new ArrayList<>();
    private LinearLayout llMyDestinations;
    /**
     * Read from the "firstAccess" intent extra. When true, the first onResume skips the fetch and
     * clears the flag, so every later resume refetches.
     */
    private boolean firstAccess = false;
    private ItemTouchHelper itemTouchhelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_candeias_destinations);

        initToolbar();
        setupDrawerLayout(true);

        this.llMyDestinations = (LinearLayout) findViewById(R.id.ll_my_destinations);
        recyclerViewMyDestinations = (RecyclerView) findViewById(R.id.recyclerViewMyDestinations);

        if (getIntent().hasExtra("firstAccess"))
            this.firstAccess = getIntent().getBooleanExtra("firstAccess", false);

        // With neither extra there is nothing to show. The whole task is finished (or just this
        // activity, if finishAffinity throws) and the splash screen is started. The return keeps
        // onCreate from touching views that were never set up.
        if (!getIntent().hasExtra("destinations") && !getIntent().hasExtra("favoriteSearches")) {
            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }

            startActivity(new Intent(this, SplashScreenActivity.class));
            return;
        }

        if (getIntent().hasExtra("destinations")) {
            // The unchecked cast relies on the sender having put a serializable List of
            // Destination under this key.
            destinations = (List<Destination>) getIntent().getSerializableExtra("destinations");

            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            CandeiasDestinationsAdapter mAdapter = new CandeiasDestinationsAdapter(destinations, this);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        }

        if (getIntent().hasExtra("favoriteSearches")) {
            favoriteSearchList = (List<FavoriteSearch>) getIntent().getSerializableExtra("favoriteSearches");
            // Created here from the extra. Later refreshes reuse it and only hand it new
            // lists through updateList.
            favoriteSearchAdapter = new FavoriteSearchAdapter(this, favoriteSearchList);

            if (favoriteSearchList != null && favoriteSearchList.size() != 0) {
                llMyDestinations.setVisibility(View.VISIBLE);
            } else {
                llMyDestinations.setVisibility(View.GONE);
            }
        }

        if (favoriteSearchAdapter == null)
            favoriteSearchAdapter = new FavoriteSearchAdapter(this, favoriteSearchList);

        // Runs whatever extras were present, so both the favorites list and its container
        // visibility are set once before the first resume.
        setupRecyclerViewMyDestinations();

        Utility.changeTextViewDrawableEndColor(this, R.drawable.ic_search, R.color.primaryDark, (TextView) findViewById(R.id.tv_search_field));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Example: launched with firstAccess true, the first onResume only flips the flag to false
        // and starts no task. Coming back from another screen later runs the fetch.
        if (!firstAccess)
            new GetFavoriteSearchesAsyncTask(new WeakReference<>(this)).execute();
        else
            firstAccess = false;
    }

    /**
     * Unlike onResume, always starts the fetch regardless of firstAccess.
     */
    public void forceUpdateList() {
        new GetFavoriteSearchesAsyncTask(new WeakReference<>(this)).execute();
    }

    /**
     * Stores the new list and rebuilds the favorites RecyclerView around it. A null or empty list
     * hides the whole favorites container.
     */
    public void updateList(List<FavoriteSearch> favoriteSearchList) {
        this.favoriteSearchList = favoriteSearchList;

        if (favoriteSearchList == null || favoriteSearchList.isEmpty()) {
            llMyDestinations.setVisibility(View.GONE);
        } else {
            llMyDestinations.setVisibility(View.VISIBLE);
        }

        setupRecyclerViewMyDestinations();
    }

    /**
     * Feeds the current list into the shared adapter, then sets the layout manager, animator and
     * adapter. On the first call it also attaches an ItemTouchHelper whose swipe callback acts on that adapter.
     * Visibility is recomputed at the end, so callers get a consistent container state.
     */
    public void setupRecyclerViewMyDestinations() {
        recyclerViewMyDestinations = (RecyclerView) findViewById(R.id.recyclerViewMyDestinations);
        favoriteSearchAdapter.updateList(favoriteSearchList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewMyDestinations.setLayoutManager(mLayoutManager);
        recyclerViewMyDestinations.setItemAnimator(new DefaultItemAnimator());
        recyclerViewMyDestinations.setAdapter(favoriteSearchAdapter);

        if (itemTouchhelper == null) {
            SwipeToDeleteDestinationCallback swipeToDeleteCallback = new SwipeToDeleteDestinationCallback(favoriteSearchAdapter);
            itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
            itemTouchhelper.attachToRecyclerView(recyclerViewMyDestinations);
        }

        if (favoriteSearchList == null || favoriteSearchList.isEmpty()) {
            llMyDestinations.setVisibility(View.GONE);
        } else {
            llMyDestinations.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Click handler taking the clicked View. Without a network connection it only shows a snackbar
     * on the main layout and does not navigate.
     */
    public void openSearch(View v) {
        if (!Utility.isNetworkAvailable(this)) {
            View parentLayout = findViewById(R.id.main);
            Utility.showInfoSnackbar(parentLayout, R.string.no_internet_message, true);
            return;
        }

        // Clears the values held by the SearchValuesHolder singleton before starting the search
        // screen. The extra asks that screen to open its search box.
        SearchValuesHolder.getInstance().setSearchValues(null);
        Intent i = new Intent(this, HotelAvailabilitySearchActivity.class);
        i.putExtra("open_search_box", true);
        startActivity(i);
    }

}
