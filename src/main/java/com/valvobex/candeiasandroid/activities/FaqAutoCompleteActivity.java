/*
 * Offers a search box that suggests FAQ entries from FaqsDataHolder and opens the chosen entry in
 * a full-screen question dialog. The keyboard is requested at start so the user can type at once.
 * The no-results label and its divider start hidden and are toggled together through two public
 * methods.
 */
package com.valvobex.candeiasandroid.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.FaqAutoCompleteAdapter;
import com.valvobex.candeiasandroid.fragments.CustomFullScreenDialogFragment;
import com.valvobex.candeiasandroid.fragments.QuestionFaqFragment;
import com.valvobex.candeiasandroid.models.Faq;
import com.valvobex.candeiasandroid.singletons.FaqsDataHolder;
import com.valvobex.candeiasandroid.util.Utility;

public class FaqAutoCompleteActivity extends AppCompatActivity {

    private AutoCompleteTextView autoCompleteTextView;
    private CustomFullScreenDialogFragment autoCompleteDialogFragment;
    private TextView tvNoResults;
    private View viewLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq_auto_complete);

        autoCompleteTextView = findViewById(R.id.autoComplete);
        // Focus is requested before showSoftInput and again after it, so the keyboard attaches to
        // the search field.
        autoCompleteTextView.requestFocus();

        tvNoResults = findViewById(R.id.tv_question);
        tvNoResults.setText(R.string.no_faq_results_found);
        tvNoResults.setVisibility(View.GONE);
        viewLine = findViewById(R.id.viewLine);
        viewLine.setVisibility(View.GONE);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(autoCompleteTextView, InputMethodManager.SHOW_IMPLICIT);
        autoCompleteTextView.requestFocus();

        Utility.changeEditTextDrawableColor(this, R.drawable.ic_search, R.color.primary, autoCompleteTextView);

        // Suggestions come from the shared FAQ list as it is at creation time; later changes to
        // the holder are not seen by this adapter.
        autoCompleteTextView.setAdapter(new FaqAutoCompleteAdapter(this, FaqsDataHolder.getInstance().getFaqs()));

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getItemAtPosition(position);
                // Only Faq items open the dialog; clicks on any other kind of item are ignored.
                if(object instanceof Faq) {
                    Bundle b = new Bundle();
                    b.putSerializable("faq", (Faq) object);
                    autoCompleteDialogFragment = new CustomFullScreenDialogFragment.Builder(FaqAutoCompleteActivity.this)
                            .setTitle(R.string.question)
                            .setConfirmButton(R.string.confirm_button)
                            .setContent(QuestionFaqFragment.class, b)
                            .build();
                    autoCompleteDialogFragment.show(getSupportFragmentManager(), "faq_question_dialog");
                }
            }
        });
    }

    /**
     * Shows the label and the divider together so they never appear out of step; hideNoResultInfo
     * undoes exactly this.
     */
    public void showNoResultsInfo() {
        tvNoResults.setVisibility(View.VISIBLE);
        viewLine.setVisibility(View.VISIBLE);
    }

    public void hideNoResultInfo() {
        tvNoResults.setVisibility(View.GONE);
        viewLine.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button behaves like Back, closing this screen instead of opening a parent
                // activity.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
