/*
 * Lets a member view, add and remove the guests of one booking, with every change sent to the
 * server and the screen then rebuilt. onCreate reads the booking, its current guests, recent guest
 * names and the member's dependents from the launching Intent. It lists current guests with remove
 * buttons and dependents not yet on the booking with add buttons, and shows a form for other
 * guests that can be prefilled from the recent names. Every add or remove runs a nested AsyncTask
 * under a progress bar; on success it starts ManageGuestsAsyncTask with a success message to
 * refresh the screen.
 */
package com.valvobex.candeiasandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.Dependent;
import com.valvobex.candeiasandroid.models.GuestBooking;
import com.valvobex.candeiasandroid.models.GuestPayload;
import com.valvobex.candeiasandroid.models.PostBookingGuestsPayload;
import com.valvobex.candeiasandroid.net.DeleteBookingGuestRequest;
import com.valvobex.candeiasandroid.net.PostBookingGuestRequest;
import com.valvobex.candeiasandroid.singletons.BookingsDataHolder;
import com.valvobex.candeiasandroid.tasks.GetBookingVoucherAsyncTask;
import com.valvobex.candeiasandroid.tasks.ManageGuestsAsyncTask;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Mask;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen state lives in the fields below and in listeners bound once in onCreate; nothing is
 * rebuilt in place, so a refresh relies on ManageGuestsAsyncTask delivering fresh data.
 */
public class ManageGuestsActivity extends AppCompatActivity {
    
    /**
     * Booking being edited, taken from the "booking" extra; its id and customer contract id are
     * passed to every add and remove task.
     */
    private Booking booking;
    
    /**
     * Guests already on the booking; their count is checked against the booking's adult plus
     * children capacity.
     */
    private List<GuestBooking> guests = new ArrayList<>();
    /**
     * Past guests whose names feed the autocomplete; picking one copies that guest's customer id,
     * name and birth date into the payload.
     */
    private List<GuestBooking> latestGuests = new ArrayList<>();
    /**
     * Starts as every dependent from the Intent, then is narrowed in onCreate to those not already
     * on the booking.
     */
    private List<Dependent> dependentsAndMember = new ArrayList<>();
    
    /**
     * Payload built by the confirm button; the clear button resets it to null.
     */
    private PostBookingGuestsPayload postBookingGuestInsert;
    
    /**
     * Past guest matched by the chosen autocomplete name; read only while
     * selectedThroughAutocomplete is true.
     */
    private GuestBooking selectedAutocompleteGuest;
    
    /**
     * Flipped on each tap of the new-guest button and decides whether the add-guest form and
     * keyboard are shown.
     */
    private boolean includeClicked = false;
    /**
     * When true, the confirm button skips the gender check and takes id, name and birth date from
     * selectedAutocompleteGuest rather than from the form.
     */
    private boolean selectedThroughAutocomplete = false;
    
