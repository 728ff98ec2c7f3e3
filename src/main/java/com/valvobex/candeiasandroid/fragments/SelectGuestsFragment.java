/*
 * Drives a full-screen dialog step where the user picks the guests for a booking held by the
 * hosting BookActivity, whose selected contract policy supplies the guest list. onActivityCreated
 * wires views found in the activity's layout. It lists suggested guests as checkbox rows and
 * already added guests in a confirmed list, and sets up a form that adds a new guest either by CPF
 * or by foreign document and country; in CPF mode the name is looked up from CPF and birth date on
 * a background thread. Each selection change refreshes the selected/total counter, the
 * responsible-guest spinner and the dialog's confirm button through the stored controller.
 * Countries load through a static AsyncTask into countriesList, whose order must match the country
 * spinner after its placeholder entry. onDialogCreated must run before onActivityCreated, because
 * the controller is used there without a null check.
 */
package com.valvobex.candeiasandroid.fragments;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.BookActivity;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.ContractPolicie;
import com.valvobex.candeiasandroid.models.Country;
import com.valvobex.candeiasandroid.models.CpfFetchInfo;
import com.valvobex.candeiasandroid.models.Guest;
import com.valvobex.candeiasandroid.net.GetCountriesRequest;
import com.valvobex.candeiasandroid.net.PostCpfFetchInfoRequest;
import com.valvobex.candeiasandroid.util.CpfUtils;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.Mask;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectGuestsFragment extends Fragment implements CustomFullScreenDialogContent {
    private LinearLayout llGuest;
    private LinearLayout llAddedGuests;
    private LinearLayout llAddGuestForm;
    private LinearLayout llGuestSizeInfo;
    private LinearLayout llResponsibleInfo;
    private LinearLayout llConfirmedGuests;
    private LinearLayout llConfirmedGuestsList;
    private TextView tvSelectedValue;
    private TextView tvTotalValue;
    private TextView tvMaxResponsible;
    private TextView tvResponsibleSelectedCount;
    private TextView tvOtherGuestsInfo;
    /**
     * Set by onDialogCreated; used to enable or disable the dialog's confirm button as selections
     * change.
     */
    private CustomFullScreenDialogController dialogController;
    private Button btnAddOtherGuest;
    private Button btnNewOtherGuest;
    private EditText etFullName;
    private EditText etCpf;
    private EditText etBirthDate;
    private EditText etDocument;
    private CheckBox cbForeign;
    private Spinner spinnerResponsible;
    private ArrayAdapter<String> adapter;
    /**
     * Responsible guests currently offered in spinnerResponsible, in spinner order;
     * updateResponsibleList toggles members in and out and rebuilds the adapter from this list.
     */
    private final List<Guest> responsibleGuests = new ArrayList<>();
    /**
     * Contract taken from BookActivity. Its all_guests list is read for suggestions and duplicate
     * checks, its guests' selected flags are changed in place, and removed added guests are taken
     * out of it.
     */
    private ContractPolicie mContractPolicie;
    private Spinner spCountries;
    /**
     * Filled by GetCountriesAsyncTask in the same order as the country spinner's entries after the
     * placeholder, so spinner position p maps to index p - 1 here.
     */
    private final List<Country> countriesList = new ArrayList<>();
    private Spinner spGender;
    private ImageView ivTotalGuests;
    private ImageView ivTotalResponsible;
    private TextView tvTotalGuests;
    private TextView tvTotalResponsible;
    private TextView tvSlashGuests;
    private TextView tvSlashResponsible;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_select_guests, container, false);
    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController customFullScreenDialogController) {
        this.dialogController = customFullScreenDialogController;
    }

    /**
     * Views are looked up with getActivity().findViewById, in the activity's hierarchy rather than
     * this fragment's inflated view, so the activity layout must contain all these ids.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast ties this fragment to BookActivity as host; any other host activity throws
        // ClassCastException here.
        mContractPolicie = ((BookActivity) getActivity()).getContractSelected();
        spinnerResponsible = (Spinner) getActivity().findViewById(R.id.sp_spinner_responsible);

        // The task holds the fragment only through a WeakReference, so a fragment gone before the
        // request finishes is skipped in onPostExecute rather than touched.
        WeakReference<SelectGuestsFragment> weakReference =
                new WeakReference<>(this);
        GetCountriesAsyncTask task = new GetCountriesAsyncTask(weakReference);
        task.execute();

        tvSelectedValue = getActivity().findViewById(R.id.tv_selected_value_counter);
        tvTotalValue = getActivity().findViewById(R.id.tv_total_value_counter);
        llAddGuestForm = getActivity().findViewById(R.id.ll_add_guest_form);
        btnNewOtherGuest = getActivity().findViewById(R.id.btn_new_other_guest);

        // Opens the add-guest form and focuses the name field; changeCounterColor disables this
        // button once the added count equals the total.
        btnNewOtherGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnNewOtherGuest.isEnabled()) {
                    llAddGuestForm.setVisibility(View.VISIBLE);
                    etFullName.requestFocus();

                    // A synthetic down/up touch pair imitates a user tap on the field that
                    // requestFocus has just focused.
                    etFullName.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    etFullName.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }
        });

        // btnAddOtherGuest must be found before addNewGuest, which attaches its click listener to
        // it; the form fields that listener reads are looked up further down, which works because
        // they are only read at click time.
        btnAddOtherGuest = getActivity().findViewById(R.id.btn_add_other_guest);
        llConfirmedGuests = getActivity().findViewById(R.id.ll_confirmed_guests);
        llConfirmedGuestsList = getActivity().findViewById(R.id.ll_confirmed_guests_list);

        addNewGuest();

        tvOtherGuestsInfo =
                getActivity().findViewById(R.id.tv_other_guests_info);
        Utility.displayHTMLTextView(tvOtherGuestsInfo, getResources().getString(R.string.other_guests_info));

        llAddedGuests = getActivity().findViewById(R.id.ll_added_guest);

        // updateCounter needs only tvTotalValue and tvSelectedValue, found above; it shows the
        // total from BookActivity and the count added so far.
        updateCounter();
        llGuestSizeInfo = getActivity().findViewById(R.id.ll_guest_size_info);
        llResponsibleInfo = getActivity().findViewById(R.id.ll_responsible_size_info);

        tvMaxResponsible = getActivity().findViewById(R.id.tv_max_responsible);
        // The responsible counter always shows a maximum of one and starts at zero;
        // updateResponsibleList and the spinner listener raise it to one when a responsible guest
        // is set.
        tvMaxResponsible.setText(String.valueOf(1));

        tvResponsibleSelectedCount = getActivity().findViewById(R.id.tv_responsible_selected_count);
        tvResponsibleSelectedCount.setText(String.valueOf(0));

        ivTotalGuests = getActivity().findViewById(R.id.iv_total_guests);
        ivTotalResponsible = getActivity().findViewById(R.id.iv_total_responsible);
        tvTotalGuests = getActivity().findViewById(R.id.tv_total_guests);
        tvTotalResponsible = getActivity().findViewById(R.id.tv_total_responsible);
        tvSlashGuests = getActivity().findViewById(R.id.tv_slash_guests);
        tvSlashResponsible = getActivity().findViewById(R.id.tv_slash_responsible);

        etBirthDate = (EditText) getActivity().findViewById(R.id.et_birth_date);
        // Mask watchers format input as it is typed; the watchers added below test the formatted
        // length (14 for CPF, 10 for a dd/MM/yyyy date), so they depend on the separators the mask
        // inserts.
        etBirthDate.addTextChangedListener(Mask.insert(Mask.MaskType.BIRTHDATE, etBirthDate));

        etCpf = (EditText) getActivity().findViewById(R.id.et_cpf);
        etCpf.addTextChangedListener(Mask.insert(Mask.MaskType.CPF, etCpf));

        etDocument = (EditText) getActivity().findViewById(R.id.et_document);
        // Document field and country spinner start hidden because the form opens in CPF mode; the
        // foreign checkbox swaps them in.
        etDocument.setVisibility(View.GONE);

        spCountries = (Spinner) getActivity().findViewById(R.id.sp_countries);
        spCountries.setVisibility(View.GONE);

        spGender = (Spinner) getActivity().findViewById(R.id.sp_gender);
        // After a real treatment is picked (anything but the "tratamento" prompt) with no birth
        // date yet, focus jumps to the birth date field and a tap is imitated so entry continues
        // there; an already filled date leaves focus alone.
        spGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!spGender.getSelectedItem().toString().equals("tratamento") && etBirthDate.getText().toString().isEmpty()) {
                    // Turning off focus-in-touch-mode lets the spinner give up focus; addNewGuest
                    // turns it back on when it has to point the user at the gender field.
                    spGender.setFocusableInTouchMode(false);
                    spGender.clearFocus();
                    etBirthDate.requestFocus();

                    etBirthDate.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    etBirthDate.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        etFullName = (EditText) getActivity().findViewById(R.id.et_full_name);
        // Done or Next on the name field hides the keyboard and opens the gender dropdown;
        // returning true consumes every editor action, including ones not handled here.
        etFullName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    Utility.hideKeyboard(getActivity());
                    etFullName.clearFocus();
                    spGender.requestFocus();
                    spGender.performClick();
                }
                return true;
            }
        });

        cbForeign = (CheckBox) getActivity().findViewById(R.id.cb_foreign);
        // Toggling foreign mode clears every form field first, so a half-entered CPF guest cannot
        // carry over into a foreign entry or the reverse.
        cbForeign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etFullName.setText("");
                etBirthDate.setText("");
                spCountries.setSelection(0);
                // Clearing etCpf runs the CPF watcher synchronously, which blanks name and birth
                // date and disables the birth date; the foreign branch below then re-enables both,
                // so this order keeps the foreign fields editable.
                etCpf.setText("");
                etDocument.setText("");

                // In foreign mode name and birth date are typed by hand, so both are enabled; in
                // CPF mode they stay disabled until a valid CPF unlocks the birth date and the
                // lookup fills the name.
                if (cbForeign.isChecked()) {
                    etDocument.setVisibility(View.VISIBLE);
                    etCpf.setVisibility(View.GONE);
                    etBirthDate.setEnabled(true);
                    etFullName.setEnabled(true);
                    spCountries.setVisibility(View.VISIBLE);
                } else {
                    etCpf.setVisibility(View.VISIBLE);
                    etDocument.setVisibility(View.GONE);
                    etBirthDate.setEnabled(false);
                    etFullName.setEnabled(false);
                    spCountries.setVisibility(View.GONE);
                }
            }
        });

        // CPF mode is the starting state, so name and birth date begin locked.
        etBirthDate.setEnabled(false);
        etFullName.setEnabled(false);

        etCpf.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A 14-character masked value counts as a complete CPF; stripping non-digits gives
                // the raw number checked by CpfUtils.isValidCPF, and a valid one unlocks the birth
                // date field.
                if (s.toString().length() == 14) {
                    String documentCpf = etCpf.getText().toString().replaceAll("\\D","");
                    if (CpfUtils.isValidCPF(documentCpf)) {
                        etBirthDate.setEnabled(true);
                        etBirthDate.requestFocus();
                    } else {
                        Utility.showInfoSnackbar(
                                getActivity().findViewById(R.id.main),
                                getActivity().getString(R.string.invalid_cpf),
                                3
                        );
                    }
                } else if (s.toString().length() < 14) {
                    // Shortening the CPF below full length drops any name and birth date derived
                    // from the old value and locks the birth date again.
                    etFullName.setText("");
                    etBirthDate.setText("");
                    etBirthDate.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same check is repeated after the edit completes, only in CPF mode, and
                // posted to the field's queue so enabling and focusing happen after the current
                // text change has finished.
                if (s.length() == 14 && !cbForeign.isChecked()) {
                    String documentCpf =
                            etCpf.getText().toString().replaceAll("\\D","");
                    if (CpfUtils.isValidCPF(documentCpf)) {
                        etCpf.post(() -> {
                            etBirthDate.setEnabled(true);
                            etBirthDate.requestFocus();
                        });
                    }
                }
            }
        });

        etBirthDate.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A 10-character date in CPF mode starts the name lookup; in foreign mode the date
                // is only kept for addNewGuest.
                if (s.toString().length() == 10 && !cbForeign.isChecked()) {
                    // The progress bar is shown on the UI thread; the request runs on a new Thread
                    // so it stays off the UI thread, and its results return through
                    // activity.runOnUiThread because views may only be changed there.
                    requireActivity().runOnUiThread(() -> {
                        Activity activity = requireActivity();
                        CustomProgressBar mCustomProgressBar = new CustomProgressBar(R.string.wait, activity);
                        mCustomProgressBar.show();

                        new Thread(() -> {
                            try {
                                // The CPF goes as digits only and the date is converted from
                                // dd/MM/yyyy to yyyy-MM-dd, e.g. 05/03/1990 becomes 1990-03-05;
                                // any exception from the conversion or the request lands in the
                                // catch below.
                                CpfFetchInfo cpfFetchInfo = PostCpfFetchInfoRequest.
                                        queryForEntries(activity,
                                                etCpf.getText().toString().replaceAll("\\D",""),
                                                DateUtils.formatDate(DateUtils.brazilianStringDateToDate(s.toString()), "yyyy-MM-dd"),
                                                true);

                                activity.runOnUiThread(() -> {
                                    // On success the returned name is lower-cased and then
                                    // capitalized by StringUtils, and the birth date is locked so
                                    // further edits cannot start another lookup.
                                    etFullName.setText(StringUtils.capitalize(cpfFetchInfo.getName().toLowerCase()));
                                    etBirthDate.setEnabled(false);
                                    mCustomProgressBar.hide();
                                });
                            } catch (Exception e) {

                                // Any failure hides the progress bar and clears name and birth
                                // date; clearing the date runs its watcher again with length 0,
                                // which does not start another lookup.
                                activity.runOnUiThread(() -> {
                                    Log.e("CPF_INFO", "Erro ao buscar CPF", e);
                                    mCustomProgressBar.hide();
                                    etFullName.setText("");
                                    etBirthDate.setText("");
                                    Utility.showInfoSnackbar(
                                            activity.findViewById(R.id.main),
                                            activity.getString(R.string.invalid_cpf_or_birthdate),
                                            3
                                    );
                                });
                            }
                        }).start();
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Confirm starts disabled and is enabled just below only when the added count equals the
        // total and a responsible guest is already set, the same rule showHideConfirmButton
        // applies later.
        dialogController.setConfirmButtonEnabled(false);

        if (((BookActivity) getActivity()).isAddedGuestsEqualsToGuests()) {
            changeCounterColor();
        }

        if (((BookActivity) getActivity()).isAddedGuestsEqualsToGuests()
                && ((BookActivity) getActivity()).getResponsibleGuest() != null) {

            dialogController.setConfirmButtonEnabled(true);
        }

        // Without a guest list the suggestions, added guests and responsible setup are all
        // skipped, leaving only the add form.
        if (mContractPolicie != null && mContractPolicie.getAll_guests() != null) {
            loadOtherGuests();

            // With two or more responsible candidates, a placeholder guest with a null id is put
            // into responsibleGuests first, so it becomes spinner item 0 and no real guest is
            // preselected. It is marked responsible because updateResponsibleList ignores anyone
            // else.
            if (sizeOfResponsibleGuests() > 1) {
                Guest optionalGuest = new Guest();
                optionalGuest.setId(null);
                optionalGuest.setResponsible(true);
                optionalGuest.setName("Selecione responsável da reserva");
                updateResponsibleList(optionalGuest);
            }

            for (Guest guest : mContractPolicie.getAll_guests()) {
                if (guest.isSuggestion()) {
                    // Each suggested guest gets a row tagged with its id, which the
                    // single-responsible block below uses to find that guest's row.
                    View parent = getLayoutInflater().inflate(R.layout.item_guest_book, null);

                    parent.setTag(guest.getId());

                    CheckBox cb = parent.findViewById(R.id.cb_selected_guest);
                    cb.setChecked(guest.isSelected());

                    TextView tv = parent.findViewById(R.id.tv_guest_name);
                    tv.setText(StringUtils.capitalize(guest.getName()));

                    llGuest = parent.findViewById(R.id.ll_guest);
                    // Tapping the row flips the checkbox and then runs its click listener via
                    // callOnClick, because setChecked alone does not fire an OnClickListener; row
                    // taps and box taps therefore follow the same path.
                    llGuest.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cb.isChecked()) {
                                cb.setChecked(false);
                                cb.callOnClick();
                            } else {
                                cb.setChecked(true);
                                cb.callOnClick();
                            }
                        }
                    });

                    // Guests already selected are fed to updateResponsibleList so previously
                    // chosen responsible guests appear in the spinner; non-responsible ones are
                    // ignored there.
                    if (guest.isSelected()) {
                        updateResponsibleList(guest);
                    }

                    // When this listener runs the checkbox already holds its new state, so
                    // isChecked tells which way the user moved it.
                    cb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deselecting removes the guest from the counter and the spinner, and
                            // if it was the booking's responsible guest (matched by name) that
                            // choice is cleared.
                            if (!cb.isChecked()) {
                                guest.setSelected(cb.isChecked());

                                updateCounter();
                                updateResponsibleList(guest);
                                changeCounterColor();

                                if (((BookActivity) getActivity()).getResponsibleGuest() != null
                                        && (((BookActivity) getActivity())
                                        .getResponsibleGuest().getName()
                                        .equals(guest.getName()))) {
                                    ((BookActivity) getActivity()).setResponsibleGuest(null);
                                }
                            } else {
                                // Selecting is refused when the added count has already reached
                                // the total, e.g. 3 of 3; the box is unchecked again and the
                                // guest's selected flag is left untouched.
                                if (!allowAddGuest()) {
                                    Utility.showInfoSnackbar(
                                            getActivity().findViewById(R.id.main),
                                            R.string.max_size_guests_info,
                                            true
                                    );
                                    cb.setChecked(false);
                                    return;
                                }

                                guest.setSelected(cb.isChecked());
                                updateResponsibleList(guest);
                                updateCounter();
                                changeCounterColor();
                            }

                            // With a single-guest booking that guest must be a responsible one, so
                            // a non-responsible guest is rolled back to unselected. This check
                            // runs whichever way the box moved, after the branch above has already
                            // updated counters.
                            if (getMaxGuestsValue() == 1 && !guest.isResponsible()) {
                                Utility.showInfoSnackbar(
                                        getActivity().findViewById(R.id.main),
                                        getActivity().getString(R.string.booking_responsible_must_be_of_age),
                                        3
                                );
                                cb.setChecked(false);
                                guest.setSelected(false);
                                updateCounter();
                                updateResponsibleList(guest);
                                changeCounterColor();
                                return;
                            } else {
                                // With a single-guest booking, checking or unchecking the one
                                // responsible guest sets or clears the booking's responsible guest
                                // directly, instead of waiting for a spinner pick.
                                if (getMaxGuestsValue() == 1) {
                                    if (!cb.isChecked()) {
                                        ((BookActivity) getActivity()).setResponsibleGuest(null);
                                        tvResponsibleSelectedCount.setText(String.valueOf(0));
                                        tvTotalResponsible.setTextColor(getResources().getColor(R.color.monochromaticDark));
                                        tvResponsibleSelectedCount.setTextColor(getResources().getColor(R.color.monochromaticDark));
                                        tvSlashResponsible.setTextColor(getResources().getColor(R.color.monochromaticDark));
                                        tvMaxResponsible.setTextColor(getResources().getColor(R.color.monochromaticDark));
                                        ivTotalResponsible.setColorFilter(getContext().getResources().getColor(R.color.monochromaticDark));
                                        ivTotalResponsible.setImageDrawable(getResources().getDrawable(R.drawable.ic_check, getActivity().getTheme()));
                                        llResponsibleInfo.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.monochromaticLight)));
                                        spinnerResponsible.setSelection(0);
                                    } else {
                                        ((BookActivity) getActivity()).setResponsibleGuest(guest);
                                        tvResponsibleSelectedCount.setText(String.valueOf(1));
                                        tvTotalResponsible.setTextColor(getResources().getColor(R.color.monochromaticLightest));
                                        tvResponsibleSelectedCount.setTextColor(getResources().getColor(R.color.monochromaticLightest));
                                        tvSlashResponsible.setTextColor(getResources().getColor(R.color.monochromaticLightest));
                                        tvMaxResponsible.setTextColor(getResources().getColor(R.color.monochromaticLightest));
                                        ivTotalResponsible.setColorFilter(getContext().getResources().getColor(R.color.monochromaticLightest));
                                        ivTotalResponsible.setImageDrawable(getResources().getDrawable(R.drawable.ic_alert, getActivity().getTheme()));
                                        llResponsibleInfo.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.success)));
                                        // When more than one responsible candidate exists, index 0
                                        // holds the null-id placeholder, so 1 is chosen; with
                                        // exactly one candidate, index 0 is that guest.
                                        spinnerResponsible.setSelection(sizeOfResponsibleGuests() == 1 ? 0 : 1);
                                    }
                                }
                            }

                            ((BookActivity) getActivity()).updateGuestsInfo();

                            // Re-evaluated after every checkbox change that was not rolled back by
                            // an early return.
                            showHideConfirmButton();
                        }
                    });

                    // Rows appear in the order of all_guests.
                    llAddedGuests.addView(parent);
                }
            }

            // With exactly one responsible candidate, that guest is forced into the booking: its
            // row is selected if needed and then locked against deselection. Because the count is
            // one, the loop always finds that guest, so the blank new Guest() is always replaced.
            if (sizeOfResponsibleGuests() == 1) {
                Guest guest = new Guest();
                for (Guest g : mContractPolicie.getAll_guests()) {
                    if (g.isResponsible()) {
                         guest = g;
                         break;
                    }
                }

                // Only suggested-guest rows in llAddedGuests are searched; the tag set earlier
                // holds the guest id and is compared after unboxing to int.
                for (int i = 0; i < llAddedGuests.getChildCount(); i++) {
                    LinearLayout linearLayout = (LinearLayout) llAddedGuests.getChildAt(i);

                    if ((int) linearLayout.getTag() == guest.getId()) {
                        if (!guest.isSelected()) {
                            linearLayout.callOnClick();
                        }
                        // The row's and checkbox's listeners are replaced so taps only show a
                        // message; the checkbox listener re-checks the box because a tap has
                        // already unchecked it before the listener runs.
                        linearLayout.setClickable(false);
                        linearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showResponsibleRequiredMessage();
                            }
                        });

                        // Only checkboxes that are direct children of the row are locked.
                        for (int j = 0; j < linearLayout.getChildCount(); j++) {
                            if (linearLayout.getChildAt(j) instanceof CheckBox) {
                                linearLayout.getChildAt(j).setClickable(false);
                                linearLayout.getChildAt(j).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((CheckBox) v).setChecked(true);
                                        showResponsibleRequiredMessage();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the snackbar saying the responsible guest cannot be removed; does nothing once the
     * fragment is detached.
     */
    private void showResponsibleRequiredMessage() {
        if (getActivity() != null) {
            Utility.showInfoSnackbar(
                    getActivity().findViewById(R.id.main),
                    getActivity().getString(R.string.not_possible_to_remove_responsible),
                    3
            );
        }
    }

    /**
     * Attaches the add-guest handler. It validates in a fixed order and stops at the first failing
     * field with an error or snackbar: name, gender, birth date, then country and document in
     * foreign mode, then duplicates against all_guests. Only when every check passes is the guest
     * built, handed to BookActivity and shown in the confirmed list.
     */
    private void addNewGuest() {
        if (getActivity() != null) {
            btnAddOtherGuest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Guest guest = new Guest();
                    // The name must contain a space, so a single word is refused and first and
                    // last name are required.
                    if (etFullName.getText() != null
                            && !etFullName.getText().toString().isEmpty()
                            && etFullName.getText().toString().contains(" ")) {

                        guest.setName(etFullName.getText().toString());
                        // "tratamento" is the spinner's prompt entry, so leaving it selected
                        // counts as no gender chosen.
                        if (spGender.getSelectedItem().toString().equals("tratamento")) {
                            spGender.setFocusableInTouchMode(true);
                            spGender.requestFocus();
                            Utility.showInfoSnackbar(
                                    getActivity().findViewById(R.id.main),
                                    R.string.fill_gender,
                                    true
                            );
                            return;
                        }
                        etBirthDate.getText();
                        guest.setGender(StringUtils.getGender(spGender.getSelectedItem().toString()));
                    } else {
                        etFullName.setError("Preencha o nome e sobrenome");
                        etFullName.requestFocus();
                        return;
                    }

                    if (etBirthDate.getText() != null
                            && !etBirthDate.getText().toString().isEmpty()) {

                        // Fewer than 10 characters cannot be a full dd/MM/yyyy date; a full-length
                        // value must also pass DateUtils.isDateValid.
                        if (etBirthDate.getText().toString().length() >= 10) {
                            if (!DateUtils.isDateValid(etBirthDate.getText().toString())) {
                                etBirthDate.setError("Data inválida.");
                                etBirthDate.requestFocus();
                                return;
                            }

                        } else {
                            etBirthDate.setError("Data inválida.");
                            etBirthDate.requestFocus();
                            return;
                        }
                    } else {
                        etBirthDate.setError("Campo obrigatório.");
                        etBirthDate.requestFocus();
                        return;
                    }

                    // Foreign guests need a real country; "Selecione o país" is the placeholder
                    // GetCountriesAsyncTask puts at spinner index 0, and a null item means the
                    // spinner has no entries.
                    if (cbForeign.isChecked() && (spCountries.getSelectedItem() == null
                            || spCountries.getSelectedItem().toString().equals("Selecione o país"))) {

                        spCountries.setFocusableInTouchMode(true);
                        spCountries.requestFocus();
                        Utility.showInfoSnackbar(
                                getActivity().findViewById(R.id.main),
                                R.string.select_countries,
                                true
                        );
                        return;
                    }

                    if (!cbForeign.isChecked()
                            || (etDocument.getText() != null && !etDocument.getText().toString().isEmpty())) {

                        if (cbForeign.isChecked()) {
                            int selectedPosition = spCountries.getSelectedItemPosition();
                            // Spinner position p maps to countriesList index p - 1 because of the
                            // placeholder at 0; e.g. the first country, at position 1, reads index
                            // 0. CPF guests get the fixed country id "30".
                            guest.setCountry(countriesList.get(selectedPosition - 1).getId().toString());
                        } else {
                            guest.setCountry("30");
                        }
                    } else {
                        etDocument.setError("Campo obrigatório.");
                        etDocument.requestFocus();
                        return;
                    }

                    // Exactly one of cpf and foreign ends up non-null: the digits-only CPF in CPF
                    // mode, or the document as typed in foreign mode.
                    String cpf = null;
                    if (!cbForeign.isChecked()) {
                        cpf = etCpf.getText().toString().replaceAll("\\D", "");
                    }

                    String foreign = null;
                    if (cbForeign.isChecked()) {
                        foreign = etDocument.getText().toString();
                    }

                    // Checks against every guest in the contract. Since the identifier not in use
                    // is null and equals(null) is false, a CPF guest is compared only by CPF and a
                    // foreign guest only by document.
                    if (mContractPolicie != null && mContractPolicie.getAll_guests() != null) {
                        for (Guest g : mContractPolicie.getAll_guests()) {
                            if (g.getCpf() != null && g.getCpf().equals(cpf)) {
                                Utility.showInfoSnackbar(
                                        getActivity().findViewById(R.id.main),
                                        R.string.already_registered,
                                        true
                                );
                                etCpf.requestFocus();
                                return;
                            }

                            if (g.getForeign() != null && g.getForeign().equals(foreign)) {
                                Utility.showInfoSnackbar(
                                        getActivity().findViewById(R.id.main),
                                        R.string.already_registered,
                                        true
                                );
                                etDocument.requestFocus();
                                return;
                            }
                        }
                    }

                    guest.setCpf(cpf);
                    guest.setForeign(foreign);
                    llConfirmedGuests.setVisibility(View.VISIBLE);

                    // Converts dd/MM/yyyy into yyyy-MM-dd by splitting on slashes, e.g. 05/03/1990
                    // gives parts 05, 03, 1990 and the result 1990-03-05.
                    String[] df = etBirthDate.getText().toString().split("/");
                    guest.setBirth_date(df[2].concat("-").concat(df[1]).concat("-").concat(df[0]));
                    // Non-suggestion and selected is the same shape loadOtherGuests treats as an
                    // already added guest.
                    guest.setSuggestion(false);
                    guest.setSelected(true);

                    if (getActivity() != null) {
                        ((BookActivity) getActivity()).addOtherGuestList(guest);
                    }
                    // Counter, colours and confirm button are refreshed after the activity has
                    // received the new guest, so the counts include it.
                    updateCounter();
                    changeCounterColor();
                    showHideConfirmButton();

                    // Resets the form for the next guest; the foreign checkbox keeps its state.
                    etFullName.setText(null);
                    etBirthDate.setText(null);
                    etCpf.setText(null);
                    etDocument.setText(null);
                    spGender.setSelection(0);
                    spCountries.setSelection(0);

                    addOtherGuest(guest);

                    llAddGuestForm.setVisibility(View.GONE);
                    Utility.hideKeyboard(getActivity());

                    ((BookActivity) getActivity()).updateGuestsInfo();
                }
            });
        }
    }

    /**
     * Adds a confirmed-list row showing treatment and name plus the stored yyyy-MM-dd birth date
     * reformatted as dd/MM/yyyy. It calls getView(), so the fragment's view must exist.
     */
    private void addOtherGuest(Guest guest) {
        View child = getLayoutInflater().inflate(R.layout.item_added_guest, null);

        TextView tvName = child.findViewById(R.id.tv_gender_and_fullname);
        tvName.setText(String.format(getView().getResources().getString(R.string.gender_and_name), StringUtils.getTreatment(guest.getGender()), guest.getName()));

        TextView tvBirthDate = child.findViewById(R.id.tv_birth_date);
        tvBirthDate.setText(DateUtils.formatDate(DateUtils.stringDateToDate(guest.getBirth_date()), "dd/MM/yyyy"));

        ImageButton btnRemoveGuest = child.findViewById(R.id.btn_remove_guest);
        btnRemoveGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal takes the guest out of all_guests, drops its row and refreshes counters,
                // button and activity; when no rows remain the whole section is hidden. Nothing
                // happens if the list is missing or empty.
                if (mContractPolicie != null
                        && mContractPolicie.getAll_guests() != null
                        && mContractPolicie.getAll_guests().size() > 0) {

                    mContractPolicie.getAll_guests().remove(guest);
                    llConfirmedGuestsList.removeView(child);

                    updateCounter();
                    changeCounterColor();
                    showHideConfirmButton();

                    ((BookActivity) getActivity()).updateGuestsInfo();

                    if (llConfirmedGuestsList.getChildCount() == 0) {
                        llConfirmedGuests.setVisibility(View.GONE);
                    }
                }
            }
        });

        llConfirmedGuestsList.addView(child);
    }

    /**
     * Puts every non-suggestion guest of the contract into the confirmed list and shows the
     * section only if at least one was added; callers must ensure all_guests is non-null.
     */
    private void loadOtherGuests() {
        Integer numberOfOtherGuests = 0;
        for (Guest guest : mContractPolicie.getAll_guests()) {
            if (!guest.isSuggestion()) {
                addOtherGuest(guest);
                numberOfOtherGuests++;
            }
        }

        if (numberOfOtherGuests > 0) {
            llConfirmedGuests.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts responsible guests in all_guests, selected or not, and returns 0 when the contract or
     * list is missing or empty. A result above 1 adds the spinner placeholder; exactly 1 locks
     * that guest in.
     */
    private Integer sizeOfResponsibleGuests() {
        Integer count = 0;
        if (mContractPolicie != null
                && mContractPolicie.getAll_guests() != null
                && mContractPolicie.getAll_guests().size() > 0) {

            for (Guest guest : mContractPolicie.getAll_guests()) {
                if (guest.isResponsible()) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Switches the guest counter between a success look, when added equals total, and an alert
     * look. On success the add-guest button is disabled and the form hidden, so no further guest
     * can be typed in; otherwise the button is enabled again.
     */
    private void changeCounterColor() {
        if (getActivity() != null && ((BookActivity) getActivity()).isAddedGuestsEqualsToGuests()) {
            tvTotalGuests.setTextColor(getResources().getColor(R.color.monochromaticLightest));
            tvSelectedValue.setTextColor(getResources().getColor(R.color.monochromaticLightest));
            tvSlashGuests.setTextColor(getResources().getColor(R.color.monochromaticLightest));
            tvTotalValue.setTextColor(getResources().getColor(R.color.monochromaticLightest));
            ivTotalGuests.setColorFilter(getResources().getColor(R.color.monochromaticLightest));
            ivTotalGuests.setImageDrawable(getResources().getDrawable(R.drawable.ic_check, getActivity().getTheme()));
            ivTotalGuests.setContentDescription(getResources().getString(R.string.success_guests));
            llGuestSizeInfo.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.success)));

            btnNewOtherGuest.setEnabled(false);
            btnNewOtherGuest.setClickable(false);
            btnNewOtherGuest.setBackgroundColor(getResources().getColor(R.color.monochromatic));

            llAddGuestForm.setVisibility(View.GONE);
        } else {
            tvTotalGuests.setTextColor(getResources().getColor(R.color.monochromaticDark));
            tvSelectedValue.setTextColor(getResources().getColor(R.color.monochromaticDark));
            tvSlashGuests.setTextColor(getResources().getColor(R.color.monochromaticDark));
            tvTotalValue.setTextColor(getResources().getColor(R.color.monochromaticDark));
            ivTotalGuests.setColorFilter(getResources().getColor(R.color.monochromaticDark));
            ivTotalGuests.setImageDrawable(getResources().getDrawable(R.drawable.ic_alert, getActivity().getTheme()));
            ivTotalGuests.setContentDescription(getResources().getString(R.string.alert_guests));
            llGuestSizeInfo.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.monochromaticLight)));

            btnNewOtherGuest.setEnabled(true);
            btnNewOtherGuest.setClickable(true);
            btnNewOtherGuest.setBackgroundColor(getResources().getColor(R.color.primary));
        }
    }

    /**
     * Toggles a responsible guest in responsibleGuests (membership via List.contains) and rebuilds
     * the spinner adapter and a position-to-guest map from scratch; non-responsible guests return
     * with no change. Example: placeholder, A and B give items placeholder, A, B and map 0, 1, 2
     * to those guests.
     */
    private void updateResponsibleList(Guest guest) {
        if (!guest.isResponsible()) {
            return;
        }

        if (responsibleGuests.contains(guest)) {
            responsibleGuests.remove(guest);
        } else {
            responsibleGuests.add(guest);
        }

        String[] items = new String[responsibleGuests.size()];

        // Hashmap to map items in spinner.
        Map<Integer, Guest> spinnerMap = new HashMap<>();
        // Entry 0 starts as a blank Guest, which the loop overwrites whenever responsibleGuests is
        // non-empty.
        spinnerMap.put(0, new Guest());

        for (int i = 0; i < responsibleGuests.size(); i++) {
            spinnerMap.put(i, responsibleGuests.get(i));

            // Guests without an id are shown with their name as given.
            items[i] = responsibleGuests.get(i).getId() == null
                    ? responsibleGuests.get(i).getName()
                    : StringUtils.capitalize(responsibleGuests.get(i).getName());
        }

        // A new adapter is built on every call, which resets the spinner, so the current
        // responsible guest is reselected below by looking up its capitalized name among the
        // items.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerResponsible.setAdapter(adapter);

        if (getActivity() != null) {
            if (((BookActivity) getActivity()).getResponsibleGuest() != null) {
                int spinnerPosition = adapter.getPosition(StringUtils.capitalize(((BookActivity) getActivity()).getResponsibleGuest().getName()));
                spinnerResponsible.setSelection(spinnerPosition);
                tvResponsibleSelectedCount.setText(String.valueOf(1));
                tvTotalResponsible.setTextColor(getResources().getColor(R.color.monochromaticLightest));
                tvResponsibleSelectedCount.setTextColor(getResources().getColor(R.color.monochromaticLightest));
                tvSlashResponsible.setTextColor(getResources().getColor(R.color.monochromaticLightest));
                tvMaxResponsible.setTextColor(getResources().getColor(R.color.monochromaticLightest));
                ivTotalResponsible.setColorFilter(getContext().getResources().getColor(R.color.monochromaticLightest));
                ivTotalResponsible.setImageDrawable(getResources().getDrawable(R.drawable.ic_check, getActivity().getTheme()));
                ivTotalResponsible.setContentDescription(getResources().getString(R.string.success_responsible));
                llResponsibleInfo.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.success)));
            }
        }

        // The listener is set again on every rebuild so that it reads the spinnerMap matching the
        // current adapter.
        spinnerResponsible.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                // Picking the placeholder, a guest with a null id, clears the responsible, so the
                // count shows 0.
                Guest g = spinnerMap.get(spinnerResponsible.getSelectedItemPosition());
                ((BookActivity) getActivity()).setResponsibleGuest(g);

                // The responsible counter's look follows whether the activity now reports a
                // responsible guest, and the confirm button is re-evaluated after either case.
                if (((BookActivity) getActivity()).getResponsibleGuest() != null) {
                    tvResponsibleSelectedCount.setText(String.valueOf(1));
                    tvTotalResponsible.setTextColor(getResources().getColor(R.color.monochromaticLightest));
                    tvResponsibleSelectedCount.setTextColor(getResources().getColor(R.color.monochromaticLightest));
                    tvSlashResponsible.setTextColor(getResources().getColor(R.color.monochromaticLightest));
                    tvMaxResponsible.setTextColor(getResources().getColor(R.color.monochromaticLightest));
                    ivTotalResponsible.setColorFilter(getContext().getResources().getColor(R.color.monochromaticLightest));
                    ivTotalResponsible.setImageDrawable(getResources().getDrawable(R.drawable.ic_check, getActivity().getTheme()));
                    ivTotalResponsible.setContentDescription(getResources().getString(R.string.success_responsible));
                    llResponsibleInfo.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.success)));
                } else {
                    tvResponsibleSelectedCount.setText(String.valueOf(0));
                    tvTotalResponsible.setTextColor(getResources().getColor(R.color.monochromaticDark));
                    tvResponsibleSelectedCount.setTextColor(getResources().getColor(R.color.monochromaticDark));
                    tvSlashResponsible.setTextColor(getResources().getColor(R.color.monochromaticDark));
                    tvMaxResponsible.setTextColor(getResources().getColor(R.color.monochromaticDark));
                    ivTotalResponsible.setColorFilter(getContext().getResources().getColor(R.color.monochromaticDark));
                    ivTotalResponsible.setImageDrawable(getResources().getDrawable(R.drawable.ic_alert, getActivity().getTheme()));
                    ivTotalResponsible.setContentDescription(getResources().getString(R.string.alert_responsible));
                    llResponsibleInfo.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.monochromaticLight)));
                }

                showHideConfirmButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Allows one more selection only while the added count is below the total, e.g. 2 of 3 passes
     * and 3 of 3 does not; returns false when detached.
     */
    private boolean allowAddGuest() {
        return getActivity() != null
                ? ((BookActivity) getActivity()).getSizeOfGuestsAdded() < getMaxGuestsValue()
                : false;
    }

    /**
     * Confirm is enabled only when the added count equals the total and a responsible guest is
     * set.
     */
    private void showHideConfirmButton() {
        if (((BookActivity) getActivity()).isAddedGuestsEqualsToGuests()
                && ((BookActivity) getActivity()).getResponsibleGuest() != null) {

            dialogController.setConfirmButtonEnabled(true);
        } else {
            dialogController.setConfirmButtonEnabled(false);
        }
    }

    /**
     * The total shows 0 when detached, since getMaxGuestsValue falls back to 0; the selected count
     * is then left as it was.
     */
    private void updateCounter() {
        tvTotalValue.setText(String.valueOf(getMaxGuestsValue()));
        if (getActivity() != null) {
            tvSelectedValue.setText(String.valueOf(((BookActivity) getActivity()).getSizeOfGuestsAdded()));
        }
    }

    /**
     * Total guests for the booking from BookActivity, or 0 when detached; 0 makes allowAddGuest
     * refuse every selection.
     */
    private Integer getMaxGuestsValue() {
        if (getActivity() != null) {
            return ((BookActivity) getActivity()).getTotalNumberOfGuests();
        }
        return 0;
    }

    /**
     * Refreshes the activity's guest info and returns false in every case.
     */
    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController controller) {
        ((BookActivity) getActivity()).updateGuestsInfo();
        return false;
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController controller) {
        // && binds tighter than ||, so this returns false when the selection is complete with a
        // responsible guest, or when fewer guests are added than the total. Only a selection at or
        // above the total without a responsible guest falls through to the snackbar, opens the
        // responsible spinner and returns true.
        if (((BookActivity) getActivity()).isAddedGuestsEqualsToGuests()
                && ((BookActivity) getActivity()).getResponsibleGuest() != null
                || ((BookActivity) getActivity()).getSizeOfGuestsAdded() < ((BookActivity) getActivity()).getTotalNumberOfGuests()) {

            return false;
        }

        Utility.showInfoSnackbar(
                getActivity().findViewById(R.id.main),
                R.string.select_responsible_message,
                true
        );
        spinnerResponsible.performClick();
        return true;
    }

    /**
     * Loads countries off the UI thread and fills both countriesList and the country spinner. The
     * spinner gets the "Selecione o país" placeholder at index 0, followed by the names in the
     * same order as countriesList.
     */
    private static class GetCountriesAsyncTask extends AsyncTask<Void, Void, List<Country>> {
        private final WeakReference<SelectGuestsFragment> weakReference;

        GetCountriesAsyncTask(WeakReference<SelectGuestsFragment> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        protected List<Country> doInBackground(Void... params) {
            try {
                // Returns null when the fragment or its activity is gone; an exception from the
                // request also cancels the task, and AsyncTask then calls onCancelled instead of
                // onPostExecute.
                SelectGuestsFragment fragment = weakReference.get();
                return fragment != null && fragment.getActivity() != null
                        ? GetCountriesRequest.queryForEntries(fragment.getActivity())
                        : null;
            } catch (Exception e) {
                cancel(true);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Country> result) {
            super.onPostExecute(result);
            // Null or empty results leave both countriesList and the spinner as they were.
            if (result != null && !result.isEmpty()) {
                SelectGuestsFragment fragment = weakReference.get();
                Activity activity = fragment != null ? fragment.getActivity() : null;
                if (activity == null) {
                    return;
                }

                // countriesList is replaced rather than appended to, so its indexes stay aligned
                // with the spinner built next.
                fragment.countriesList.clear();
                fragment.countriesList.addAll(result);

                Spinner spCountries = (Spinner) activity.findViewById(R.id.sp_countries);
                List<String> spinnerArray =  new ArrayList<>();
                spinnerArray.add("Selecione o país");
                for (Country country : result) {
                    spinnerArray.add(country.getName());
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(
                        activity, android.R.layout.simple_spinner_item, spinnerArray);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spCountries.setAdapter(adapter);
                spCountries.setSelection(0);
            }
        }
    }
}
