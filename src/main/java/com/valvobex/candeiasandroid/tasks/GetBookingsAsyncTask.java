/*
 * Loads the signed-in user's bookings and booking requests off the UI thread, stores them in two
 * shared singletons, then opens MyBookingsActivity. Android's AsyncTask sets the order:
 * onPreExecute shows a progress dialog on the UI thread, doInBackground runs both network queries,
 * and onPostExecute publishes the results and starts the screen. A failure in either query cancels
 * the task, so AsyncTask skips onPostExecute and nothing is stored or opened. One constructor
 * carries a request id and a tab flag for the next screen; the other only selects a slide
 * animation for the screen change.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.MyBookingsActivity;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.SolicitacaoReserva;
import com.valvobex.candeiasandroid.net.GetBookingsRequest;
import com.valvobex.candeiasandroid.net.GetRequestsBookings;
import com.valvobex.candeiasandroid.singletons.BookingsDataHolder;
import com.valvobex.candeiasandroid.singletons.BookingsRequestsDataHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GetBookingsAsyncTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<Activity> weakReference;
    private List<Booking> bookings;
    private List<SolicitacaoReserva> requests;
    private CustomProgressBar customProgressBar;
    private boolean finishAffinity = false;
    /**
     * Null unless set through the first constructor; only a non-null value is passed on, as a
     * string extra.
     */
    private Integer requestID = null;
    private boolean showRequestBookingTab = false;
    /**
     * When true, the screen change uses the slide-in-left/slide-out-right animation pair instead
     * of the default transition.
     */
    private boolean forceBack = false;

    public GetBookingsAsyncTask(WeakReference<Activity> weakReference, Integer requestID, boolean showRequestBookingTab) {
        this.weakReference = weakReference;
        this.requestID = requestID;
        this.showRequestBookingTab = showRequestBookingTab;
    }

    public GetBookingsAsyncTask(WeakReference<Activity> weakReference, boolean forceBack) {
        this.weakReference = weakReference;
        this.forceBack = forceBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        customProgressBar = new CustomProgressBar(R.string.loading_bookings,this.weakReference.get());
        customProgressBar.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Requests are queried over a window from today to the same calendar day one year
            // later, both written as yyyy-MM-dd; start and end feed only the second query.
            String start =  DateUtils.formatDate(new Date(), "yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR,1);
            String end = DateUtils.formatDate(c.getTime(),"yyyy-MM-dd");
            bookings = GetBookingsRequest.queryForEntries(
                    weakReference.get(),
                    Utility.getUserID(weakReference.get()),
                    4,
                    3,
                    true);
            requests = GetRequestsBookings.queryForEntries(weakReference.get(),Utility.getUserID(weakReference.get()),start,end);
        } catch (Exception e) {
            // Cancelling from inside doInBackground makes AsyncTask call onCancelled instead of
            // onPostExecute, so the holders keep their previous data and no screen opens.
            this.cancel(true);
            customProgressBar.hide();
            ErrorHandler.throwError(weakReference.get(),e,weakReference.get().findViewById(R.id.main));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // bookings stays null when the background work failed, which gates the whole hand-off to
        // the holders and the new screen.
        if(bookings != null){
            BookingsDataHolder.getInstance().setBookings(bookings);
            BookingsRequestsDataHolder.getInstance().setRequests(requests);
            Intent intent = new Intent(this.weakReference.get(), MyBookingsActivity.class);
            if(requestID != null)
                intent.putExtra("requestID",requestID.toString());
            intent.putExtra("showRequestBookingTab", showRequestBookingTab);
            // The Handler is created on the UI thread here, so the hide runs there about one
            // second later and the dialog stays up while the next activity starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    customProgressBar.hide();
                }
            }, 1000);
            this.weakReference.get().startActivity(intent);
            // overridePendingTransition has to follow startActivity to apply to that transition.
            if(forceBack)
                this.weakReference.get().overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_right);
        }
    }
}