    /**
     * Everything except the optional message snackbar depends on the "booking" extra; without it
     * the lists and buttons get no data or listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_guests);
            
        TextView textviewOtherGuestsInfo = this.findViewById(R.id.tv_other_guests_info);
        Utility.displayHTMLTextView(textviewOtherGuestsInfo, getResources().getString(R.string.other_guests_info));
        
        TextView textViewSelectGuestInfo = this.findViewById(R.id.tv_select_guest_info);
        Utility.displayHTMLTextView(textViewSelectGuestInfo, getResources().getString(R.string.select_guest_info));
        
        if (getIntent().hasExtra("booking") && getIntent().getSerializableExtra("booking") != null) {
            booking = (Booking) getIntent().getSerializableExtra("booking");
            
            // If the extra does not cast to a Booking, the task is closed, with a plain finish as
            // fallback, and the app restarts at the splash screen.
            if (booking == null) {
                try {
                    finishAffinity();
                } catch (Exception e) {
                    finish();
                }
    
                Intent intent = new Intent(ManageGuestsActivity.this, SplashScreenActivity.class);
                startActivity(intent);
                return;
            }
            
            // These three extras are read without null checks, so callers must always send all of
            // them with the booking.
            guests = (List<GuestBooking>) getIntent().getSerializableExtra("guests");
            latestGuests = (List<GuestBooking>) getIntent().getSerializableExtra("latest_guests");
            dependentsAndMember = (List<Dependent>) getIntent().getSerializableExtra("dependents_and_member");
    
            // Only offer dependents that are not already guests of this booking
            List<Object> guestCustomerIds = new ArrayList<>();
            // Builds the list of customer ids already on the booking. For example, with guest
            // customer ids [10, 12] and dependents with person ids 10 and 15, only the dependent
            // with id 15 is kept.
            guests.forEach(item -> guestCustomerIds.add(item.getCustomer_id()));
            List<Dependent> dependentsAux = new ArrayList<>();
            dependentsAndMember.forEach(item -> {
                if (!guestCustomerIds.contains(item.getPerson().getId())) {
                    dependentsAux.add(item);
                }
            });
            dependentsAndMember = dependentsAux;
            
            // Children capacity may be null and counts as 0. With 2 adults and no children field,
            // maxGuests is 2.
            int maxGuests = booking.getChildren_guests() == null ? 0 : booking.getChildren_guests();
            maxGuests = booking.getAdult_guests() + maxGuests;
    
            TextView textviewAddGuestInfo = this.findViewById(R.id.tv_guests_info);
            
            // Shows how many guests are on the booking out of the maximum, for example 1 of 2.
            Utility.displayHTMLTextView(
                textviewAddGuestInfo,
                String.format(
                    getResources().getString(R.string.guest_until_moment),
                    guests.size(),
                    maxGuests
                )
            );
            
            LinearLayout linearLayoutAddedGuests = this.findViewById(R.id.ll_added_guests);
            
            // Adds one row per current guest; the inflated views are not attached to a parent
            // until addView below.
            for (final GuestBooking guest : guests) {
                View viewAddedGuest = getLayoutInflater().inflate(R.layout.item_added_booking_guest,  null);
                
                final ImageButton buttonRemoveGuest = viewAddedGuest.findViewById(R.id.btn_remove_guest);
                TextView textviewFullName = viewAddedGuest.findViewById(R.id.tv_full_name);
                
                // Age is worked out from the stored birth date string and used both for the text
                // and to pick the plural form.
                int guestAge = DateUtils.calculateAge(DateUtils.stringDateToDate(guest.getBirth_date()));
    
                // guestAge is the quantity that selects the plural string, and the format values
                // are name, birth date as dd/MM/yyyy, and age.
                textviewFullName.setText(getResources().getQuantityString(
                    R.plurals.guest_name_plurals,
                    guestAge,
                    guest.getName(),
                    DateUtils.formatDate(DateUtils.stringDateToDate(guest.getBirth_date()), "dd/MM/yyyy"),
                    guestAge)
                );
                
                // The booking holder's own row gets no remove button and a darker icon, so they
                // cannot be removed from their own booking.
                if (guest.getCustomer_id().equals(booking.getCustomer().getId())) {
                    buttonRemoveGuest.setVisibility(View.GONE);
                    Utility.changeTextviewDrawableColor(this, R.drawable.ic_person, R.color.primaryDark, textviewFullName);
                } else {
                    Utility.changeTextviewDrawableColor(this, R.drawable.ic_person, R.color.monochromaticLightest, textviewFullName);   
                }
                
                buttonRemoveGuest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal uses the guest record id, not the customer id. The result comes
                        // back through a new screen load, not by editing this list.
                        new DeleteGuestAsyncTask(
                            new WeakReference<>(ManageGuestsActivity.this),
                            booking.getId(),
                            guest.getId(),
                            booking.getCustomer().getContract_id()
                        ).execute();
                    }
                });
                
                linearLayoutAddedGuests.addView(viewAddedGuest);
            }
            
            LinearLayout linearLayoutDependentsAndMember = this.findViewById(R.id.ll_dependents);
            
            // Each remaining dependent gets an add button that posts that person at once, skipping
            // the form.
            for (final Dependent dependent : dependentsAndMember) {
                View viewAddedGuest = getLayoutInflater()
                    .inflate(R.layout.item_added_booking_guest_dependent,  null);
                
                Button button = viewAddedGuest.findViewById(R.id.btn_add_guest);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PostBookingGuestsPayload postBookingGuestsPayload = new PostBookingGuestsPayload();
    
                        // The server is asked to check children's ages, the same as for guests
                        // added through the form.
                        postBookingGuestsPayload.setValidate_children_age(true);
                        
                        List<GuestPayload> guests = new ArrayList<>();
                        GuestPayload guest = new GuestPayload();
                        
                        // The dependent's person id becomes the guest id, the same id space the
                        // filter above compares against guest customer ids.
                        guest.setId(dependent.getPerson().getId());
                        guest.setBirthdate(dependent.getBirthdate());
                        guest.setName(dependent.getName());
                        guests.add(guest);
                        postBookingGuestsPayload.setGuests(guests);
                        
                        new PostGuestAsyncTask(
                            new WeakReference<>(ManageGuestsActivity.this),
                            postBookingGuestsPayload,
                            booking.getId(),
                            booking.getCustomer().getContract_id()
                        ).execute();
                    }
                });
                
                TextView textviewFullName = viewAddedGuest.findViewById(R.id.tv_full_name);
                textviewFullName.setText(dependent.getName());
                linearLayoutDependentsAndMember.addView(viewAddedGuest);
            }
            
            final Button buttonNewOtherGuest = this.findViewById(R.id.btn_new_other_guest);
            final AutoCompleteTextView autoCompleteTextviewFullName = this.findViewById(R.id.act);
            final EditText editTextBirthDate = this.findViewById(R.id.et_birth_date);
            final Spinner spinnerGender = this.findViewById(R.id.sp_gender);
            final Button buttonClear = this.findViewById(R.id.btn_clear);
            final Button buttonConfirm = this.findViewById(R.id.btn_confirm);
            
            final LinearLayout linearLayoutAddGuestForm = this.findViewById(R.id.ll_add_guest_form);
            // The form starts hidden whatever includeClicked says; the first tap sets the flag to
            // true and shows it.
            linearLayoutAddGuestForm.setVisibility(View.GONE);
    
            // When the booking is exactly full, the button only looks disabled and gets no
            // listener, so tapping it does nothing.
            if (maxGuests == guests.size()) {
                buttonNewOtherGuest.setBackgroundColor(getResources().getColor(R.color.background));
                buttonNewOtherGuest.setTextColor(getResources().getColor(R.color.monochromaticDark));
            } else {
                buttonNewOtherGuest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard is hidden when the form closes and shown for the name field
                        // when it opens.
                        includeClicked = !includeClicked;
                        
                        if (!includeClicked) {
                            Utility.hideKeyboard(ManageGuestsActivity.this);
                        } else {
                            autoCompleteTextviewFullName.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(autoCompleteTextviewFullName, InputMethodManager.SHOW_IMPLICIT);
                        }
                        
                        linearLayoutAddGuestForm.setVisibility(includeClicked ? View.VISIBLE : View.GONE);
                    }
                });   
            }
            
            // Copies past guest names, in order, into the autocomplete source; duplicate names
            // appear twice.
            String[] stringList = new String[latestGuests.size()];
            
            int i = 0;
            for (GuestBooking guest : latestGuests) {
                stringList[i] = guest.getName();
                i++;
            }
            
            ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                stringList
            );
            
            autoCompleteTextviewFullName.setAdapter(stringArrayAdapter);
            autoCompleteTextviewFullName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Finds the first past guest whose name equals the chosen text, so with
                    // duplicate names the earliest entry in latestGuests wins.
                    Object item = parent.getItemAtPosition(position);
                    if (item instanceof String) {
                        for (GuestBooking guest : latestGuests) {
                            if (guest.getName().equals(item)) {
                                selectedAutocompleteGuest = guest;
                                break;
                            }
                        }
                        
                        // Locks the name, gender and birth date fields so the stored record is
                        // sent as is; only the clear button unlocks them.
                        Utility.hideKeyboard(ManageGuestsActivity.this);
                        
                        autoCompleteTextviewFullName.clearFocus();
                        autoCompleteTextviewFullName.setClickable(false);
                        autoCompleteTextviewFullName.setEnabled(false);
                        
                        spinnerGender.setClickable(false);
                        spinnerGender.setEnabled(false);
                        
                        // The stored date is converted to the Brazilian display format, which
                        // passes the confirm button's date checks.
                        editTextBirthDate.setText(
                            DateUtils.stringDbDataToBrazilianStringDate(selectedAutocompleteGuest.getBirth_date())
                        );
    
                        editTextBirthDate.setEnabled(false);
                        editTextBirthDate.setClickable(false);
    
                        selectedThroughAutocomplete = true;
                    }
                }
            });
    
            autoCompleteTextviewFullName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done and Next on the name field move straight to the gender spinner and open
                    // it. Returning true for every action means the IME never sees one as
                    // unhandled.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                        Utility.hideKeyboard(ManageGuestsActivity.this);
                        autoCompleteTextviewFullName.clearFocus();
                        spinnerGender.requestFocus();
                        spinnerGender.performClick();
                    }
                    return true;
                }
            });
            
            spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The item "tratamento" means no gender chosen yet; any other choice moves on
                    // to the birth date field.
                    if (!spinnerGender.getSelectedItem().toString().equals("tratamento")) {
                        spinnerGender.setFocusableInTouchMode(false);
                        spinnerGender.clearFocus();
    
                        editTextBirthDate.requestFocus();
    
                        // A synthetic tap at (0, 0) on the birth date field, a down then an up
                        // event, acts as a user touch to give it input focus.
                        float x = 0.0f;
                        float y = 0.0f;
    
                        editTextBirthDate.dispatchTouchEvent(MotionEvent.obtain(
                            SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0
                        ));
    
                        editTextBirthDate.dispatchTouchEvent(MotionEvent.obtain(
                            SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0
                        ));
    
                        // Asks the keyboard to show after the spinner closes so the date can be
                        // typed at once.
                        InputMethodManager imm = (InputMethodManager) getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(autoCompleteTextviewFullName, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
    
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
            
            // Input is passed through the birth-date mask, giving text in dd/MM/yyyy shape that
            // the confirm button's parsing expects.
            editTextBirthDate.addTextChangedListener(Mask.insert(Mask.MaskType.BIRTHDATE, editTextBirthDate));
            
            buttonClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Undoes an autocomplete pick: the flags and payload are cleared and all three
                    // fields are enabled and emptied.
                    selectedThroughAutocomplete = false;
                    selectedAutocompleteGuest = null;
                    postBookingGuestInsert = null;
    
                    autoCompleteTextviewFullName.clearFocus();
                    autoCompleteTextviewFullName.setClickable(true);
                    autoCompleteTextviewFullName.setEnabled(true);
                    autoCompleteTextviewFullName.setText("");
    
                    spinnerGender.clearFocus();
                    spinnerGender.setClickable(true);
                    spinnerGender.setEnabled(true);
                    // Position 0 sets the spinner back to its first item, which the gender check
                    // treats as not chosen when it is "tratamento".
                    spinnerGender.setSelection(0);
    
                    editTextBirthDate.clearFocus();
                    editTextBirthDate.setClickable(true);
                    editTextBirthDate.setEnabled(true);
                    editTextBirthDate.setText("");
                }
            });
            
            buttonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name must contain at least one space, so "Ana" is rejected and "Ana
                    // Souza" passes.
                    if (autoCompleteTextviewFullName.getText() == null
                    || autoCompleteTextviewFullName.getText().toString().isEmpty()
                    || !autoCompleteTextviewFullName.getText().toString().contains(" ")){
                        autoCompleteTextviewFullName.setError("Preencha o nome e sobrenome");
                        autoCompleteTextviewFullName.requestFocus();
                        return;
                    }
                    
                    // The gender check runs only for typed-in guests; an autocomplete pick sends
                    // no gender.
                    if (!selectedThroughAutocomplete && spinnerGender.getSelectedItem().toString().equals("tratamento")) {
                        spinnerGender.setFocusableInTouchMode(true);
                        spinnerGender.requestFocus();
    
                        Utility.showInfoSnackbar(
                            findViewById(R.id.main),
                            R.string.fill_gender,
                            true
                        );
                        return;
                    }
                    
                    if (editTextBirthDate.getText() == null || editTextBirthDate.getText().toString().isEmpty()) {
                        editTextBirthDate.setError("Campo obrigatório.");
                        editTextBirthDate.requestFocus();
                        return;
                    }
                    
                    // Under 10 characters cannot be a full dd/MM/yyyy date. "1/2/1990" fails here
                    // before the date is checked as a real day.
                    if (editTextBirthDate.getText().toString().length() < 10
                    || !DateUtils.isDateValid(editTextBirthDate.getText().toString())) {
                        editTextBirthDate.setError("Data inválida.");
                        editTextBirthDate.requestFocus();
                        return;
                    }
                    
                    // dd/MM/yyyy -> yyyy-MM-dd
                    String birthDate = editTextBirthDate.getText().toString().split("/")[2]
                        .concat("-")
                        .concat(editTextBirthDate.getText().toString().split("/")[1])
                        .concat("-")
                        .concat(editTextBirthDate.getText().toString().split("/")[0]);
                    
                    // A new payload replaces the old one on every confirm, so two quick taps post
                    // two separate requests.
                    postBookingGuestInsert = new PostBookingGuestsPayload();
                    postBookingGuestInsert.setValidate_children_age(true);
    
                    GuestPayload guest = new GuestPayload();
                    // A typed-in guest has no id, so the server is sent only name, birth date and
                    // gender. A picked guest is sent their customer id, name and stored birth
                    // date.
                    guest.setId(selectedThroughAutocomplete ? selectedAutocompleteGuest.getCustomer_id() : null);
                    guest.setName(selectedThroughAutocomplete ? selectedAutocompleteGuest.getName() : autoCompleteTextviewFullName.getText().toString());
                    // The stored birth date is sent unchanged for a picked guest, while a typed
                    // date uses the converted form. For example, "25/12/1990" becomes
                    // "1990-12-25".
                    guest.setBirthdate(selectedThroughAutocomplete ? selectedAutocompleteGuest.getBirth_date() : birthDate);
                    
                    guest.setGender(selectedThroughAutocomplete ? null : StringUtils.getGender(spinnerGender.getSelectedItem().toString()));
                    
                    List<GuestPayload> guests = new ArrayList<>();
                    guests.add(guest);
    
                    postBookingGuestInsert.setGuests(guests);
    
                    new ManageGuestsActivity.PostGuestAsyncTask(
                        new WeakReference<>(ManageGuestsActivity.this),
                        postBookingGuestInsert,
                        booking.getId(),
                        booking.getCustomer().getContract_id()
                    ).execute();
                }
            });
        }
        
        // An optional message, such as the success text passed by ManageGuestsAsyncTask, is shown
        // when the screen opens.
        if (getIntent().hasExtra("message") && getIntent().getStringExtra("message") != null) {
            Utility.showInfoSnackbar(
                this.findViewById(R.id.main),
                getIntent().getStringExtra("message"),
                false
            );
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation clears the shared bookings cache so the next list load starts fresh, then
        // loads this booking's voucher instead of simply finishing.
        switch (item.getItemId()) {
            case android.R.id.home:
                BookingsDataHolder.getInstance().setBookings(null);
            
                new GetBookingVoucherAsyncTask(
                    new WeakReference<Activity>(this),
                    booking.getId(),
                    true
                ).execute();
                
                return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Shows a progress bar, posts the payload for the booking on a worker thread, then reloads the
     * screen through ManageGuestsAsyncTask.
     */
    private static class PostGuestAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * A weak reference so a queued task does not keep a closed screen alive; get() may return
         * null once it is gone.
         */
        private WeakReference<Activity> weakReference;
        
