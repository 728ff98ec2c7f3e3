/*
 * Loads a booking and its guest list off the main thread while a progress bar is shown, then opens
 * the guest check-in screen with both, plus the guest being edited when one is given. The weak
 * activity reference is read again in each phase. onPreExecute shows the bar, doInBackground fills
 * the booking and guests fields, and onPostExecute hides the bar and builds the intent from those
 * fields.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.GuestCheckinActivity;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.GuestBooking;
import com.valvobex.candeiasandroid.net.GetBookingRequest;
import com.valvobex.candeiasandroid.net.GetGuestsRequest;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class AddOrEditGuestAsyncTask extends AsyncTask<Void, Void, Void> {
    private final BigInteger bookingID;
    private final WeakReference<Activity> weakReference;
    /**
     * Null when a new guest is being added, and then no "guestBooking" extra is put on the intent.
     */
    private GuestBooking guestBooking;
    private Booking booking;
    /**
     * Starts as an empty list, so the field holds an empty list until the guest request returns.
     */
    private List<GuestBooking> guests = new ArrayList<>();
    private CustomProgressBar customProgressBar;
    /**
     * When true, the started screen uses the slide-in-from-left animation instead of the default
     * transition.
     */
    private boolean forceBack = false;

    public AddOrEditGuestAsyncTask(WeakReference<Activity> weakReference, GuestBooking guestBooking, BigInteger bookingID) {
        this.weakReference = weakReference;
        this.guestBooking = guestBooking;
        this.bookingID = bookingID;
    }

    /**
     * Same as the three-argument constructor, but the caller chooses the back-style transition.
     */
    public AddOrEditGuestAsyncTask(WeakReference<Activity> weakReference, GuestBooking guestBooking, BigInteger bookingID, boolean forceBack) {
        this.weakReference = weakReference;
        this.guestBooking = guestBooking;
        this.bookingID = bookingID;
        this.forceBack = forceBack;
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
            // Both requests use the same booking ID, and the guest request runs only if the
            // booking request returned without throwing.
            booking = GetBookingRequest.queryForEntries(weakReference.get(), bookingID);
            guests = GetGuestsRequest.queryForEntries(weakReference.get(), bookingID);
        } catch (Exception e) {
            customProgressBar.hide();
            // Cancelling makes AsyncTask skip onPostExecute, so no check-in screen opens after a
            // failed load.
            cancel(true);
            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        customProgressBar.hide();
        Activity activity = weakReference.get();
        // The activity may have been collected while the requests ran, and without it there is
        // nothing to start the intent from.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, GuestCheckinActivity.class);
        if (guestBooking != null) {
            intent.putExtra("guestBooking", guestBooking);
        }
        intent.putExtra("booking", booking);
        // The cast is needed because Intent has no putExtra overload for List, so the list is
        // passed through the Serializable one.
        intent.putExtra("guests", (Serializable) guests);

        activity.startActivity(intent);

        // Called right after startActivity, so the animation pair applies to the transition into
        // the guest check-in screen.
        if (forceBack)
            activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }
}
