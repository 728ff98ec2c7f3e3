/*
 * Lets the user pick consumption charges, passed in the intent under "consumptions", and send the
 * chosen ids to the checkout cart. Each consumption becomes an inflated row with a checkbox, and
 * tapping either the row or the box keeps selectedConsumption in sync. manageButton greys out and
 * disables the pay button while nothing is selected. Paying runs PostConsumptionItemAsyncTask,
 * which posts the ids in the background and then opens checkout if every listed consumption was
 * chosen, or reloads the pending items with a success message otherwise. Without the extra, the
 * activity closes.
 */
package com.valvobex.candeiasandroid.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Consumption;
import com.valvobex.candeiasandroid.net.PostConsumptionCheckoutItemRequest;
import com.valvobex.candeiasandroid.tasks.GetCheckoutAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetPendenciesAsyncTask;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConsumptionActivity extends AppCompatActivity {

    private LinearLayout llConsumption;
    private LinearLayout llRow;
    private Button btnPay;
    List<Consumption> consumptionList = new ArrayList<>();

    /**
     * Ids of the checked consumptions in click order. The pay task receives this same list object,
     * not a copy.
     */
    List<Integer> selectedConsumption = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_consumption);

        llConsumption = (LinearLayout) findViewById(R.id.ll_consumption);

        btnPay = (Button) findViewById(R.id.btn_pay);
        // Called before any row exists, so the button starts greyed out and unclickable.
        manageButton();

        if (getIntent().hasExtra("consumptions")) {
            // Unchecked cast: the extra must hold a List of Consumption.
            consumptionList = (List<Consumption>) getIntent().getSerializableExtra("consumptions");

            for (final Consumption consumption: consumptionList)  {
                View childView = getLayoutInflater().inflate(R.layout.item_consumption, null);
                final CheckBox cb = (CheckBox) childView.findViewById(R.id.cb_selected_consumption);

                llRow = (LinearLayout) childView.findViewById(R.id.ll_row);
                // A row tap flips the box and then calls callOnClick. setChecked does not fire an
                // OnClickListener, so without that call the selection list would not be updated.
                llRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cb.isChecked()) {
                            cb.setChecked(false);
                            cb.callOnClick();
                        } else
                        {
                            cb.setChecked(true);
                            cb.callOnClick();
                        }
                    }
                });

                // Runs on a direct tap, after the box has already toggled, and on row taps through
                // callOnClick. It reads the new checked state, adds or removes this id, then
                // refreshes the button.
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cb.isChecked()) {
                            selectedConsumption.add(consumption.getId());
                        } else {
                            selectedConsumption.remove(consumption.getId());
                        }
                        manageButton();
                    }
                });

                TextView tv_first_info = (TextView) childView.findViewById(R.id.tv_first_info);
                tv_first_info.setText(consumption.getConsumption_name());

                TextView tv_middle_info = (TextView) childView.findViewById(R.id.tv_middle_info);
                // If the consumption has a booking id, the booking variant of the message also
                // shows that id. Both variants use amount to choose the plural form and reformat
                // created_at from yyyy-MM-dd HH:mm:ss to dd/MM/yyyy HH:mm:ss.
                tv_middle_info.setText(consumption.getBooking_id() != null ? getResources().getQuantityString(R.plurals.middle_info_booking_plurals, consumption.getAmount(), DateUtils.formatDate(DateUtils.stringDateToDate(consumption.getCreated_at(), "yyyy-MM-dd HH:mm:ss"), "dd/MM/yyyy HH:mm:ss"), consumption.getHotel_name(), consumption.getPerson_name(), consumption.getBooking_id(), StringUtils.formatDisplayNumber(consumption.getAmount())) : getResources().getQuantityString(R.plurals.middle_info_plurals, consumption.getAmount(), DateUtils.formatDate(DateUtils.stringDateToDate(consumption.getCreated_at(), "yyyy-MM-dd HH:mm:ss"), "dd/MM/yyyy HH:mm:ss"), consumption.getHotel_name(), consumption.getPerson_name(), StringUtils.formatDisplayNumber(consumption.getAmount())));

                TextView tv_end_info = (TextView) childView.findViewById(R.id.tv_end_info);
                // Fills end_info with the unit value and the total value, then renders the result
                // as HTML.
                Utility.displayHTMLTextView(tv_end_info, String.format(getResources().getString(R.string.end_info), StringUtils.doubleToStringDecimalFormat(consumption.getUnitary_value()), StringUtils.doubleToStringDecimalFormat(consumption.getTotal_value())));

                llConsumption.addView(childView);
            }

            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Extra guard on top of manageButton making the button unclickable when
                    // nothing is selected.
                    if (selectedConsumption != null && selectedConsumption.size() > 0) {
                        // The total number of listed consumptions is passed so the task can tell
                        // whether everything was selected.
                        new PostConsumptionItemAsyncTask(new WeakReference<Activity>(ConsumptionActivity.this), selectedConsumption, consumptionList.size()).execute();
                    }
                }
            });

        } else {
            try{
                finishAffinity();
            }catch (Exception e){
                finish();
            }
        }
    }

    private void manageButton() {
        System.out.println(selectedConsumption.toString());
        // Clickable is reset to true first and then turned off only when the selection is empty.
        btnPay.setClickable(true);
        if (selectedConsumption.size() == 0) {
            btnPay.setBackgroundColor(getResources().getColor(R.color.monochromatic));
            btnPay.setClickable(false);
        } else {
            btnPay.setBackgroundColor(getResources().getColor(R.color.accent));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the selected consumption ids, then chooses the next screen. The activity is held
     * weakly so the task does not keep it alive.
     */
    private class PostConsumptionItemAsyncTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<Activity> weakReference;
        private CustomProgressBar customProgressBar;
        private List<Integer> consumptionIDs;
        private Integer consumptionSize;

        public PostConsumptionItemAsyncTask(WeakReference<Activity> weakReference, List<Integer> consumptionIDs, Integer consumptionSize) {
            this.weakReference = weakReference;
            this.consumptionIDs = consumptionIDs;
            this.consumptionSize = consumptionSize;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            customProgressBar = new CustomProgressBar(null, weakReference.get());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The network post runs on the background thread. On any exception the progress
                // bar is hidden, the error is reported against the activity's main view and the
                // task is cancelled, so onCancelled runs instead of onPostExecute.
                PostConsumptionCheckoutItemRequest.queryForEntries(weakReference.get(), consumptionIDs);
            } catch (Exception e) {
                customProgressBar.hide();
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            //if list exactly the same, send to checkout, else, send back to reload consumption list
            if (consumptionSize == consumptionIDs.size()) {
                new GetCheckoutAsyncTask(new WeakReference<Activity>(weakReference.get()), null, R.string.wait, false).execute();
            } else {
                // getResources here is the enclosing activity's, reachable because the task is an
                // inner class.
                new GetPendenciesAsyncTask(new WeakReference<Activity>(weakReference.get()), getResources().getString(R.string.successfully_consumptions_cart_added)).execute();
            }
        }
    }
}
