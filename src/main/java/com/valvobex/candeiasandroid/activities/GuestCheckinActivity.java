/*
 * Drives the online check-in form for a single booking guest, either a new guest or an existing
 * one passed in the launching intent. onCreate reads the booking and guest list extras, wires
 * masks, listeners and validation, and pre-fills the form when editing. The document-type spinner,
 * birthdate and CPF fields depend on each other: a completed birthdate rebuilds the document
 * options, and a completed valid CPF triggers a lookup that fills and locks name and birthdate. On
 * confirm, the form is validated in order, turned into a payload and sent by a PUT or POST
 * background task. That task then hands the resulting guest record to PostGuestDocumentsAsyncTask.
 */
package com.valvobex.candeiasandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.Country;
import com.valvobex.candeiasandroid.models.CpfFetchInfo;
import com.valvobex.candeiasandroid.models.GuestBooking;
import com.valvobex.candeiasandroid.models.GuestPayload;
import com.valvobex.candeiasandroid.models.PostBookingGuestsPayload;
import com.valvobex.candeiasandroid.models.PostGuestResult;
import com.valvobex.candeiasandroid.net.GetCountriesRequest;
import com.valvobex.candeiasandroid.net.GetGuestsRequest;
import com.valvobex.candeiasandroid.net.PostBookingGuestRequest;
import com.valvobex.candeiasandroid.net.PostCpfFetchInfoRequest;
import com.valvobex.candeiasandroid.net.PutBookingGuestRequest;
import com.valvobex.candeiasandroid.tasks.DeleteGuestAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetBookingCheckingAsyncTask;
import com.valvobex.candeiasandroid.tasks.PostGuestDocumentsAsyncTask;
import com.valvobex.candeiasandroid.util.CpfUtils;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Mask;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Expects the intent extras "booking" and "guests", and optionally "guestBooking" when an existing
 * guest is edited; without the first two it leaves for the splash screen.
 */
public class GuestCheckinActivity extends AppCompatActivity {

