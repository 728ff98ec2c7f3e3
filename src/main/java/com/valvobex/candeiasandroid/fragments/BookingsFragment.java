/*
 * Lists the user's bookings from the shared BookingsDataHolder and supports pull-to-refresh; when
 * the list is empty it shows an empty-state layout with a book button. If the holder has no list,
 * the app is restarted from the splash screen. A refresh runs RefreshBookings in the background.
 * On success it replaces the adapter's data and calls notifyDataSetChanged, which fires the
 * observer that shows or hides the empty-state layout. The swipe indicator is cleared when a
 * refresh finishes and also when it fails.
 */
package com.valvobex.candeiasandroid.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.SplashScreenActivity;
import com.valvobex.candeiasandroid.adapters.MyBookingsAdapter;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.net.GetBookingsRequest;
import com.valvobex.candeiasandroid.singletons.BookingsDataHolder;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.util.List;

public class BookingsFragment extends Fragment {

    private RecyclerView rvBookings;
    private RelativeLayout rlWithoutBooking;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button btnBook;

    private MyBookingsAdapter myBookingsAdapter;
    /**
     * This is the same list object the holder returns, and it is handed to the adapter.
     */
    private List<Booking> mBookings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bookings, container, false);

        rvBookings = view.findViewById(R.id.rv_bookings);
        rlWithoutBooking =  view.findViewById(R.id.ll_without_booking);
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        btnBook = view.findViewById(R.id.btn_book);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final BookingsDataHolder bookingsDataHolder = BookingsDataHolder.getInstance();

        mBookings = bookingsDataHolder.getbookings();

        // A null list closes the activity task and starts SplashScreenActivity, skipping the rest
        // of setup; if finishAffinity throws, only this activity is finished.
        if (mBookings == null) {
            try {
                this.getActivity().finishAffinity();
            } catch (Exception e) {
                this.getActivity().finish();
            }
            startActivity(new Intent(getActivity(), SplashScreenActivity.class));
            return;
        }

        // The empty-state layout is shown here when there are no bookings, and kept in step with
        // the adapter's contents after a refresh.
        if (mBookings.size() == 0) {
            // The layout is only made visible here; the observer below can hide it again.
            rlWithoutBooking.setVisibility(RelativeLayout.VISIBLE);
        }

        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.callCandeiasSearch(getActivity());
            }
        });

        myBookingsAdapter = new MyBookingsAdapter(getActivity(), mBookings);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        rvBookings.setLayoutManager(layoutManager);
        rvBookings.setItemAnimator(new DefaultItemAnimator());
        rvBookings.setAdapter(myBookingsAdapter);
        // notifyDataSetChanged reaches onChanged, so after each successful refresh the empty-state
        // layout matches the new item count; item-range notifications do not call this override.
        myBookingsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rlWithoutBooking.setVisibility(myBookingsAdapter.getItemCount() == 0
                        ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
            }
        });

        swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.accent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a new task, and the activity is passed to it through a weak
                // reference.
                new RefreshBookings(new WeakReference<>(getActivity()), myBookingsAdapter,
                        swipeRefreshLayout).execute();
            }
        });
    }

    /**
     * Declared static, so it holds no reference to the fragment, only to the adapter, the refresh
     * view and a weak reference to the activity.
     */
    private static class RefreshBookings extends AsyncTask<Void, Void, Void> {

        private MyBookingsAdapter adapter;
        private SwipeRefreshLayout swipeRefreshLayout;
        private WeakReference<Activity> activityWeakReference;

        /**
         * Written on the worker thread and read in onPostExecute; it stays null if the query
         * threw.
         */
        private List<Booking> bookings;

        public RefreshBookings(WeakReference<Activity> weakReference, MyBookingsAdapter adapter,
                               SwipeRefreshLayout swipeRefreshLayout) {
            this.activityWeakReference = weakReference;
            this.adapter = adapter;
            this.swipeRefreshLayout = swipeRefreshLayout;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                bookings = GetBookingsRequest.queryForEntries(activityWeakReference.get(),
                        Utility.getUserID(activityWeakReference.get()),
                        4, 3, true);

            } catch (final Exception e) {

                final Activity activity = activityWeakReference.get();
                // If the activity is gone, the task is cancelled and nothing is shown.
                if (activity == null) {
                    this.cancel(true);
                    return null;
                }

                // The indicator has to be cleared on the UI thread, because doInBackground runs on
                // a worker thread.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

                // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a failed
                // query is reported only by ErrorHandler below, not by the snackbar there.
                this.cancel(true);

                ErrorHandler.throwError(activity, e,
                        activity.findViewById(R.id.main));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            swipeRefreshLayout.setRefreshing(false);
            // A null value reaches this point only when the query returned null without throwing,
            // since an exception cancels the task.
            if (bookings != null) {
                adapter.setData(bookings);
                adapter.notifyDataSetChanged();
            } else {
                Activity activity = activityWeakReference.get();
                if (activity != null) {
                    Utility.showInfoSnackbar(activity.findViewById(R.id.main),
                            R.string.cannot_load_bookings, true);
                }
            }
        }
    }

}
