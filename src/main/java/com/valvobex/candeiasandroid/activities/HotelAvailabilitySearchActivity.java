/*
 * Runs a hotel availability search form: destination, stay period, adult and child counts, and one
 * age row per child. Destination and dates are chosen in full-screen dialogs whose confirm
 * listeners write back into the fields and into selectedDates. Plus/minus buttons keep adultsSize
 * and childrenSize in step with their labels and with the child rows in parentLinearLayout.
 * validateAllFieldsFilled repaints the search button after each change, and search() checks the
 * fields and passes the values to HotelAvailabilitySearchAsyncTask. On start the form is filled
 * from SearchValuesHolder, or given today and tomorrow as the period.
 */
package com.valvobex.candeiasandroid.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.fragments.AutoCompleteNativeFragment;
import com.valvobex.candeiasandroid.fragments.CalendarFragment;
import com.valvobex.candeiasandroid.fragments.CustomFullScreenDialogFragment;
import com.valvobex.candeiasandroid.models.AutocompleteEntry;
import com.valvobex.candeiasandroid.models.SearchValues;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.tasks.HotelAvailabilitySearchAsyncTask;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.android.material.textfield.TextInputLayout;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HotelAvailabilitySearchActivity extends NavDrawerActivity {

    /**
     * Upper bound for childrenSize; the plus button stops adding age rows once six exist.
     */
    private static final int MAX_QUANTITY_OF_CHILDREN = 6;
    /**
     * Upper bound for adultsSize; the lower bound of 1 is enforced in plusMinusAdults.
     */
    private static final int MAX_QUANTITY_OF_ADULTS = 12;

    private TextInputLayout textInputLayoutPeriod;
    private EditText mPeriod;

    /**
     * Confirmed period; search() uses its first entry as start and its last as end, so a
     * single-entry list gives the same date for both.
     */
    private List<Date> selectedDates = new ArrayList<>();
    /**
     * Raw dates from the calendar dialog, stored through setSelectedDatesFragment and copied into
     * selectedDates only when the calendar dialog is confirmed.
     */
    private List<Date> selectedDatesFragment = new ArrayList<>();

    private CustomFullScreenDialogFragment autoCompleteDialogFragment;
    private CustomFullScreenDialogFragment calendarDialogFragment;

    private Button mMinusAdults;
    private Button mPlusAdults;
    private TextView mAdultsSize;

    private LinearLayout parentLinearLayout;
    private Button mMinusChildren;
    private Button mPlusChildren;
    private TextView mChildrenSize;
    /**
     * Age labels from a resource array; an age row shows one entry, and a restored age is used as
     * an index into it.
     */
    private String[] childrenAges;

    private Button mSearch;

    /**
     * Mirrors the number in mAdultsSize; onCreate seeds it by parsing that label's initial layout
     * text.
     */
    private int adultsSize = 0;
    /**
     * Mirrors the number of age rows in parentLinearLayout; removal of the last row relies on the
     * two staying equal.
     */
    private int childrenSize = 0;

    private List<Integer> childrenAgesInteger = new ArrayList<>();

    private AutocompleteEntry autocompleteEntrySelected;

    private TextInputLayout textInputLayoutDestination;
    private EditText mSearchBox;
    private CustomFullScreenDialogFragment.OnConfirmListener onConfirmDestinationListener;
    private CustomFullScreenDialogFragment.OnDiscardListener onDiscardDestinationListener;

    private CustomFullScreenDialogFragment.OnConfirmListener onConfirmCalendarListener;
    private CustomFullScreenDialogFragment.OnDiscardListener onDiscardCalendarListener;

    /**
     * Guards against stacking calendar dialogs: cleared when one opens, set again on discard, on
     * back press, or on a confirm that carries dates.
     */
    private boolean allow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotel_availability_search);

        textInputLayoutDestination = findViewById(R.id.til_destination);
        textInputLayoutPeriod = findViewById(R.id.til_period);

        mSearchBox = findViewById(R.id.et_autocomplete_search_box_main);
        // Registers the destination click handler and creates the destination listeners, which
        // openSearchBoxAction below needs, so this call must run first.
        startSearchBoxAction();

        childrenAges = getResources().getStringArray(R.array.children_age_array);

        mPeriod = findViewById(R.id.et_period);
        openCalendar(mPeriod);

        parentLinearLayout = (LinearLayout) findViewById(R.id.parent_linear_layout);
        mAdultsSize = findViewById(R.id.adults_size);
        mPlusAdults = findViewById(R.id.btn_plus);
        // Seeds the counter from the label's layout text, so that text must be an integer string
        // or parsing throws.
        adultsSize = Integer.parseInt(mAdultsSize.getText().toString());
        plusMinusAdults("plus", mPlusAdults);
        mMinusAdults = findViewById(R.id.btn_minus);
        plusMinusAdults("minus", mMinusAdults);

        mChildrenSize = findViewById(R.id.children_size);
        mPlusChildren = findViewById(R.id.btn_plus_children);
        plusMinusChildren("plus", mPlusChildren);
        mMinusChildren = findViewById(R.id.btn_minus_children);
        plusMinusChildren("minus", mMinusChildren);

        mSearch = findViewById(R.id.btn_search);
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        initToolbar();
        setupDrawerLayout(true);

        // Sets the initial button tint before any stored values are applied; it runs again after
        // restoring them.
        validateAllFieldsFilled();

        // Values from an earlier search, if any, pre-fill the whole form instead of the default
        // dates.
        SearchValues searchValues = SearchValuesHolder.getInstance().getSearchValues();
        if (searchValues != null) {
            this.selectedDates.add(0, searchValues.getStartDate());
            // The list starts empty here, so these calls place start at index 0 and end at index
            // 1.
            this.selectedDates.add(1, searchValues.getEndDate());

            mSearchBox.setText(searchValues.getDestination());

            mPeriod.setText(setDateToField(
                    searchValues.getStartDate(),
                    searchValues.getEndDate()
                    )
            );

            this.mAdultsSize.setText(StringUtils.formatDisplayNumber(searchValues.getGuests()));
            this.adultsSize = Integer.parseInt(searchValues.getGuests().toString());
            this.mChildrenSize.setText(StringUtils.formatDisplayNumber(searchValues.getChildGuests() != null ? searchValues.getChildGuests() : 0));
            this.childrenSize = (searchValues.getChildGuests() != null) ? searchValues.getChildGuests() : 0;

            // One age row per stored child; each stored age is used as an index into childrenAges,
            // e.g. a stored 2 shows childrenAges[2].
            if (searchValues.getChildGuests() != null) {
                for(int i = 1; i <= searchValues.getChildGuests(); i++) {
                    addTextViewAgeChildren(true, searchValues.getChildrenAges().get(i-1));
                }
            }

            setAutocompleteEntry(searchValues.getAutocompleteEntry());

            validateAllFieldsFilled();
        } else {
            setDefaultDates();
        }

        // An intent extra can open the destination dialog at once, using the listeners made in
        // startSearchBoxAction.
        if (getIntent().hasExtra("open_search_box") &&
                getIntent().getBooleanExtra("open_search_box", false)) {
            openSearchBoxAction();
        }
    }

    /**
     * Opens the autocomplete dialog on each tap; the confirm listener is stored in a field and
     * only read at tap time, so creating it after the click handler is harmless.
     */
    private void startSearchBoxAction() {
        this.mSearchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoCompleteDialogFragment = new CustomFullScreenDialogFragment.Builder(HotelAvailabilitySearchActivity.this)
                        .setTitle(R.string.destination)
                        .setOnConfirmListener(onConfirmDestinationListener)
                        .setOnDiscardListener(onDiscardDestinationListener)
                        .setContent(AutoCompleteNativeFragment.class, new Bundle())
                        .build();

                autoCompleteDialogFragment.show(getSupportFragmentManager(), "destination_dialog");
            }
        });

        this.onConfirmDestinationListener = new CustomFullScreenDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm(Bundle result) {
                Utility.hideKeyboard(HotelAvailabilitySearchActivity.this);
                // A result without DESTINATION_VALUE leaves the field unchanged, so a cancelled or
                // empty pick keeps the old text.
                if (result != null && result.getString("DESTINATION_VALUE") != null) {
                    mSearchBox.setText(result.getString("DESTINATION_VALUE"));

                    textInputLayoutDestination.setError(null);
                    validateAllFieldsFilled();
                }
            }
        };

        this.onDiscardDestinationListener = new CustomFullScreenDialogFragment.OnDiscardListener() {
            @Override
            public void onDiscard() {
                Utility.hideKeyboard(HotelAvailabilitySearchActivity.this);
            }
        };
    }

    /**
     * Builds the same destination dialog as a tap on the search box, for the intent-driven case.
     */
    private void openSearchBoxAction() {
        this.autoCompleteDialogFragment = new CustomFullScreenDialogFragment.Builder(this)
                .setTitle(R.string.destination)
                .setOnConfirmListener(onConfirmDestinationListener)
                .setOnDiscardListener(onDiscardDestinationListener)
                .setContent(AutoCompleteNativeFragment.class, new Bundle())
                .build();

        this.autoCompleteDialogFragment.show(this.getSupportFragmentManager(), "destination_dialog");
    }

    public boolean allowOpenCalendar() {
        return this.allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    /**
     * Wires the period field to a full-screen calendar dialog and creates its confirm and discard
     * listeners.
     */
    private void openCalendar(EditText mPeriod) {
        mPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets only one calendar dialog be opened at a time; a second tap while one is
                // showing does nothing.
                if(allowOpenCalendar()) {
                    setAllow(false);
                    calendarDialogFragment = new CustomFullScreenDialogFragment.Builder(HotelAvailabilitySearchActivity.this)
                            .setTitle(R.string.select_dates_title)
                            .setConfirmButton(R.string.confirm_button)
                            .setOnConfirmListener(onConfirmCalendarListener)
                            .setOnDiscardListener(onDiscardCalendarListener)
                            .setContent(CalendarFragment.class, new Bundle())
                            .build();

                    calendarDialogFragment.show(HotelAvailabilitySearchActivity.this.getSupportFragmentManager(), "calendar_dialog");
                }
            }
        });

        this.onConfirmCalendarListener = new CustomFullScreenDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm(Bundle result) {
                // With no dates picked, confirm leaves the period, selectedDates and the allow
                // flag as they were.
                if(selectedDatesFragment != null && selectedDatesFragment.size() != 0) {
                    mPeriod.setText(setDateToField(selectedDatesFragment.get(0), selectedDatesFragment.get(selectedDatesFragment.size() - 1)));
                    textInputLayoutPeriod.setError(null);

                    // Keeps only the first and last picked dates; e.g. five picked days become
                    // [first, last], one picked day stays a single entry.
                    selectedDates = new ArrayList<>();
                    selectedDates.add(selectedDatesFragment.get(0));
                    if (selectedDatesFragment.size() > 1)
                        selectedDates.add(selectedDatesFragment.get(selectedDatesFragment.size() - 1));

                    validateAllFieldsFilled();

                    setAllow(true);
                }
            }
        };

        this.onDiscardCalendarListener = new CustomFullScreenDialogFragment.OnDiscardListener() {
            @Override
            public void onDiscard() {
                setAllow(true);
            }
        };
    }

    /**
     * Attaches a handler that moves adultsSize by one within 1 to 12 and redraws the label; e.g.
     * at 12, plus does nothing.
     */
    private void plusMinusAdults(String operation, Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operation.equals("plus") && adultsSize < MAX_QUANTITY_OF_ADULTS) {
                    adultsSize++;
                    mAdultsSize.setText(StringUtils.formatDisplayNumber(adultsSize));
                }
                if(operation.equals("minus") && adultsSize > 1) {
                    adultsSize--;
                    mAdultsSize.setText(StringUtils.formatDisplayNumber(adultsSize));
                }
            }
        });
    }

    /**
     * Attaches a handler that adds or removes one child age row within 0 to 6, e.g. minus at 0
     * does nothing.
     */
    private void plusMinusChildren(String operation, Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the count changes; addTextViewAgeChildren validates again
                // afterwards.
                validateAllFieldsFilled();
                if(operation.equals("plus") && childrenSize < MAX_QUANTITY_OF_CHILDREN) {
                    childrenSize++;
                    addTextViewAgeChildren(true, null);
                }
                if(operation.equals("minus") && childrenSize >= 1) {
                    childrenSize--;
                    addTextViewAgeChildren(false, null);
                }
            }
        });
    }

    /**
     * With add true, inflates one age row, wires its age picker and appends it; otherwise removes
     * the last row. Both paths redraw the children count from childrenSize and revalidate.
     */
    private void addTextViewAgeChildren(boolean add, Integer age) {
        if(add) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View childView = inflater.inflate(R.layout.item_child_age, null);

            final EditText addChildAge = childView.findViewById(R.id.et_add_child_age);
            addChildAge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HotelAvailabilitySearchActivity.this);
                    builder.setTitle(R.string.choose_child_age);

                    // No item is preselected; choosing one writes the label into the row and
                    // clears its error.
                    builder.setSingleChoiceItems(childrenAges, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            addChildAge.setError(null);
                            addChildAge.setText(childrenAges[which]);

                            dialog.dismiss();

                            validateAllFieldsFilled();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            // A non-null age comes from stored search values and is shown as childrenAges[age].
            if(age != null) {
                addChildAge.setText(childrenAges[age]);
            }

            // Appending at the end keeps row order equal to the order ages are read in search().
            this.parentLinearLayout.addView(childView, this.parentLinearLayout.getChildCount());
        }
        else {
            this.parentLinearLayout.removeViewAt(this.parentLinearLayout.getChildCount() - 1);
        }

        this.mChildrenSize.setText(StringUtils.formatDisplayNumber(childrenSize));

        validateAllFieldsFilled();
    }

    /**
     * Stops with a snackbar when offline; otherwise checks destination, then every child age, then
     * the period, before starting the async search.
     */
    private void search() {
        if(!Utility.isNetworkAvailable(this)) {
            Utility.showInfoSnackbar(findViewById(R.id.main), R.string.no_internet_message, true);
            return;
        }

        // Clears earlier errors so only problems found on this attempt are shown.
        this.textInputLayoutDestination.setError(null);
        this.textInputLayoutPeriod.setError(null);

        String destination = mSearchBox.getText().toString();

        if (destination != null && !destination.isEmpty()) {
            int childCount = this.parentLinearLayout.getChildCount();
            childrenAgesInteger = new ArrayList<>();
            // Collects one age per row from the text before the first space, e.g. a label "5 ..."
            // gives 5; an empty row gets focus and adds no age.
            for (int i = 0; i < childCount; i++) {
                View v = this.parentLinearLayout.getChildAt(i);
                EditText editText = v.findViewById(R.id.et_add_child_age);
                if (editText.getText().toString().isEmpty()) {
                    editText.requestFocus();
                } else {
                    int age = Integer.parseInt(editText.getText().toString().split(" ")[0]);
                    childrenAgesInteger.add(age);
                }
            }

            // Any empty row makes the sizes differ, e.g. three rows with one blank give 2 ages for
            // 3 rows, so the search stops with a snackbar.
            if (this.parentLinearLayout.getChildCount() != childrenAgesInteger.size()) {
                Utility.showInfoSnackbar(findViewById(R.id.main), R.string.error_children_ages_empty, true);
                return;
            }

            if (this.mPeriod.getText().toString().isEmpty()) {
                this.textInputLayoutPeriod.setError(getString(R.string.error_field_required));
                mPeriod.requestFocus();
            } else {
                try {
                    // Start and end dates come from the first and last entries of selectedDates;
                    // guest counts are parsed from the labels, not the int fields.
                    new HotelAvailabilitySearchAsyncTask(
                            new WeakReference<Activity>(HotelAvailabilitySearchActivity.this),
                            "search",
                            this.selectedDates.get(0),
                            this.selectedDates.get(this.selectedDates.size() - 1),
                            destination,
                            Integer.parseInt(mAdultsSize.getText().toString()),
                            Integer.parseInt(mChildrenSize.getText().toString()),
                            true,
                            childrenAgesInteger,
                            this.autocompleteEntrySelected,
                            true,
                            4,
                            3,
                            null,
                            null,
                            false,
                            true,
                            null
                    )
                            .execute();
                } catch (Exception e) {
                    // Any exception while creating or starting the task is passed to ErrorHandler
                    // with the main view.
                    ErrorHandler.throwError(HotelAvailabilitySearchActivity.this, e, findViewById(R.id.main));
                }
            }
        } else {
            this.textInputLayoutDestination.setError(getString(R.string.error_field_required));
            mSearchBox.requestFocus();
        }
    }

    public void setAutocompleteEntry(AutocompleteEntry autocompleteEntry) {
        this.autocompleteEntrySelected = autocompleteEntry;
    }

    /**
     * Resets the search button to the light tint, then sets the accent tint only if destination is
     * non-empty, every age row has text, and the period is non-empty.
     */
    private void validateAllFieldsFilled() {
        mSearch.setBackgroundTintList(getResources().getColorStateList(R.color.monochromaticLight));

        if (mSearchBox.getText() == null || mSearchBox.getText().toString().isEmpty()) {
            // An empty destination is set to null text before returning, so the button stays
            // light.
            mSearchBox.setText(null);

            return;
        }

        int childCount = this.parentLinearLayout.getChildCount();
        List<Integer> childrens = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View v = this.parentLinearLayout.getChildAt(i);
            EditText app = v.findViewById(R.id.et_add_child_age);
            if (app.getText() == null || app.getText().toString().isEmpty()) {
                continue;
            }
            childrens.add(Integer.parseInt(app.getText().toString().split(" ")[0]));
        }

        // A blank age row makes the counts differ, keeping the light tint.
        if(childCount != childrens.size())
            return;

        if (mPeriod != null && !mPeriod.getText().toString().isEmpty()) {
            mSearch.setBackgroundTintList(getResources().getColorStateList(R.color.accent));
        }
    }

    /**
     * Fills the period with today and tomorrow only when it is empty; Calendar.add handles
     * rollover, e.g. a last day of a month moves to the first of the next.
     */
    public void setDefaultDates() {
        if(mPeriod.getText() == null || mPeriod.getText().length() == 0) {
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            String periodToShow = setDateToField(new Date(), tomorrow.getTime());
            this.mPeriod.setText(periodToShow);

            this.selectedDates = new ArrayList<>();
            // Each new Date() reads the clock again, so the stored start can be a moment later
            // than the one shown in the field.
            this.selectedDates.add(new Date());
            this.selectedDates.add(tomorrow.getTime());
        }
    }

    public void setSelectedDatesFragment(List<Date> selectedDatesFragment) {
        this.selectedDatesFragment = selectedDatesFragment;
    }

    /**
     * Returns the confirmed selectedDates list, not the list stored by setSelectedDatesFragment.
     */
    public List<Date> getSelectedDatesFragment() {
        return this.selectedDates;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Re-enables the calendar tap in case a calendar dialog was showing when back was pressed.
        setAllow(true);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the key saved in onSaveInstanceState; the period field is rewritten only when at
        // least one date came back.
        this.selectedDates = (List<Date>) savedInstanceState.getSerializable("selectedDates");
        if(this.selectedDates != null && this.selectedDates.size() > 0) {
            this.mPeriod.setText(setDateToField(this.selectedDates.get(0), this.selectedDates.get(this.selectedDates.size()-1)));
        }
        this.autocompleteEntrySelected = (AutocompleteEntry) savedInstanceState.getSerializable("autocompleteEntrySelected");
        mSearchBox.setText(savedInstanceState.getString("destination"));

        // Restored values may change which fields are filled, so the button tint is recomputed.
        validateAllFieldsFilled();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores dates, the chosen autocomplete entry and the destination text; the cast relies on
        // selectedDates being an ArrayList, which every assignment in this class uses.
        savedInstanceState.putSerializable("selectedDates", (Serializable) this.selectedDates);
        savedInstanceState.putSerializable("autocompleteEntrySelected", this.autocompleteEntrySelected);
        if(mSearchBox.getText() != null)
            savedInstanceState.putString("destination", mSearchBox.getText().toString());
    }

    /**
     * Formats both dates with DateUtils and places them into the start_date_end_date_hyphen string
     * resource.
     */
    public String setDateToField(Date startDate, Date endDate) {
        return String.format(String.format(getResources().getString(R.string.start_date_end_date_hyphen), DateUtils.formatDateToCompleteNewPatternDate(startDate), DateUtils.formatDateToCompleteNewPatternDate(endDate)));
    }
}