    /**
     * Filled by GetCountriesAsyncTask in the same order as the country spinner entries after its
     * placeholder, so spinner position p maps to index p - 1 here.
     */
    private List<Country> countriesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_checkin);

        if (getIntent().hasExtra("guests") && getIntent().hasExtra("booking")) {
            Booking booking = (Booking) getIntent().getSerializableExtra("booking");
            List<GuestBooking> guests = (List<GuestBooking>) getIntent().getSerializableExtra("guests");

            // A null children count is treated as zero so the total can be formed from adults
            // alone.
            int num_children = booking.getChildren_guests() == null ? 0 : booking.getChildren_guests();
            int totalNumGuests = booking.getAdult_guests() + num_children;

            // Counts guests whose confirmed_checkin_online value is exactly "sim"; the check or
            // alert icon shows only when that count equals the booked adults plus children.
            int count = 0;
            for (GuestBooking guest : guests) {
                if (guest.getConfirmed_checkin_online().equals("sim"))
                    count += 1;
            }

            TextView guestInfo = findViewById(R.id.tv_guests_info);
            if (count == totalNumGuests) {
                Utility.changeTextviewDrawableColor(GuestCheckinActivity.this,
                        0, 0, guestInfo, R.drawable.ic_check, R.color.success);

            } else {
                Utility.changeTextviewDrawableColor(GuestCheckinActivity.this,
                        0, 0, guestInfo, R.drawable.ic_alert, R.color.error);
            }
            // The text shows how many guests are registered against the booked total, for example
            // 2 of 3.
            Utility.displayHTMLTextView(guestInfo, String.format(getResources().getString(R.string.guest_number),
                    guests.size(), totalNumGuests));

            // The presence of this extra is what separates editing an existing guest from adding a
            // new one throughout onCreate.
            GuestBooking guestBooking = getIntent().hasExtra("guestBooking")
                    ? (GuestBooking) getIntent().getSerializableExtra("guestBooking") : null;

            // performs a query to get countries
            new GetCountriesAsyncTask(new WeakReference<>(GuestCheckinActivity.this)).execute();

            // find views
            Spinner spinnerDocumentType = (Spinner) findViewById(R.id.sp_document_type);
            // The birthdate field uses the BIRTHDATE mask, so a complete entry is the 10-character
            // form dd/MM/yyyy that the watchers and validation below test for.
            TextInputEditText et_birthdate = (TextInputEditText) findViewById(R.id.et_birth_date);
            TextInputLayout til_birthdate = (TextInputLayout) findViewById(R.id.til_birth_date);
            et_birthdate.addTextChangedListener(Mask.insert(Mask.MaskType.BIRTHDATE, et_birthdate));
            // Rebuilds the document-type choices once a full birthdate is typed; nothing happens
            // until the text reaches exactly 10 characters.
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (charSequence.length() == 10) {
                        // The same date is reformatted to yyyy-MM-dd because calculateAge is fed
                        // through stringDateToDate, while isDateValid checks the typed form.
                        String brasilia = DateUtils.formatDate(DateUtils
                                .brazilianStringDateToDate(et_birthdate.getText().toString()), "yyyy-MM-dd");

                        if (DateUtils.isDateValid(et_birthdate.getText().toString())) {
                            ArrayAdapter spinner_adapter;
                            // Guests aged 18 or over get only the placeholder, CPF and
                            // Estrangeiro; younger guests get the options from the
                            // documents_array_select resource.
                            if (DateUtils.calculateAge(DateUtils.stringDateToDate(brasilia)) >= 18) {
                                spinner_adapter = new ArrayAdapter<>(GuestCheckinActivity.this,
                                        android.R.layout.simple_spinner_item, new String[]{
                                        "Selecione o tipo de documento",
                                        "CPF",
                                        "Estrangeiro"
                                });
                            } else {
                                spinner_adapter = ArrayAdapter.createFromResource(GuestCheckinActivity.this,
                                        R.array.documents_array_select, android.R.layout.simple_spinner_item);
                            }

                            spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // Replacing the adapter resets the selection and fires the
                            // document-type listener below, which clears fields for a new guest.
                            spinnerDocumentType.setAdapter(spinner_adapter);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };
            // The rebuild watcher is attached only while the field has focus, so text set from
            // code while it is unfocused, such as the pre-fill or the CPF lookup result, does not
            // replace the spinner options.
            et_birthdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        et_birthdate.addTextChangedListener(textWatcher);
                    } else {
                        et_birthdate.removeTextChangedListener(textWatcher);
                    }
                }
            });

            TextInputEditText et_document = (TextInputEditText) findViewById(R.id.et_document_number);
            TextInputLayout til_document_number = (TextInputLayout) findViewById(R.id.til_document_number);
            TextInputEditText et_cpf = (TextInputEditText) findViewById(R.id.et_cpf);
            // The CPF field stays hidden until CPF is chosen as the document type or an existing
            // guest was stored with a CPF.
            et_cpf.addTextChangedListener(Mask.insert(Mask.MaskType.CPF, et_cpf));
            et_cpf.setVisibility(View.GONE);

            et_cpf.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Fourteen characters is a fully masked CPF in the form 000.000.000-00; only
                    // then are the separators stripped and the 11 digits checked.
                    if (charSequence.length() == 14) {
                        TextInputLayout til_cpf = (TextInputLayout) findViewById(R.id.til_cpf);
                        String cpf = et_cpf.getText().toString().replaceAll("\\D","");
                        // A valid CPF clears the error and starts the lookup with the current
                        // birthdate text; an invalid one only shows the error and starts nothing.
                        if (CpfUtils.isValidCPF(cpf)) {
                            til_cpf.setError("");
                            String birthdateDate = et_birthdate.getText().toString();
                            new PostCpfFetchInfoAsyncTask(new WeakReference<Activity>(GuestCheckinActivity.this),
                                    et_cpf.getText().toString().replaceAll("\\D","") , birthdateDate).execute();
                        } else {
                            til_cpf.setError(getResources().getString(R.string.invalid_cpf));
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            TextInputLayout til_cpf = (TextInputLayout) findViewById(R.id.til_cpf);
            til_cpf.setVisibility(View.GONE);
            TextInputLayout til_full_name = (TextInputLayout)findViewById(R.id.til_full_name);
            TextInputEditText et_full_name = (TextInputEditText) findViewById(R.id.et_full_name);
            TextInputEditText et_phone = (TextInputEditText) findViewById(R.id.et_phone);
            TextInputLayout til_phone = (TextInputLayout) findViewById(R.id.til_phone);
            et_phone.addTextChangedListener(Mask.insert(Mask.MaskType.BR_PHONE, et_phone));
            // The phone mask placeholder is shown as a hint only while the field has focus.
            et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        et_phone.setHint(getResources().getString(R.string.phone_mask_placeholder));
                    } else {
                        et_phone.setHint("");
                    }
                }
            });
            List<String> generos;
            Spinner spinnerCountries = (Spinner) findViewById(R.id.sp_countries);
            LinearLayout countries_container = (LinearLayout) findViewById(R.id.countries_container);
            // Every selection first resets the form to the generic document layout, then the
            // switch below adjusts it for the chosen type.
            spinnerDocumentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String selectedItem = spinnerDocumentType.getSelectedItem().toString();
                    countries_container.setVisibility(View.GONE);
                    et_cpf.setVisibility(View.GONE);
                    til_cpf.setVisibility(View.GONE);
                    et_document.setVisibility(View.VISIBLE);
                    til_document_number.setVisibility(View.VISIBLE);
                    et_full_name.setEnabled(true);
                    et_birthdate.setEnabled(true);

                    // Only a new guest has name and document cleared on every selection, so
                    // pre-filled values of an edited guest survive the initial selection.
                    if (guestBooking == null) {
                        et_full_name.setText("");
                        et_document.setText("");
                        et_cpf.setText("");
                    }

                    switch(selectedItem) {
                        // For CPF the name field is disabled because the CPF lookup fills it; the
                        // free-text document field is hidden and emptied.
                        case "CPF":
                            et_cpf.setVisibility(View.VISIBLE);
                            til_cpf.setVisibility(View.VISIBLE);
                            et_document.setVisibility(View.GONE);
                            til_document_number.setVisibility(View.GONE);
                            et_document.setText("");
                            et_full_name.setText("");
                            et_full_name.setEnabled(false);
                            et_cpf.setEnabled(true);
                            break;

                        // Foreign guests additionally get the country selector, whose choice
                        // becomes the payload's country.
                        case "Estrangeiro":
                            countries_container.setVisibility(View.VISIBLE);
                            et_cpf.setText("");
                            break;

                        default:
                            et_cpf.setText("");
                            if (guestBooking == null) {
                                et_document.setText("");
                            }
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            Spinner spinnerGender = (Spinner) findViewById(R.id.sp_gender);
            Button btn_checkin = (Button) findViewById(R.id.btn_confirm_checkin);

            // Pre-fill runs only when the edited guest has a document type; the stored value
            // decides which document field gets the stored number.
            if (guestBooking != null && guestBooking.getDocument_type() != null) {
                // The stored birthdate is converted to the Brazilian display format expected by
                // the mask and the validation.
                et_birthdate.setText(DateUtils.stringDbDataToBrazilianStringDate(guestBooking.getBirth_date()));
                et_full_name.setText(guestBooking.getName());
                et_phone.setText(guestBooking.getPhone());

                if (guestBooking.getDocument_type().equals("cpf")) {
                    et_cpf.setVisibility(View.VISIBLE);
                    til_cpf.setVisibility(View.VISIBLE);
                    et_document.setVisibility(View.GONE);
                    til_document_number.setVisibility(View.GONE);
                    et_cpf.setText(guestBooking.getCpf());

                } else if (guestBooking.getDocument_type().equals("rg")) {
                    et_cpf.setVisibility(View.GONE);
                    til_cpf.setVisibility(View.GONE);
                    et_document.setVisibility(View.VISIBLE);
                    til_document_number.setVisibility(View.VISIBLE);
                    et_document.setText(guestBooking.getRg());

                } else if (guestBooking.getDocument_type().equals("certidao")) {
                    et_cpf.setVisibility(View.GONE);
                    til_cpf.setVisibility(View.GONE);
                    et_document.setVisibility(View.VISIBLE);
                    til_document_number.setVisibility(View.VISIBLE);
                    et_document.setText(guestBooking.getBirth_certificate_number());

                }

                // Finds the spinner position whose label maps, through getDocumentTypeToPayload,
                // to the stored type, starting at 1 to skip the placeholder; with no match the
                // placeholder at 0 stays selected.
                generos = Arrays.asList(getResources().getStringArray(R.array.documents_array_select));
                int index = 0;
                for (int i = 1; i < generos.size(); i++) {
                    if (getDocumentTypeToPayload(generos.get(i)).equals(guestBooking.getDocument_type())) {
                        index = i;
                        break;
                    }
                }
                spinnerDocumentType.setSelection(index);

                // The same search is done for the title spinner, mapping each label through
                // getGenderToPayload and comparing with the stored gender.
                generos = Arrays.asList(getResources().getStringArray(R.array.mr_and_mrs_array_select));
                index = 0;
                for (int i = 1; i < generos.size(); i++) {
                    if (getGenderToPayload(generos.get(i)).equals(guestBooking.getGender())) {
                        index = i;
                        break;
                    }
                }
                spinnerGender.setSelection(index);
            }

            // A local copy named for use inside the click listener.
            GuestBooking finalGuestBooking = guestBooking;
            btn_checkin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // resets text view errors
                    til_birthdate.setError("");
                    // Errors from a previous attempt are cleared first so only the first failing
                    // check below is shown.
                    til_cpf.setError("");
                    til_document_number.setError("");
                    til_full_name.setError("");

                    // checks if document type was filled
                    if (spinnerDocumentType.getSelectedItem().toString().equals(
                            "Selecione o tipo de documento")) {
                        // Each check returns on failure, so the order here decides which problem
                        // the user sees first and nothing is sent until all pass.
                        spinnerDocumentType.requestFocus();
                        Utility.showInfoSnackbar(findViewById(R.id.main),
                                R.string.fill_document_type, true);
                        return;
                    }

                    // checks if gender was filled
                    if (spinnerGender.getSelectedItem().toString().equals(
                            "Selecione")) {
                        spinnerGender.requestFocus();
                        Utility.showInfoSnackbar(findViewById(R.id.main),
                                R.string.fill_gender, true);
                        return;
                    }

                    // check if birthdate is valid
                    if ((et_birthdate.getText() != null
                            && et_birthdate.getText().toString().length() < 10) ||
                            !DateUtils.isDateValid(et_birthdate.getText().toString())) {
                        // Rejects a birthdate shorter than the 10-character form, or one DateUtils
                        // does not accept.
                        til_birthdate.setError("Data inválida.");
                        til_birthdate.requestFocus();
                        return;
                    }

                    // checks if document_number is empty
                    if (!spinnerDocumentType.getSelectedItem().toString().equals("CPF")) {
                        // Documents other than CPF only need to be non-empty; their format is not
                        // checked here.
                        if (et_document.getText() != null
                                && et_document.getText().toString().isEmpty()) {
                            til_document_number.setError(getString(R.string.required_field_form));
                            return;
                        }
                    }

                    // checks if cpf is invalid
                    if (spinnerDocumentType.getSelectedItem().toString().equals("CPF")) {
                        // Separators are stripped before checking, so 000.000.000-00 is tested as
                        // its 11 digits.
                        if (et_cpf.getText() != null
                                && !CpfUtils.isValidCPF(et_cpf.getText().toString().replaceAll("[^0-9]","")) ) {
                            til_cpf.setError(getResources().getString(R.string.invalid_cpf));
                            return;
                        }
                    }

                    // checks if full name is empty
                    if (et_full_name.getText() == null
                            || et_full_name.getText().toString().isEmpty()) {
                        til_full_name.setError(getString(R.string.required_field_form));
                        return;
                    }

                    // checks if country was filled
                    if (spinnerDocumentType.getSelectedItem().toString().equals("Estrangeiro")
                            && (spinnerCountries.getSelectedItem() == null
                            || spinnerCountries.getSelectedItem().toString().equals("Selecione o país"))) {
                        spinnerCountries.requestFocus();
                        Utility.showInfoSnackbar(findViewById(R.id.main),
                                R.string.select_countries, true);
                        return;
                    }

                    // creates payload and performs request to add or update guest
                    PostBookingGuestsPayload postBookingGuestsPayload = new PostBookingGuestsPayload();
                    // Both flags are always set on the payload sent from this screen.
                    postBookingGuestsPayload.setValidate_children_age(true);
                    postBookingGuestsPayload.setCheckin_online(true);

                    List<GuestPayload> guestPayloadList = new ArrayList<GuestPayload>();
                    GuestPayload guestPayload = new GuestPayload();
                    if (finalGuestBooking != null) {
                        // An existing guest is identified by its customer id; a new guest has a
                        // null id.
                        guestPayload.setId(finalGuestBooking.getCustomer_id());
                    } else {
                        guestPayload.setId(null);
                    }

                    // The typed dd/MM/yyyy birthdate is sent reformatted as yyyy-MM-dd.
                    guestPayload.setBirthdate(DateUtils.formatDate(DateUtils
                            .brazilianStringDateToDate(et_birthdate.getText().toString()), "yyyy-MM-dd"));
                    guestPayload.setName(et_full_name.getText().toString());
                    // For CPF only the digits are sent; other types send the document text as
                    // typed.
                    guestPayload.setDocument(spinnerDocumentType.getSelectedItem().toString()
                            .equals("CPF") ? et_cpf.getText().toString().replaceAll("\\D", "") : et_document.getText().toString());
                    guestPayload.setGender(getGenderToPayload(spinnerGender.getSelectedItem().toString()));
                    guestPayload.setDocument_type(getDocumentTypeToPayload(spinnerDocumentType.getSelectedItem().toString()));
                    guestPayload.setPhone(et_phone.getText().toString());

                    if (spinnerDocumentType.getSelectedItem().toString().equals("Estrangeiro")) {
                        // Position 0 is the "Selecione o país" placeholder, so position 3 maps to
                        // countriesList.get(2); the country check above keeps position 0 from
                        // reaching this line.
                        int index = spinnerCountries.getSelectedItemPosition();
                        guestPayload.setCountry(countriesList.get((index - 1)).getId().toString());

                    } else {
                        // Every non-foreign document type sends the fixed country id "30".
                        guestPayload.setCountry("30");
                    }
                    guestPayloadList.add(guestPayload);
                    postBookingGuestsPayload.setGuests(guestPayloadList);

                    // An existing guest is updated with just its own payload and guest id; a new
                    // guest is posted wrapped in the list payload.
                    if (finalGuestBooking != null) {
                        new PutGuestAsyncTask(new WeakReference<Activity>(GuestCheckinActivity.this),
                                guestPayload, booking.getId(), finalGuestBooking.getId())
                                .execute();
                    } else {
                        new PostGuestAsyncTask(new WeakReference<Activity>(GuestCheckinActivity.this),
                                postBookingGuestsPayload, booking.getId())
                                .execute();
                    }
                }
            });

        } else {
            // Without the required extras the whole task is closed, falling back to closing just
            // this screen, and the app restarts at the splash screen.
            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }

            startActivity(new Intent(GuestCheckinActivity.this, SplashScreenActivity.class));
        }

    }

    /**
     * Turns a spinner label into the document type sent to the server, ignoring case; for example
     * "Certidão de nascimento" becomes "certidao", and unknown labels such as the placeholder give
     * null.
     */
    private String getDocumentTypeToPayload(String document_type) {
        if (document_type == null) {
            return null;
        }
        switch (document_type.toLowerCase()) {
            case "cpf":
                return "cpf";
            case "rg":
                return "rg";
            case "estrangeiro":
                return "estrangeiro";
            case "certidão de nascimento":
                return "certidao";
            default:
                return null;
        }
    }

    /**
     * Turns a title label into the gender value; the match is exact and case-sensitive, so any
     * other label, the placeholder included, gives null.
     */
    private String getGenderToPayload(String genero) {
        if (genero == null) {
            return null;
        }
        switch (genero) {
            case "Sr.":
                return "masculino";
            case "Sra./Srta.":
                return "feminino";
            default:
                return null;
        }
    }

    /**
     * The remove action appears only when editing an existing guest; returning false shows no menu
     * at all.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getIntent().hasExtra("booking") && getIntent().hasExtra("guestBooking")) {
            getMenuInflater().inflate(R.menu.actionbar_remove_guest, menu);
            // The menu's first item is the remove action from actionbar_remove_guest.
            MenuItem item = menu.getItem(0);
            item.setEnabled(true);
            return true;
        }
        return false;
    }

    /**
     * When editing an existing guest, back starts GetBookingCheckingAsyncTask for that guest's
     * booking instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().hasExtra("booking") && getIntent().hasExtra("guestBooking")) {
            GuestBooking guestBooking = (GuestBooking) getIntent().getSerializableExtra("guestBooking");
            new GetBookingCheckingAsyncTask(new WeakReference<Activity>(this), guestBooking.getBooking_id(), true).execute();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_remove:

                // Removal uses the booking id and guest id stored on the edited guest; without
                // those extras the item is consumed and nothing happens.
                if (getIntent().hasExtra("guestBooking") && getIntent().hasExtra("booking")) {
                    GuestBooking guestBooking = (GuestBooking) getIntent().getSerializableExtra("guestBooking");
                    new DeleteGuestAsyncTask(new WeakReference<Activity>(GuestCheckinActivity.this),
                            guestBooking.getBooking_id(), guestBooking.getId()).execute();
                }
                return true;
            // The toolbar up button follows the same path as the back button.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads the country list off the main thread and fills the country spinner; the held activity
     * must be a GuestCheckinActivity because of the cast below.
     */
    private static class GetCountriesAsyncTask extends AsyncTask<Void, Void, List<Country>> {
        private WeakReference<Activity> weakReference;

        GetCountriesAsyncTask(WeakReference<Activity> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        protected List<Country> doInBackground(Void... voids) {
            List<Country> countries = null;
            try {
                countries = GetCountriesRequest.queryForEntries(weakReference.get());

            } catch (Exception e) {
                // On failure the task is cancelled, so AsyncTask calls onCancelled instead of
                // onPostExecute and the spinner is left as it is.
                cancel(true);
            }
            return countries;
        }

        @Override
        protected void onPostExecute(List<Country> countries) {
            super.onPostExecute(countries);
            // An empty or null result leaves the spinner and countriesList untouched.
            if (countries != null && !countries.isEmpty()) {
                Activity activity = weakReference.get();
                if (activity == null) {
                    return;
                }
                ((GuestCheckinActivity) activity).countriesList = new ArrayList<>(countries);
                Spinner spinner = activity.findViewById(R.id.sp_countries);

                List<String> list = new ArrayList();
                // The placeholder goes first, shifting every country one position down the spinner
                // relative to countriesList.
                list.add("Selecione o país");
                for (Country count : countries) {
                    list.add(count.getName());
                }

                ArrayAdapter arrayAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, list);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(arrayAdapter);
                spinner.setSelection(0);
            }
        }
    }

    /**
     * Updates an existing guest, then reloads the booking's guests to find the updated record for
     * the document upload step.
     */
    private static class PutGuestAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Activity> weakReference;
        private CustomProgressBar customProgressBar;
        private GuestPayload guestPayload;
        private BigInteger bookingID;
        private Integer guestID;
        private GuestBooking currentGuestBooking;

        PutGuestAsyncTask(WeakReference<Activity> weakReference,
                          GuestPayload guestPayload, BigInteger bookingID, Integer guestID) {
            this.weakReference = weakReference;
            this.guestPayload = guestPayload;
            this.bookingID = bookingID;
            this.guestID = guestID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created in onPreExecute, which runs on the main thread before doInBackground, so the
            // progress bar exists before any request is made.
            customProgressBar = new CustomProgressBar(R.string.adding_guest,
                    weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                PutBookingGuestRequest.queryForEntries(weakReference.get(), bookingID,
                        guestID, guestPayload);

                // get guest id to add photos and documents
                List<GuestBooking> guestDocuments = GetGuestsRequest.queryForEntries(
                        weakReference.get(), bookingID);

                // Matches by guest booking id; if no guest matches, currentGuestBooking stays null
                // and is passed on as null.
                for (GuestBooking guestBooking : guestDocuments) {
                    if (guestBooking.getId().equals(guestID)) {
                        currentGuestBooking = guestBooking;
                        break;
                    }
                }

            } catch (Exception ex) {
                customProgressBar.hide();
                // Cancelling means onPostExecute is skipped, so the document task is not started
                // after a failed request.
                cancel(true);
                ErrorHandler.throwError(weakReference.get(), ex,
                        weakReference.get().findViewById(R.id.main));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            customProgressBar.hide();
            // On success the progress bar is hidden and the matched guest is handed to the
            // document upload task with the "add_new_guest" mode.
            new PostGuestDocumentsAsyncTask(new WeakReference<Activity>(weakReference.get()),
                    currentGuestBooking, bookingID, "add_new_guest").execute();
        }
    }

    /**
     * Adds a new guest, then reloads the booking's guests to find the created record for the
     * document upload step.
     */
    private static class PostGuestAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Activity> weakReference;
        private CustomProgressBar customProgressBar;
        private PostBookingGuestsPayload postBookingGuestsPayload;
        private BigInteger bookingID;
        private GuestBooking currentGuestBooking;

        PostGuestAsyncTask(WeakReference<Activity> weakReference,
                           PostBookingGuestsPayload postBookingGuestsPayload, BigInteger bookingID) {
            this.weakReference = weakReference;
            this.postBookingGuestsPayload = postBookingGuestsPayload;
            this.bookingID = bookingID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressBar = new CustomProgressBar(R.string.adding_guest,
                    weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // add guest
                List<PostGuestResult> postGuestResultList = PostBookingGuestRequest.queryForEntriesObject(
                        weakReference.get(), bookingID, postBookingGuestsPayload);

                // Exactly one result is expected because the payload carries one guest; any other
                // count is reported as an error, and no document upload follows.
                if (postGuestResultList == null || postGuestResultList.size() != 1)
                    throw new IllegalStateException("Unexpected guest result count");

                else {
                    // get guests for the booking
                    List<GuestBooking> guestDocuments = GetGuestsRequest.queryForEntries(
                            weakReference.get(), bookingID);

                    for (GuestBooking guestBooking : guestDocuments) {
                        // The new guest is found by comparing each guest's customer id with the
                        // person id returned by the POST.
                        if (guestBooking.getCustomer_id().equals(postGuestResultList.get(0).getPerson().getId())) {
                            currentGuestBooking = guestBooking;
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                customProgressBar.hide();
                // As in the update task, cancelling skips onPostExecute, so the progress bar is
                // hidden here before reporting the error.
                cancel(true);
                ErrorHandler.throwError(weakReference.get(), ex,
                        weakReference.get().findViewById(R.id.main));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            customProgressBar.hide();
            new PostGuestDocumentsAsyncTask(new WeakReference<Activity>(weakReference.get()),
                    currentGuestBooking, bookingID, "add_new_guest").execute();
        }
    }

    /**
     * Looks up a CPF together with the typed birthdate and, on success, fills and locks the name
     * and birthdate fields.
     */
    public static class PostCpfFetchInfoAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Activity> weakReference;
        private CustomProgressBar customProgressBar;
        private String cpf;
        private CpfFetchInfo cpfFetchInfo;
        private String birthdate;

        public PostCpfFetchInfoAsyncTask(WeakReference<Activity> weakReference,
                                         String cpf, String birthdate) {
            this.weakReference = weakReference;
            this.cpf = cpf;
            this.birthdate = birthdate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A null message is passed to the progress bar, unlike the guest tasks that show the
            // adding-guest text.
            customProgressBar = new CustomProgressBar(null,
                    weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The birthdate is sent reformatted as yyyy-MM-dd; the last argument is always
                // true here.
                cpfFetchInfo = PostCpfFetchInfoRequest.queryForEntries(
                        weakReference.get(), cpf, DateUtils.formatDate(
                                DateUtils.brazilianStringDateToDate(birthdate),
                                "yyyy-MM-dd"), true);
            } catch (Exception ex) {
                // Cancelling skips onPostExecute, so cpfFetchInfo, still null after a failure, is
                // never read there.
                cancel(true);
                customProgressBar.hide();
                ErrorHandler.throwError(weakReference.get(), ex,
                        weakReference.get().findViewById(R.id.main));

                // View changes must run on the main thread, so the name field is cleared and
                // re-enabled through runOnUiThread for manual entry.
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView editText = weakReference.get().
                                findViewById(R.id.et_full_name);
                        editText.setText("");
                        editText.setEnabled(true);
                    }
                });

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            customProgressBar.hide();

            TextView et_full_name = weakReference.get().findViewById(R.id.et_full_name);
            TextView et_birth_date = weakReference.get().findViewById(R.id.et_birth_date);
            TextView et_cpf = weakReference.get().findViewById(R.id.et_cpf);
            et_full_name.setText(cpfFetchInfo.getName());

            // A returned birthdate already in dd/MM/yyyy form is shown as is; any other form is
            // converted with stringDbDataToBrazilianStringDate.
            if (cpfFetchInfo.getBirthdate().matches("\\d{2}/\\d{2}/\\d{4}"))
                et_birth_date.setText(cpfFetchInfo.getBirthdate());
            else
                et_birth_date.setText(DateUtils.stringDbDataToBrazilianStringDate(cpfFetchInfo.getBirthdate()));

            // Locking name, birthdate and CPF after a successful lookup keeps the submitted values
            // equal to the looked-up record until another document type is chosen, which
            // re-enables name and birthdate.
            et_full_name.setEnabled(false);
            et_birth_date.setEnabled(false);
            et_cpf.setEnabled(false);
        }
    }
}
