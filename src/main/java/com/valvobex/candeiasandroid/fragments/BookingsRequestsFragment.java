/*
 * Lists the user's booking requests from BookingsRequestsDataHolder with pull-to-refresh, and can
 * open one request automatically when a "requestID" argument is given. A null list in the holder
 * restarts the app from the splash screen; otherwise an adapter is built on that list. For a
 * requestID, the list is scanned for the matching id, and after a short delay that row is scrolled
 * into view and its item view is clicked. A refresh runs in a background task that queries
 * requests from today to one year ahead, and on success it swaps the adapter's data.
 */
package com.valvobex.candeiasandroid.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.SplashScreenActivity;
import com.valvobex.candeiasandroid.adapters.MyBookingsRequestsAdapter;
import com.valvobex.candeiasandroid.models.SolicitacaoReserva;
import com.valvobex.candeiasandroid.net.GetRequestsBookings;
import com.valvobex.candeiasandroid.singletons.BookingsRequestsDataHolder;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BookingsRequestsFragment extends Fragment {

    /**
     * Tag for errors logged while the auto-open is being scheduled.
     */
    private static final String LOG_TAG = BookingsRequestsFragment.class.getCanonicalName();

    private RecyclerView rvBookingsRequests;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * This is the same object as the holder's list, and the index search below runs over it.
     */
    private List<SolicitacaoReserva> mRequests;
    private MyBookingsRequestsAdapter myBookingsRequestsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bookings_requests, container, false);

        rvBookingsRequests = view.findViewById(R.id.rv_bookings_requests);
        swipeRefreshLayout = view.findViewById(R.id.swipe);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final BookingsRequestsDataHolder bookingsRequestsDataHolder = BookingsRequestsDataHolder.getInstance();

        mRequests = bookingsRequestsDataHolder.getRequests();

        // A null list closes the activity task and starts SplashScreenActivity, skipping the rest
        // of setup; if finishAffinity throws, only this activity is finished.
        if (mRequests == null) {
            try {
                this.getActivity().finishAffinity();
            } catch (Exception e) {
                this.getActivity().finish();
            }
            startActivity(new Intent(getActivity(), SplashScreenActivity.class));
            return;
        }

        myBookingsRequestsAdapter = new MyBookingsRequestsAdapter(getActivity(), mRequests);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        rvBookingsRequests.setLayoutManager(layoutManager);
        rvBookingsRequests.setItemAnimator(new DefaultItemAnimator());
        rvBookingsRequests.setAdapter(myBookingsRequestsAdapter);

        // The bundle and the string value must both be non-null before the value is parsed.
        if (getArguments() != null && getArguments().getString("requestID") != null) {

            // Parsed to BigInteger so it can be compared to request ids with equals; a non-numeric
            // string throws here, outside the try below.
            BigInteger bigIntegerRequestID = new BigInteger(getArguments().getString("requestID"));

            // Tracks the position in mRequests; for example, if the third request matches, the
            // index is 2.
            int index = 0;

            // Only the first match is used, because the loop breaks after scheduling it.
            for (SolicitacaoReserva solicitacaoReserva : mRequests) {
                if (solicitacaoReserva.getId().equals(bigIntegerRequestID)) {

                    try {
                        // Copied into a final local so the runnables can capture it.
                        final int finalIndex = index;

                        // Delayed so the list has laid out; the row is scrolled into view first
                        // and clicked once it has a view holder.
                        rvBookingsRequests.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This jumps without animation, so the row gets laid out and has a
                                // view holder by the next pass.
                                rvBookingsRequests.scrollToPosition(finalIndex);
                                // Posted again so the check runs after the layout pass that
                                // scrollToPosition triggers.
                                rvBookingsRequests.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the row still has no view holder, nothing is clicked.
                                        if (rvBookingsRequests.findViewHolderForAdapterPosition(finalIndex) != null) {
                                            rvBookingsRequests.smoothScrollToPosition(finalIndex);
                                            rvBookingsRequests.getLayoutManager().smoothScrollToPosition(
                                                    rvBookingsRequests, new RecyclerView.State(), finalIndex);
                                            // Performs a click on the row's item view, which runs
                                            // whatever click listener is attached to it.
                                            rvBookingsRequests.findViewHolderForAdapterPosition(finalIndex).
                                                    itemView.performClick();
                                        }
                                    }
                                });
                            }
                        }, 50);

                    } catch (Exception e) {
                        // This only catches exceptions thrown while scheduling; exceptions inside
                        // the runnables happen later, outside this try.
                        Log.e(LOG_TAG, e.getMessage());
                    }
                    break;

                }
                // Only non-matching entries reach this increment, because a match breaks out of
                // the loop first.
                index++;
            }

        }

        swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.accent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new RefreshBookingsRequests(new WeakReference<Activity>(getActivity()),
                        myBookingsRequestsAdapter, swipeRefreshLayout).execute();
            }
        });
    }

    /**
     * Declared as an inner class, so besides its own fields it also holds a reference to the
     * fragment.
     */
    private class RefreshBookingsRequests extends AsyncTask<Void, Void, Void> {

        private MyBookingsRequestsAdapter myBookingsRequestsAdapter;
        private SwipeRefreshLayout swipeRefreshLayout;
        private WeakReference<Activity> activityWeakReference;

        private List<SolicitacaoReserva> requests;

        public RefreshBookingsRequests(WeakReference<Activity> weakReference,
                                       MyBookingsRequestsAdapter myBookingsRequestsAdapter,
                                 SwipeRefreshLayout swipeRefreshLayout) {
            this.activityWeakReference = weakReference;
            this.myBookingsRequestsAdapter = myBookingsRequestsAdapter;
            this.swipeRefreshLayout = swipeRefreshLayout;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // The range runs from today to the same day one year later, and both dates use the
                // yyyy-MM-dd format.
                String checkinDate = DateUtils.formatDate(new Date(), "yyyy-MM-dd");

                Calendar calendarCheckoutDate = Calendar.getInstance();
                calendarCheckoutDate.add(Calendar.YEAR, 1);

                // The two literals join into the pattern "yyyy-MM-dd".
                String checkoutDate = DateUtils.formatDate(calendarCheckoutDate.getTime(), "yyyy-MM" +
                        "-dd");

                requests = GetRequestsBookings.queryForEntries(activityWeakReference.get(),
                        Utility.getUserID(activityWeakReference.get()), checkinDate, checkoutDate);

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

                // Cancelling makes the task skip onPostExecute, so a failed query is reported only
                // by ErrorHandler.
                this.cancel(true);

                ErrorHandler.throwError(activity, e,
                        activity.findViewById(R.id.main));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            swipeRefreshLayout.setRefreshing(false);
            // A null value reaches this point only when the query returned null without throwing.
            if (requests != null) {
                myBookingsRequestsAdapter.setData(requests);
                myBookingsRequestsAdapter.notifyDataSetChanged();
            } else {
                Activity activity = activityWeakReference.get();
                if (activity != null) {
                    Utility.showInfoSnackbar(activity.findViewById(R.id.main),
                            R.string.cannot_load_bookings_requests, true);
                }
            }
        }
    }
}
