/*
 * Lets the user pick how many pets to bring, or none, from a spinner built from the hotel's
 * hosting limits, and requires a terms dialog to be accepted whenever pets are chosen. onCreate
 * loads the hotel and builds the spinner. onCreateOptionsMenu captures and disables the confirm
 * item, then restores an earlier choice from the launching intent. Each spinner selection runs
 * selectOption, which shows or hides the terms views and recomputes whether confirm is enabled.
 * onBackPressed refuses to leave while a pet choice lacks accepted terms; otherwise it returns the
 * choice, termRead and needTermToBeRead under the same extra keys that applySelectedValues reads
 * back.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.fragments.AcceptPetTermFragment;
import com.valvobex.candeiasandroid.fragments.CustomFullScreenDialogFragment;
import com.valvobex.candeiasandroid.models.Hotel;
import com.valvobex.candeiasandroid.singletons.HotelDataHolder;
import com.valvobex.candeiasandroid.util.Utility;

public class PetActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance of this activity; onCreate reassigns it from
     * HotelDataHolder each time.
     */
    private static Hotel mHotel;
    private Spinner spinnerPetSize;
    private MenuItem menuItem;
    private ArrayAdapter<String> adapter;
    /**
     * Null means no usable choice; otherwise it holds the exact spinner text, either the no-pet
     * label or a count such as "2".
     */
    private String selectedValue = null;
    private String [] petsSpinnerValues;
    private boolean termRead = false;
    /**
     * True whenever the current choice is anything other than the no-pet label, so the terms must
     * be accepted before confirming.
     */
    private boolean needTermToBeRead = false;
    private LinearLayout llTerms;
    private ImageView ivTermsAndConditions;
    private TextView tvTermsAndConditionsStatus;
    private TextView tvTotalTerm;
    private TextView tvTermSelectedCount;
    private ImageView ivAcceptTerm;
    private TextView tvSlashTerm;
    private TextView tvTextAcceptTerm;
    private LinearLayout llLabelAcceptTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pet);

        mHotel = HotelDataHolder.getInstance().getHotelResponse();

        // if have not passed hotel data, return to splash to load data
        if (mHotel == null) {
            // Clears the whole task before restarting at the splash screen; if that throws, only
            // this activity is closed.
            try {
                finishAffinity();
            } catch (Exception ignored) {
                finish();
            }
            startActivity(new Intent(this, SplashScreenActivity.class));
            // Returns before any view or adapter is set up, so no later code in onCreate runs
            // without hotel data.
            return;
        }


        TextView tvMessage = findViewById(R.id.tv_message);

        String cardInfo = getResources().getString(R.string.pet_card_info);

        String maxSize = mHotel.getHosting().getPet_max_description();
        String price = mHotel.getHosting().getPet_price_description();

        Utility.displayHTMLTextView(tvMessage, String.format(cardInfo, maxSize, price));

        spinnerPetSize = findViewById(R.id.sp_spinner_pet_size);

        // Two extra slots: index 0 holds the placeholder and index 1 holds the no-pet label, with
        // counts after them. With a maximum of 3 the array is [select, not_going_pet, "1", "2",
        // "3"], length 5.
        petsSpinnerValues = new String[mHotel.getHosting().getMax_number_pets_allowed() + 2];
        petsSpinnerValues[0] = getResources().getString(R.string.select);
        petsSpinnerValues[1] = getResources().getString(R.string.not_going_pet);

        for (int i = 1; i <= mHotel.getHosting().getMax_number_pets_allowed(); i++) {
            petsSpinnerValues[i + 1] = Integer.toString(i);
        }

        adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                petsSpinnerValues) {

            // Disables position 0 so the placeholder shows but cannot be picked from the dropdown.
            @Override
            public boolean isEnabled(int position){
                if (position == 0) {
                    return false;
                }
                return super.isEnabled(position);
            }

        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPetSize.setAdapter(adapter);

        spinnerPetSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The listener also fires for the spinner's initial placeholder position.
                // selectOption is skipped only when the shown text equals the literal "Selecione";
                // selectOption itself compares against R.string.select instead.
                if (!spinnerPetSize.getSelectedItem().toString().equals("Selecione")) {
                    selectOption();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        setupLayout();
    }

    /**
     * Runs only when all three extras are present. It restores the flags and then moves the
     * spinner to the saved text; that selection change reaches the listener, which runs
     * selectOption and reapplies the accepted-terms look.
     */
    private void applySelectedValues() {
        if (getIntent().hasExtra("selected_value") && getIntent().hasExtra("need_term_to_be_read") && getIntent().hasExtra("term_read")) {
            selectedValue = getIntent().getStringExtra("selected_value");
            termRead = getIntent().getBooleanExtra("term_read", false);
            needTermToBeRead = getIntent().getBooleanExtra("need_term_to_be_read", false);

            for (int i = 0; i < adapter.getCount(); i++) {
                // Matches by text. A null saved value matches nothing, so the spinner stays on the
                // placeholder.
                if (petsSpinnerValues[i].equals(selectedValue)) {
                    spinnerPetSize.setSelection(i);
                    spinnerPetSize.callOnClick();
                    break;
                }
            }
        }
    }

    private void setupLayout() {
        llTerms = findViewById(R.id.ll_terms_and_conditions);
        llTerms.setVisibility(View.GONE);

        llLabelAcceptTerms = findViewById(R.id.ll_label_accept_term);
        // INVISIBLE rather than GONE, so the label keeps its space in the layout while hidden.
        llLabelAcceptTerms.setVisibility(View.INVISIBLE);
    }

    private void selectOption() {

        // Looks the spinner up again, because this method reads the current selection directly
        // from the view.
        spinnerPetSize = findViewById(R.id.sp_spinner_pet_size);

        // Any choice other than the placeholder, including the no-pet label, is kept as the
        // selected value.
        if (spinnerPetSize.getSelectedItem() != null && !spinnerPetSize.getSelectedItem().toString().equals(getResources().getString(R.string.select))) {
            selectedValue = spinnerPetSize.getSelectedItem().toString();
        } else {
            selectedValue = null;
        }

        // Se nao ira levar pet, o termo nao precisa ser lido
        if (selectedValue != null && selectedValue.equals(getResources().getString(R.string.not_going_pet))) {
            llTerms.setVisibility(View.GONE);
            llLabelAcceptTerms.setVisibility(View.INVISIBLE);
            if (menuItem != null) {
                menuItem.setEnabled(true);
            }
            // Clearing this lets enableConfirmButton enable confirm even though termRead is false.
            needTermToBeRead = false;
        } else {
            // A null selection also lands here and is treated as needing the terms.
            needTermToBeRead = true;
            llTerms.setVisibility(View.VISIBLE);
            llLabelAcceptTerms.setVisibility(View.VISIBLE);
            // These lookups happen only in this branch. setCheckTerm uses these fields, so it
            // depends on this branch having run at least once.
            ivTermsAndConditions = findViewById(R.id.iv_terms_and_conditions);
            tvTermsAndConditionsStatus = findViewById(R.id.tv_terms_and_conditions_status);
            tvTotalTerm = findViewById(R.id.tv_total_term);
            tvTermSelectedCount = findViewById(R.id.tv_term_selected_count);
            ivAcceptTerm = findViewById(R.id.iv_accept_term);
            tvSlashTerm = findViewById(R.id.tv_slash_term);
            tvTextAcceptTerm = findViewById(R.id.tv_text_accept_term);

            // Replaces any earlier listener. The dialog is given an empty bundle and the
            // AcceptPetTermFragment class as its content.
            llTerms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    CustomFullScreenDialogFragment.Builder builder = new CustomFullScreenDialogFragment.Builder(PetActivity.this)
                            .setTitle(R.string.terms_and_conditions)
                            .setConfirmButton(R.string.accept)
                            .setContent(AcceptPetTermFragment.class, bundle);
                    CustomFullScreenDialogFragment dialog = builder.build();
                    dialog.show(getSupportFragmentManager(), "faq_question_dialog");
                }
            });
        }

        // Marks the selection step as complete with a success tint and a counter of "1", for every
        // choice including no pets.
        LinearLayout llOptionSelected = findViewById(R.id.ll_option_selected);
        llOptionSelected.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.success)));

        TextView tvTotalSelected = findViewById(R.id.tv_total_selected);
        tvTotalSelected.setTextColor(getResources().getColor(R.color.monochromaticLightest));

        TextView tvSelectedValueCounter = findViewById(R.id.tv_selected_value_counter);
        tvSelectedValueCounter.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.monochromaticLightest)));
        tvSelectedValueCounter.setText(getResources().getString(R.string._1));

        TextView tvSlashSelected = findViewById(R.id.tv_slash_selected);
        tvSlashSelected.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.monochromaticLightest)));

        TextView tvTotalValueCounter = findViewById(R.id.tv_total_value_counter);
        tvTotalValueCounter.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.monochromaticLightest)));

        ImageView ivSelectedOption = findViewById(R.id.iv_selected_option);
        ivSelectedOption.setColorFilter(getResources().getColor(R.color.monochromaticLightest));
        ivSelectedOption.setImageDrawable(getResources().getDrawable(R.drawable.ic_check, getTheme()));

        enableConfirmButton();

        // Se passou pelo term ida
        if (termRead && needTermToBeRead) {
            // Restores the accepted state when the intent said the terms were already accepted.
            setCheckTerm();
        }
    }

    /**
     * Public, so it can be called from outside this activity. It sets termRead first so that
     * enableConfirmButton, which runs next, can enable confirm.
     */
    public void setCheckTerm() {
        termRead = true;

        enableConfirmButton();

        ivTermsAndConditions.setColorFilter(getResources().getColor(R.color.success));
        ivTermsAndConditions.setImageDrawable(getResources().getDrawable(R.drawable.ic_check, getTheme()));

        tvTermsAndConditionsStatus.setTextColor(getResources().getColor(R.color.success));

        tvTermsAndConditionsStatus.setText(R.string.read_and_accepted);

        llLabelAcceptTerms.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.success)));

        tvTextAcceptTerm.setTextColor(getResources().getColor(R.color.monochromaticLightest));
        tvTextAcceptTerm.setText(getResources().getString(R.string.read_and_accepted));

        tvTermSelectedCount.setTextColor(getResources().getColor(R.color.monochromaticLightest));
        tvTermSelectedCount.setText(getResources().getString(R.string._1));

        tvSlashTerm.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.monochromaticLightest)));

        tvTotalTerm.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.monochromaticLightest)));

        ivAcceptTerm.setColorFilter(getResources().getColor(R.color.monochromaticLightest));
        ivAcceptTerm.setImageDrawable(getResources().getDrawable(R.drawable.ic_check, getTheme()));

    }

    /**
     * Confirm is enabled when no terms are needed, or when a value is chosen and its terms have
     * been accepted. For example, needTermToBeRead=true with termRead=false gives disabled, while
     * choosing no pet gives enabled. Nothing happens before the menu exists.
     */
    public void enableConfirmButton() {
        if (menuItem != null) {
            menuItem.setEnabled((selectedValue != null && needTermToBeRead && termRead) || !needTermToBeRead);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both the up arrow and the confirm item go through onBackPressed, so they share its terms
        // check and its result.
        if (id == android.R.id.home || id == R.id.action_confirm) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_pet, menu);

        // Takes the first item of the inflated menu as the confirm item and starts it disabled.
        menuItem = menu.getItem(0);
        if (menuItem != null) {
            menuItem.setEnabled(false);
        }

        // Runs here rather than in onCreate so that menuItem already exists when the restored
        // selection enables confirm.
        applySelectedValues();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Blocks leaving only for a pet count without accepted terms. With no choice, or with the
        // no-pet label, the activity exits.
        if (selectedValue != null && !selectedValue.equals(getString(R.string.not_going_pet)) && !termRead) {
            Utility.showInfoSnackbar(findViewById(R.id.main), R.string.read_and_agree_with_terms, true);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("selected_value", selectedValue);
        bundle.putBoolean("term_read", termRead);
        bundle.putBoolean("need_term_to_be_read", needTermToBeRead);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        // Always reports RESULT_OK, even when selectedValue is null.
        setResult(RESULT_OK, intent);

        finish();
    }
}
