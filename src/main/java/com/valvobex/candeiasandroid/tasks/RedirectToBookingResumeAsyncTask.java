/*
 * Loads one booking by ID, then the policies that apply to it, in the background; if the booking
 * is blocked, unpaid and not in the past, both are stored in the shared search values and
 * ResumeActivity opens in place of the current task. The progress bar is built in the constructor,
 * shown in onPreExecute and hidden on each exit path. A failure reports the error and cancels the
 * task. Otherwise a missing booking or policy, or an unmatched status, shows the
 * fail_loading_booking snackbar, while a past arrival date ends silently.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.ResumeActivity;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.Policie;
import com.valvobex.candeiasandroid.models.SearchValues;
import com.valvobex.candeiasandroid.net.GetBookingRequest;
import com.valvobex.candeiasandroid.net.PoliciesRequest;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RedirectToBookingResumeAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = RedirectToBookingResumeAsyncTask.class.getName();

    private final WeakReference<Activity> weakReference;
    private final BigInteger bookingID;
    private Booking booking;
    private Policie policie;
    private CustomProgressBar customProgressBar;

    public RedirectToBookingResumeAsyncTask(WeakReference<Activity> weakReference, BigInteger bookingID) {
        this.weakReference = weakReference;
        this.bookingID = bookingID;
        // Built here rather than in onPreExecute, so the activity is read when the task is
        // constructed.
        customProgressBar = new CustomProgressBar(null, weakReference.get());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        customProgressBar.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            booking = GetBookingRequest.queryForEntries(weakReference.get(), bookingID);
            // The policy query takes the booking's hotel, room class, dates and guest counts, so
            // it can only run once the booking has loaded; a booking without a hotel or room
            // throws here and lands in the catch.
            policie = PoliciesRequest.queryForEntries(weakReference.get(), booking.getHotel().getId(), booking.getHotel().getRoom().getRoom_class().getId(), booking.getStart_date(), booking.getEnd_date(), booking.getAdult_guests(), booking.getChildren_guests(), null, true, false, null, booking.getId());
        } catch (Exception e) {
            cancel(true);
            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            customProgressBar.hide();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Both fields stay null after a failure, although a cancelled task does not reach this
        // method.
        if (booking != null && policie != null) {
            // Only a booking with status "bloqueada" and no invoice yet can be resumed; any other
            // booking gets the failure snackbar.
            if (booking.getStatus().equals("bloqueada") && booking.getPayment().getInvoice_id() == null) {
                // Starts at 0, so if either date fails to parse the booking is treated as arriving
                // today and is still resumed.
                long days = 0;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                try {
                    Date arrivalDate = sdf.parse(booking.getStart_date());
                    // Today is formatted and parsed back so both dates sit at local midnight. For
                    // example, an arrival two days ahead gives diff 172800000 ms and days 2, and
                    // an arrival yesterday gives -1.
                    Date todayDate = sdf.parse(DateUtils.formatDate(new Date(), "yyyy-MM-dd"));
                    long diff = arrivalDate.getTime() - todayDate.getTime();
                    // The difference is rounded to the nearest day, so a DST shift of an hour
                    // does not change the day count.
                    days = Math.round((double) diff / TimeUnit.DAYS.toMillis(1));
                } catch (ParseException e) {
                    Log.e(TAG, String.valueOf(e));
                }
                // A past arrival date ends the task with no message.
                if (days < 0) {
                    customProgressBar.hide();
                } else {
                    // An existing SearchValues is reused so its other fields are kept; only
                    // booking and policy are replaced.
                    if (SearchValuesHolder.getInstance().getSearchValues() != null) {
                        SearchValuesHolder.getInstance().getSearchValues().setBooking(booking);
                        SearchValuesHolder.getInstance().getSearchValues().setPolicie(policie);
                    } else {
                        SearchValues searchValues = new SearchValues();
                        searchValues.setBooking(booking);
                        searchValues.setPolicie(policie);
                        SearchValuesHolder.getInstance().setSearchValues(searchValues);
                    }

                    customProgressBar.hide();
                    weakReference.get().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
                    Intent intent = new Intent(weakReference.get(), ResumeActivity.class);
                    weakReference.get().startActivity(intent);
                    // finishAffinity closes this activity and those below it with the same
                    // affinity, so Back from ResumeActivity does not return to them; finish is the
                    // fallback if it throws.
                    try {
                        weakReference.get().finishAffinity();
                    } catch (Exception ignored) {
                        weakReference.get().finish();
                    }
                }
            } else {
                customProgressBar.hide();
                Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), R.string.fail_loading_booking, true);
            }
        } else {
            customProgressBar.hide();
            Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), R.string.fail_loading_booking, true);
        }
    }
}
