/*
 * Shows the online check-in screen for one booking, built once in onCreate from three intent
 * extras: the booking, its current guests and the member's dependents. Each guest row shows
 * whether its online check-in is confirmed, and each dependent not yet on the booking gets an add
 * button. Taps start async tasks that call the server behind a progress bar. After adding a
 * dependent, GetBookingCheckingAsyncTask runs with a success message, and after confirming
 * check-in, GetBookingVoucherAsyncTask runs. The confirm button is clickable only when the number
 * of confirmed guests equals the expected adults plus children.
 */
package com.valvobex.candeiasandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.Dependent;
import com.valvobex.candeiasandroid.models.GuestBooking;
import com.valvobex.candeiasandroid.models.GuestPayload;
import com.valvobex.candeiasandroid.models.MemberAssociate;
import com.valvobex.candeiasandroid.models.PostBookingGuestsPayload;
import com.valvobex.candeiasandroid.net.PostBookingGuestRequest;
import com.valvobex.candeiasandroid.net.PutConfirmCheckinOnlineRequest;
import com.valvobex.candeiasandroid.tasks.AddOrEditGuestAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetBookingCheckingAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetBookingVoucherAsyncTask;
import com.valvobex.candeiasandroid.tasks.PostGuestDocumentsAsyncTask;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class CheckinActivity extends AppCompatActivity {

    private Booking booking;
    private List<GuestBooking> guests = new ArrayList<>();
    /**
     * Narrowed in onCreate to dependents whose person id is not the customer id of any current
     * guest, so each one listed can still be added.
     */
    private List<Dependent> dependents = new ArrayList<>();

    /**
     * Builds every view in one pass, in this order: check the extras, read the data, filter
     * dependents, compute totals, then render guests, dependents and buttons.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin);

        // All three extras are required. If any is missing, the task is cleared (finish is the
        // fallback when finishAffinity throws) and the splash screen is started. The return stops
        // the rest of onCreate, which would otherwise read data that was never set.
        if (!getIntent().hasExtra("guests")
                || !getIntent().hasExtra("booking")
                || !getIntent().hasExtra("memberAssociate")) {

            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }

            startActivity(new Intent(this, SplashScreenActivity.class));
            return;
        }

        booking = (Booking) getIntent().getSerializableExtra("booking");
        guests = (List<GuestBooking>) getIntent().getSerializableExtra("guests");
        // Only the member's dependents list is kept; nothing else on the member object is used
        // here.
        dependents = ((MemberAssociate) getIntent().getSerializableExtra("memberAssociate")).getDependents();

        // Customer ids of current guests, used as the lookup list for the dependent filter. For
        // example, guests with ids 5 and 8 and dependents with person ids 5 and 9 leave only the
        // dependent with id 9.
        List<Integer> guestsPerson = new ArrayList<>();
        for (GuestBooking guest : guests) {
            guestsPerson.add(guest.getCustomer_id());
        }

        // keep only dependents that are not already guests of the booking
        List<Dependent> dependentToRemoveList = new ArrayList<>();
        for (Dependent dependent : dependents) {
            if (!guestsPerson.contains(dependent.getPerson().getId())) {
                dependentToRemoveList.add(dependent);
            }
        }

        dependents = dependentToRemoveList;

        // A null children count is taken as zero. With 2 adults and null children, the expected
        // total is 2.
        int children = 0;

        if (booking.getChildren_guests() != null) {
            children = booking.getChildren_guests().intValue();
        }

        int totalOfGuests = booking.getAdult_guests().intValue() + children;

        TextView tvTotalSelectedGuest = findViewById(R.id.tv_guests_info);

        // The format is filled with the number of guests added so far and then the expected total.
        Utility.displayHTMLTextView(tvTotalSelectedGuest,
                String.format(getResources().getString(R.string.total_selected_guests), guests.size(), totalOfGuests));

        int countConfirmedCheckin = 0;

        // Only a confirmation value equal to exactly "sim" counts; any other value, including a
        // different letter case, counts as not confirmed.
        for (GuestBooking bk : guests) {
            if (bk.getConfirmed_checkin_online().equals("sim")) {
                countConfirmedCheckin++;
            }
        }

        TextView tvNotCompleted = findViewById(R.id.tv_not_completed);
        LinearLayout llNewGuestGroup = findViewById(R.id.ll_new_guest_group);

        final Button btnConfirmCheckin = findViewById(R.id.btn_confirm_checkin);

        // setOnClickListener marks the view clickable, so the setClickable calls below, which run
        // after it, decide whether taps reach this listener.
        btnConfirmCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PutConfirmCheckinOnlineAsyncTask(new WeakReference<>(CheckinActivity.this), booking.getId()).execute();
            }
        });

        // For example, with 2 adults, 1 child and 3 confirmed guests, the button gets the accent
        // color and is clickable. With only 2 confirmed, it stays greyed and not clickable, and
        // the not-completed notice is shown.
        if (countConfirmedCheckin == totalOfGuests) {

            tvNotCompleted.setVisibility(View.GONE);
            Utility.changeTextviewDrawableColor(CheckinActivity.this,
                    0,
                    0,
                    tvTotalSelectedGuest,
                    R.drawable.ic_check,
                    R.color.success);

            btnConfirmCheckin.setBackgroundTintList(getResources().getColorStateList(R.color.accent));
            btnConfirmCheckin.setTextColor(getResources().getColor(R.color.monochromaticLightest));
            btnConfirmCheckin.setClickable(true);

        } else {
            tvNotCompleted.setVisibility(View.VISIBLE);
            Utility.changeTextviewDrawableColor(CheckinActivity.this,
                    0,
                    0,
                    tvTotalSelectedGuest,
                    R.drawable.ic_alert,
                    R.color.error);

            btnConfirmCheckin.setBackgroundTintList(getResources().getColorStateList(R.color.background));
            btnConfirmCheckin.setTextColor(getResources().getColor(R.color.monochromaticDark));
            btnConfirmCheckin.setClickable(false);
        }

        // Once the guest list fills the expected total, the option to add other guests is hidden.
        if (guests.size() == totalOfGuests) {
            llNewGuestGroup.setVisibility(View.GONE);
        }

        LinearLayout llAddedGuests = findViewById(R.id.ll_added_guests);

        for (final GuestBooking guest : guests) {

            // Inflated without a parent and attached to the container at the end of each
            // iteration.
            View guestView = getLayoutInflater().inflate(R.layout.item_added_booking_guest_checkin, null);
            TextView tvFullName = guestView.findViewById(R.id.tv_full_name);
            String guestType = guest.getGuest_type();

            //mostra responsavel
            if (booking.getCustomer() != null
                    && booking.getCustomer().getResponsible_id() != null
                    && booking.getCustomer().getResponsible_id().equals(guest.getCustomer_id())) {
                // Changes only the label that is shown; the checks below still read the guest's
                // own type.
                guestType = getString(R.string.responsible);
            }

            tvFullName.setText(String.format(
                    getResources().getString(R.string.one_hyphen_another),
                    StringUtils.capitalize(guest.getName()),
                    StringUtils.capitalize(guestType)
            ));

            // By Java precedence this reads as: the type differs from the guest string, or (the
            // type is the guest string and the document type is "cpf"), or the document type is
            // null. Those rows get an upload icon and open the documents task. Only guest-type
            // rows with some other non-null document type fall to the pencil branch.
            if (!guest.getGuest_type().equals(getString(R.string.guest))
                    || ((guest.getGuest_type().equals(getString(R.string.guest))
                    && "cpf".equals(guest.getDocument_type()) || guest.getDocument_type() == null))) {

                // The start icon shows the confirmation state and the end icon shows the action a
                // tap performs.
                if (guest.getConfirmed_checkin_online().equals("sim")) {
                    Utility.changeTextviewDrawableColor(CheckinActivity.this,
                            R.drawable.ic_clipboard_yes,
                            R.color.success,
                            tvFullName,
                            R.drawable.ic_upload,
                            R.color.primary);
                } else {
                    Utility.changeTextviewDrawableColor(CheckinActivity.this,
                            R.drawable.ic_clipboard_no,
                            R.color.error,
                            tvFullName,
                            R.drawable.ic_upload,
                            R.color.primary);
                }

                tvFullName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PostGuestDocumentsAsyncTask(new WeakReference<Activity>(CheckinActivity.this),
                                guest,
                                booking.getId()).execute();
                    }
                });

            } else {

                if (guest.getConfirmed_checkin_online().equals("sim")) {
                    Utility.changeTextviewDrawableColor(CheckinActivity.this,
                            R.drawable.ic_clipboard_yes,
                            R.color.success,
                            tvFullName,
                            R.drawable.ic_pencil,
                            R.color.primary);
                } else {
                    Utility.changeTextviewDrawableColor(CheckinActivity.this,
                            R.drawable.ic_clipboard_no,
                            R.color.error,
                            tvFullName,
                            R.drawable.ic_pencil,
                            R.color.primary);
                }

                tvFullName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In this branch, a type of "convidado" opens the add-or-edit task for
                        // this guest; any other type goes to the documents task.
                        if (guest.getGuest_type() != null && guest.getGuest_type().equals("convidado")) {
                            new AddOrEditGuestAsyncTask(new WeakReference<Activity>(CheckinActivity.this),
                                    guest,
                                    booking.getId()).execute();
                        } else {
                            new PostGuestDocumentsAsyncTask(new WeakReference<Activity>(CheckinActivity.this),
                                    guest,
                                    booking.getId()).execute();
                        }
                    }
                });
            }
            llAddedGuests.addView(guestView);
        }

        LinearLayout llDependents = findViewById(R.id.ll_dependents);

        // Each remaining dependent gets a row whose button posts that single person as a new
        // guest.
        for (final Dependent dependent : dependents) {

            View dependentView = getLayoutInflater().inflate(R.layout.item_added_booking_guest_dependent, null);

            final Button btnAddGuest = dependentView.findViewById(R.id.btn_add_guest);

            btnAddGuest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a one-guest payload from the dependent's person id, birthdate and
                    // name, with children's age validation turned on, and posts it for this
                    // booking.
                    PostBookingGuestsPayload postBookingGuestsPayload = new PostBookingGuestsPayload();
                    postBookingGuestsPayload.setValidate_children_age(true);

                    List<GuestPayload> guestPayloads = new ArrayList<>();

                    GuestPayload guestPayload = new GuestPayload();
                    guestPayload.setId(dependent.getPerson().getId());
                    guestPayload.setBirthdate(dependent.getBirthdate());
                    guestPayload.setName(dependent.getName());
                    guestPayloads.add(guestPayload);
                    postBookingGuestsPayload.setGuests(guestPayloads);

                    new PostGuestAsyncTask(new WeakReference<>(CheckinActivity.this),
                            postBookingGuestsPayload,
                            booking.getId()).execute();
                }
            });

            // INVISIBLE hides the add buttons once the booking is full but keeps their space, so
            // the dependent names stay aligned.
            if (guests.size() == totalOfGuests) {
                btnAddGuest.setVisibility(View.INVISIBLE);
            }

            TextView tvFullName = dependentView.findViewById(R.id.tv_full_name);
            tvFullName.setText(StringUtils.capitalize(dependent.getName()));

            llDependents.addView(dependentView);
        }

        Button btnNewOtherGuest = findViewById(R.id.btn_new_other_guest);
        btnNewOtherGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes no guest to the same task that the guest rows open with a guest.
                new AddOrEditGuestAsyncTask(new WeakReference<Activity>(CheckinActivity.this),
                        null,
                        booking.getId()).execute();
            }
        });

        TextView tvNewOtherGuest = findViewById(R.id.tv_other_guests_info);
        Utility.displayHTMLTextView(tvNewOtherGuest, getResources().getString(R.string.other_guests_info_checkin));

        // The optional message extra is shown as a snackbar on the main view only when it is
        // present and non-null.
        if (getIntent().hasExtra("message")
                && getIntent().getStringExtra("message") != null) {
            Utility.showInfoSnackbar(findViewById(R.id.main), getIntent().getStringExtra("message"), false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static and holding only a weak reference, so a pending task does not keep the activity
     * alive. It shows a progress bar on the UI thread and sends the confirm request in the
     * background. On success it hides the bar and starts GetBookingVoucherAsyncTask with the flags
     * false and true.
     */
    private static class PutConfirmCheckinOnlineAsyncTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<Activity> weakReference;
        private BigInteger bookingID;
        private CustomProgressBar customProgressBar;

        PutConfirmCheckinOnlineAsyncTask(WeakReference<Activity> activityWeakReference, BigInteger bookingID) {
            this.weakReference = activityWeakReference;
            this.bookingID = bookingID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created in onPreExecute on the UI thread, with no message text.
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                PutConfirmCheckinOnlineRequest.queryForEntries(weakReference.get(), bookingID);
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

            new GetBookingVoucherAsyncTask(new WeakReference<Activity>(weakReference.get()),
                    bookingID,
                    false,
                    true
            ).execute();
        }
    }

    /**
     * Follows the same pattern as the confirm task, but shows an adding-guest message and, on
     * success, runs GetBookingCheckingAsyncTask with the success text.
     */
    private static class PostGuestAsyncTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<Activity> weakReference;
        private PostBookingGuestsPayload postBookingGuestsPayload;
        private BigInteger bookingID;
        private CustomProgressBar customProgressBar;

        PostGuestAsyncTask(WeakReference<Activity> activityWeakReference, PostBookingGuestsPayload postBookingGuestsPayload, BigInteger bookingID) {
            this.weakReference = activityWeakReference;
            this.postBookingGuestsPayload = postBookingGuestsPayload;
            this.bookingID = bookingID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            customProgressBar = new CustomProgressBar(R.string.adding_guest, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                PostBookingGuestRequest.queryForEntries(weakReference.get(), bookingID, postBookingGuestsPayload);
            } catch (Exception e) {
                customProgressBar.hide();
                // Cancelling here means onPostExecute is skipped, so no success message is passed
                // on after a failed post.
                cancel(true);
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            customProgressBar.hide();

            // If the activity was collected meanwhile, the reload is skipped.
            Activity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            // Wraps the strong local reference, which was checked for null just above.
            new GetBookingCheckingAsyncTask(new WeakReference<Activity>(activity),
                    bookingID,
                    false,
                    true,
                    activity.getString(R.string.success_guest_added)
            ).execute();
        }
    }
}
