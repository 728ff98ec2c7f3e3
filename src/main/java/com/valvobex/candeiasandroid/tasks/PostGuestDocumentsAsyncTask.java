/*
 * Loads the data the guest documents screen needs and then opens that screen. doInBackground runs
 * four requests in order: document types, person document types, the booking, and that booking's
 * guests. onPostExecute puts these, with the given guest and an optional origin, into the intent
 * for GuestDocumentsActivity. When any request throws, the task is cancelled, so onPostExecute and
 * the screen launch are skipped.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.GuestDocumentsActivity;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.DocumentType;
import com.valvobex.candeiasandroid.models.GuestBooking;
import com.valvobex.candeiasandroid.models.PersonDocumentType;
import com.valvobex.candeiasandroid.net.GetBookingRequest;
import com.valvobex.candeiasandroid.net.GetDocumentTypesRequest;
import com.valvobex.candeiasandroid.net.GetGuestsRequest;
import com.valvobex.candeiasandroid.net.GetPersonDocumentTypesRequest;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class PostGuestDocumentsAsyncTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<Activity> weakReference;
    private GuestBooking guestBooking;
    private BigInteger bookingID;
    private List<DocumentType> documentTypes;
    private List<PersonDocumentType> personDocumentTypes;
    private Booking booking;
    /**
     * Starts empty and is replaced by the guests request result.
     */
    private List<GuestBooking> guests = new ArrayList<>();
    /**
     * Set only by the four-argument constructor; while null, no "origin" extra is added.
     */
    private String origin = null;

    private CustomProgressBar customProgressBar;

    public PostGuestDocumentsAsyncTask(WeakReference<Activity> weakReference, GuestBooking guestBooking, BigInteger bookingID) {
        this.weakReference = weakReference;
        this.guestBooking = guestBooking;
        this.bookingID = bookingID;
    }

    public PostGuestDocumentsAsyncTask(WeakReference<Activity> weakReference, GuestBooking guestBooking, BigInteger bookingID, String origin) {
        this.weakReference = weakReference;
        this.guestBooking = guestBooking;
        this.bookingID = bookingID;
        this.origin = origin;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // No text resource is passed for this progress bar.
        customProgressBar = new CustomProgressBar(null, weakReference.get());
        customProgressBar.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The requests run one after another, so an exception in one skips those after it.
            documentTypes = GetDocumentTypesRequest.queryForEntries(weakReference.get());
            personDocumentTypes = GetPersonDocumentTypesRequest.queryForEntries(weakReference.get());
            booking = GetBookingRequest.queryForEntries(weakReference.get(), bookingID);
            guests = GetGuestsRequest.queryForEntries(weakReference.get(), bookingID);
        } catch (Exception e) {
            customProgressBar.hide();
            cancel(true);
            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        customProgressBar.hide();
        Intent intent = new Intent(weakReference.get(), GuestDocumentsActivity.class);
        intent.putExtra("guestBooking", guestBooking);
        // The lists go in as Serializable extras; the cast succeeds only if the list object
        // returned by the request is itself Serializable.
        intent.putExtra("documentTypes", (Serializable) documentTypes);
        intent.putExtra("personDocumentTypes", (Serializable) personDocumentTypes);
        intent.putExtra("booking", booking);
        intent.putExtra("guests", (Serializable) guests);
        if (origin != null) {
            intent.putExtra("origin", (Serializable) origin);
        }
        weakReference.get().startActivity(intent);
    }
}