        private CustomProgressBar customProgressBar;
        
        private PostBookingGuestsPayload postBookingGuestsPayload;
        
        private BigInteger bookingID;
        /**
         * Holds the booking customer's contract id, which is passed on to ManageGuestsAsyncTask
         * for the reload.
         */
        private Integer membershipID;
        
        PostGuestAsyncTask(
            WeakReference<Activity> weakReference,
            PostBookingGuestsPayload postBookingGuestsPayload,
            BigInteger bookingID,
            Integer membershipID
        ) {
            this.weakReference = weakReference;
            this.postBookingGuestsPayload = postBookingGuestsPayload;
            this.bookingID = bookingID;
            this.membershipID = membershipID;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            customProgressBar = new CustomProgressBar(
                R.string.adding_guest,
                weakReference.get()
            );
    
            customProgressBar.show();
        }
        
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on the AsyncTask worker thread; the request gets the activity as context, the
            // booking id and the payload.
            try {
                PostBookingGuestRequest.queryForEntries(
                    weakReference.get(),
                    bookingID,
                    postBookingGuestsPayload
                );
            } catch (Exception e) {
                customProgressBar.hide();
                // After cancel, AsyncTask calls onCancelled in place of onPostExecute, so a failed
                // post never triggers the success reload.
                this.cancel(true);

                // Passes the exception and the screen's main view to ErrorHandler, which decides
                // how to report it.
                ErrorHandler.throwError(
                    weakReference.get(),
                    e,
                    weakReference.get().findViewById(R.id.main)
                );
            }
            
