/*
 * Loads everything the guest-management screen needs for one booking: the booking, its guests, the
 * latest guests for the membership, and the member with their dependents. Five requests run in
 * order on a background thread. The membership result supplies the member id for the last request.
 * onPostExecute packs the results into an Intent for ManageGuestsActivity. In reload mode it
 * instead reuses the current activity's Intent and restarts that activity without a transition
 * animation. Any failure hides the bar, cancels the task and reports the error.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.ManageGuestsActivity;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.Dependent;
import com.valvobex.candeiasandroid.models.GuestBooking;
import com.valvobex.candeiasandroid.models.IDModel;
import com.valvobex.candeiasandroid.models.MemberAssociate;
import com.valvobex.candeiasandroid.models.Membership;
import com.valvobex.candeiasandroid.net.GetBookingRequest;
import com.valvobex.candeiasandroid.net.GetGuestsRequest;
import com.valvobex.candeiasandroid.net.GetLatestGuestsRequest;
import com.valvobex.candeiasandroid.net.GetMemberAssociatesRequest;
import com.valvobex.candeiasandroid.net.GetMembershipRequest;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class ManageGuestsAsyncTask extends AsyncTask<Void, Void, Void> {
    private WeakReference<Activity> weakReference;
    private BigInteger bookingID;
    private Integer membershipID;
    private Booking booking;
    /**
     * These start as empty lists and are replaced by the request results.
     */
    private List<GuestBooking> guests = new ArrayList<>();
    private List<GuestBooking> latestGuests = new ArrayList<>();
    private MemberAssociate memberAssociate;
    private CustomProgressBar customProgressBar;
    private boolean reload = false;
    /**
     * Used only in reload mode. It is passed on as the "message" extra when it is non-empty.
     */
    private String message;

    public ManageGuestsAsyncTask(WeakReference<Activity> weakReference, BigInteger bookingID, Integer membershipID) {
        this.bookingID = bookingID;
        this.membershipID = membershipID;
        this.weakReference = weakReference;
    }

    public ManageGuestsAsyncTask(WeakReference<Activity> weakReference, BigInteger bookingID, Integer membershipID, boolean reload, String message) {
        this.bookingID = bookingID;
        this.membershipID = membershipID;
        this.weakReference = weakReference;
        this.reload = reload;
        this.message = message;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        customProgressBar = new CustomProgressBar(null, weakReference.get());
        customProgressBar.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            booking = GetBookingRequest.queryForEntries(weakReference.get(),
                    bookingID, true, Integer.valueOf(4),
                    Integer.valueOf(3));

            guests = GetGuestsRequest.queryForEntries(weakReference.get(), bookingID);
            latestGuests = GetLatestGuestsRequest.queryForEntries(weakReference.get(), membershipID);
            // The membership is used only to obtain the member id for the associates request.
            Membership _membership = GetMembershipRequest.queryForEntries(weakReference.get(), membershipID);
            memberAssociate = GetMemberAssociatesRequest.queryForEntries(weakReference.get(), _membership.getMember().getId());
        } catch (Exception e) {
            customProgressBar.hide();
            // Cancelling means AsyncTask skips onPostExecute, so code there never sees the unset
            // fields left by a failed request.
            cancel(true);
            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                customProgressBar.hide();
            }
        }, 500);

        Intent intent;
        if (reload) {
            // Reusing the current Intent keeps its existing extras. The puts below overwrite them
            // key by key.
            intent = weakReference.get().getIntent();
        } else {
            intent = new Intent(weakReference.get(), ManageGuestsActivity.class);
        }
        intent.putExtra("booking", booking);
        intent.putExtra("guests", (Serializable) guests);
        intent.putExtra("latest_guests", (Serializable) latestGuests);
        // Copies the dependents, so adding the member below leaves memberAssociate's own list
        // unchanged.
        List<Dependent> dependentsAndMember = new ArrayList<>(memberAssociate.getDependents());
        // the member is listed together with the dependents
        Dependent newDep = new Dependent();
        // The member becomes a Dependent that carries only the person id, age, birthdate and name,
        // and it is appended last.
        IDModel personID = new IDModel();
        personID.setId(memberAssociate.getPerson().getId());
        newDep.setPerson(personID);
        newDep.setAge(memberAssociate.getAge());
        newDep.setBirthdate(memberAssociate.getBirthdate());
        newDep.setName(memberAssociate.getName());
        dependentsAndMember.add(newDep);
        intent.putExtra("dependents_and_member", (Serializable) dependentsAndMember);

        if (reload) {
            customProgressBar.hide();
            // The activity is finished with the close animation suppressed, then started again
            // with the updated Intent so the screen is rebuilt from the new data.
            weakReference.get().finish();
            weakReference.get().overridePendingTransition(0, 0);

            // A null or empty message removes any "message" extra left in the reused Intent, so an
            // earlier message is not carried over again.
            if (message != null && !message.isEmpty()) {
                intent.putExtra("message", message);
            } else {
                intent.removeExtra("message");
            }
            weakReference.get().startActivity(intent);
        } else {
            weakReference.get().startActivity(intent);
        }
    }
}
