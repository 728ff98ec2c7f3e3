/*
 * Loads a booking and its guests, stores them in the BookingDataHolder and GuestsDataHolder
 * singletons, and opens a voucher screen. Unlike the other tasks, no booking data travels in the
 * intent, and the holders are filled before the screen is started. The screen is
 * CheckinVoucherActivity when the booking has an online check-in date and the caller is not
 * already that screen, and VoucherActivity otherwise. The noEffect and forceBack flags pick the
 * transition after the start.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.CheckinActivity;
import com.valvobex.candeiasandroid.activities.CheckinVoucherActivity;
import com.valvobex.candeiasandroid.activities.VoucherActivity;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.GuestBooking;
import com.valvobex.candeiasandroid.net.GetBookingRequest;
import com.valvobex.candeiasandroid.net.GetGuestsRequest;
import com.valvobex.candeiasandroid.singletons.BookingDataHolder;
import com.valvobex.candeiasandroid.singletons.GuestsDataHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.List;

public class GetBookingVoucherAsyncTask extends AsyncTask<Void, Void, Void> {
    private final BigInteger bookingID;
    private final WeakReference<Activity> weakReference;
    private Booking booking;
    private List<GuestBooking> guests;
    private CustomProgressBar customProgressBar;
    private boolean forceBack = false;
    /**
     * When true, the voucher screen appears with no animation.
     */
    private boolean noEffect = false;

    public GetBookingVoucherAsyncTask(WeakReference<Activity> weakReference, BigInteger bookingID) {
        this.bookingID = bookingID;
        this.weakReference = weakReference;
    }

    public GetBookingVoucherAsyncTask(WeakReference<Activity> weakReference, BigInteger bookingID, boolean forceBack) {
        this.bookingID = bookingID;
        this.weakReference = weakReference;
        this.forceBack = forceBack;
    }

    public GetBookingVoucherAsyncTask(WeakReference<Activity> weakReference, BigInteger bookingID, boolean forceBack, boolean noEffect) {
        this.bookingID = bookingID;
        this.weakReference = weakReference;
        this.forceBack = forceBack;
        this.noEffect = noEffect;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        customProgressBar = new CustomProgressBar(R.string.loading_voucher, weakReference.get());
        customProgressBar.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            booking = GetBookingRequest.queryForEntries(weakReference.get(), bookingID);
            guests = GetGuestsRequest.queryForEntries(weakReference.get(), bookingID);

        } catch (Exception e) {
            customProgressBar.hide();
            // Cancelling skips onPostExecute, so the holders keep whatever they held before this
            // task.
            cancel(true);
            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Filled before either voucher screen starts, because the intents carry no booking or
        // guest data.
        BookingDataHolder.getInstance().setBooking(booking);
        GuestsDataHolder.getInstance().setGuests(guests);

        customProgressBar.hide();

        // A booking with an online check-in date normally opens CheckinVoucherActivity. If that is
        // already the caller, VoucherActivity opens instead, so the same screen is not stacked on
        // itself.
        if (booking.getCheckin_online_date() != null && !(weakReference.get() instanceof CheckinVoucherActivity)) {
            Intent intent = new Intent(weakReference.get(), CheckinVoucherActivity.class);

            if (weakReference.get() instanceof CheckinActivity) {
                // When coming from CheckinActivity, the "hide_bottom" extra is set to true for the
                // voucher screen.
                intent.putExtra("hide_bottom", true);
            }

            weakReference.get().startActivity(intent);
        } else {
            weakReference.get().startActivity(new Intent(weakReference.get(), VoucherActivity.class));
        }

        if (noEffect)
            weakReference.get().overridePendingTransition(0, 0);

        // Checked after noEffect, so when both flags are true the slide animation is the last
        // transition requested.
        if (forceBack)
            weakReference.get().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }
}