            return null;
        }
    
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            
            // Runs on the main thread only after a post without errors; the progress bar is hidden
            // before the activity is checked.
            customProgressBar.hide();
    
            Activity activity = weakReference.get();
            // The screen may already be gone; in that case no reload starts.
            if (activity == null) {
                return;
            }
    
            // Reloads guest data for the booking and reopens the screen with the success message,
            // through the same message extra onCreate reads.
            new ManageGuestsAsyncTask(
                new WeakReference<Activity>(activity),
                bookingID,
                membershipID,
                true,
                activity.getString(R.string.success_guest_added)
            ).execute();
        }
    }
    
    /**
     * Same flow as PostGuestAsyncTask but deletes one guest record; on success it reloads with a
     * removal message.
     */
    private static class DeleteGuestAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Activity> weakReference;
        
        private CustomProgressBar customProgressBar;
        
        private BigInteger bookingID;
        /**
         * The GuestBooking record id of the guest to remove, not the person's customer id.
         */
        private Integer guestID;
        private Integer membershipID;
    
        DeleteGuestAsyncTask(
            WeakReference<Activity> weakReference,
            BigInteger bookingID,
            Integer guestID,
            Integer membershipID
        ) {
            this.weakReference = weakReference;
            this.bookingID = bookingID;
            this.guestID = guestID;
            this.membershipID = membershipID;
        }
    
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
    
            customProgressBar = new CustomProgressBar(
                R.string.removing_guest,
                weakReference.get()
            );
    
            customProgressBar.show();
        }
    
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Sends the logged-in user's id, read from the activity, together with the booking
                // and guest ids.
                DeleteBookingGuestRequest.queryForEntries(
                    weakReference.get(),
                    Utility.getUserID(weakReference.get()),
                    bookingID,
                    guestID
                );
            } catch (Exception e) {
                customProgressBar.hide();
                // Cancelling stops onPostExecute from running, so the success reload is skipped
                // after a failed delete.
                this.cancel(true);
    
                ErrorHandler.throwError(
                    weakReference.get(),
                    e,
                    weakReference.get().findViewById(R.id.main)
                );
            }
            return null;
        }
    
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            
            customProgressBar.hide();
    
            // Unlike the post task, this does not check whether the activity is still present
            // before using it for the reload.
            new ManageGuestsAsyncTask(
                new WeakReference<Activity>(weakReference.get()),
                bookingID,
                membershipID,
                true,
                weakReference.get().getString(R.string.success_removed_guest)
            ).execute();
        }
    }
}
