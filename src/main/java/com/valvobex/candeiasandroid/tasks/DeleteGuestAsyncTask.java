/*
 * Removes one guest from a booking through a server request made with the stored user ID, then
 * starts GetBookingCheckingAsyncTask to reload the booking and reopen check-in with a success
 * message. A failed request cancels the task, so the reload and the message only happen when the
 * delete returned normally.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.net.DeleteBookingGuestRequest;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.math.BigInteger;

public class DeleteGuestAsyncTask extends AsyncTask<Void, Void, Void> {
    private WeakReference<Activity> weakReference;
    private BigInteger bookingID;
    private Integer guestID;
    private CustomProgressBar customProgressBar;

    public DeleteGuestAsyncTask(WeakReference<Activity> weakReference, BigInteger bookingID, Integer guestID) {
        this.weakReference = weakReference;
        this.bookingID = bookingID;
        this.guestID = guestID;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        customProgressBar = new CustomProgressBar(R.string.removing_guest, weakReference.get());
        customProgressBar.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The user ID is read through Utility from the activity, not passed in by the caller.
            Integer userID = Utility.getUserID(weakReference.get());
            DeleteBookingGuestRequest.queryForEntries(weakReference.get(), userID, bookingID, guestID);

        } catch (Exception e) {
            customProgressBar.hide();
            cancel(true);
            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        customProgressBar.hide();

        // With noEffect true, the reloaded check-in screen replaces this one without animation,
        // and the success string travels as its "message" extra. A new WeakReference wraps the
        // same activity.
        new GetBookingCheckingAsyncTask(new WeakReference<Activity>(weakReference.get()), bookingID, false, true, weakReference.get().getString(R.string.success_removed_guest)).execute();
    }
}
