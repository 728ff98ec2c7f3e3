/*
 * Loads a booking, its guests, the membership of the booking's customer contract and that member's
 * associates. It then opens the check-in screen when the hotel has online check-in, and returns to
 * the main screen otherwise. The four requests run in sequence because each later one needs an ID
 * from an earlier result: the contract ID comes from the booking and the member ID from the
 * membership. Constructor flags choose how the screen change looks, and a non-empty feedback
 * message is forwarded to check-in.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.CheckinActivity;
import com.valvobex.candeiasandroid.activities.MainActivity;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.GuestBooking;
import com.valvobex.candeiasandroid.models.MemberAssociate;
import com.valvobex.candeiasandroid.models.Membership;
import com.valvobex.candeiasandroid.net.GetBookingRequest;
import com.valvobex.candeiasandroid.net.GetGuestsRequest;
import com.valvobex.candeiasandroid.net.GetMemberAssociatesRequest;
import com.valvobex.candeiasandroid.net.GetMembershipRequest;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.List;

public class GetBookingCheckingAsyncTask extends AsyncTask<Void, Void, Void> {
    private final BigInteger bookingID;
    private final WeakReference<Activity> weakReference;
    private Booking booking;
    private List<GuestBooking> guests;
    private MemberAssociate memberAssociate;
    private CustomProgressBar customProgressBar;
    /**
     * When true, the slide-from-left animation is requested after the next screen is started.
     */
    private boolean forceBack = false;
    /**
     * When true and the check-in screen opens, the calling activity is finished with no
     * transition, so check-in replaces it.
     */
    private boolean noEffect;
    /**
     * Forwarded as the "message" extra only when it is neither null nor empty.
     */
    private String messageFeedback;

    public GetBookingCheckingAsyncTask(WeakReference<Activity> weakReference, BigInteger bookingID) {
        this.bookingID = bookingID;
        this.weakReference = weakReference;
    }

    public GetBookingCheckingAsyncTask(WeakReference<Activity> weakReference, BigInteger bookingID, boolean forceBack) {
        this.bookingID = bookingID;
        this.weakReference = weakReference;
        this.forceBack = forceBack;
    }

    public GetBookingCheckingAsyncTask(WeakReference<Activity> weakReference, BigInteger bookingID, boolean forceBack, boolean noEffect, String messageFeedback) {
        this.bookingID = bookingID;
        this.weakReference = weakReference;
        this.forceBack = forceBack;
        this.noEffect = noEffect;
        this.messageFeedback = messageFeedback;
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
            booking = GetBookingRequest.queryForEntries(weakReference.get(), bookingID);
            guests = GetGuestsRequest.queryForEntries(weakReference.get(), bookingID);
            // The membership is looked up by the contract ID of the booking's customer, and its
            // member ID then selects the associates.
            Membership membership = GetMembershipRequest.queryForEntries(weakReference.get(), booking.getCustomer().getContract_id());

            memberAssociate = GetMemberAssociatesRequest.queryForEntries(weakReference.get(), membership.getMember().getId());

        } catch (Exception e) {
            customProgressBar.hide();
            // Cancelling skips onPostExecute, which reads the booking's hotel from the booking
            // field.
            cancel(true);
            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Intent intent = new Intent(weakReference.get(), CheckinActivity.class);

        intent.putExtra("booking", booking);
        intent.putExtra("guests", (Serializable) guests);
        intent.putExtra("memberAssociate", memberAssociate);
        if (messageFeedback != null && !messageFeedback.isEmpty()) {
            intent.putExtra("message", messageFeedback);
        }

        customProgressBar.hide();

        // Only hotels with online check-in enabled open the check-in screen
        if (booking.getHotel().getCheckin_online() != null && booking.getHotel().getCheckin_online().equals("sim")) {
            // FLAG_ACTIVITY_CLEAR_TOP makes an existing CheckinActivity in the task come forward,
            // with the activities above it closed, instead of a second one being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            weakReference.get().startActivity(intent);
            if (noEffect) {
                // Passing 0 for both animations turns off the transition, so the swap to check-in
                // is not visible.
                weakReference.get().overridePendingTransition(0, 0);
                weakReference.get().finish();
            }
        } else {
            // Without online check-in, the user goes back to MainActivity, and the activities in
            // the task that share this affinity are closed.
            weakReference.get().startActivity(new Intent(weakReference.get(), MainActivity.class));
            weakReference.get().finishAffinity();
            weakReference.get().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        }


        // Checked after both branches, so the slide-from-left animation is requested whichever
        // screen was started.
        if (forceBack)
            weakReference.get().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }
}
