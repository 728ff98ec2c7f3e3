/*
 * Shows the budget for the booking being checked out: its price, deductions and balance. It also
 * lists the benefits already applied to the booking's payment and offers a tab page for each
 * benefit still available. The budget and booking come from the BudgetDataHolder and
 * SearchValuesHolder singletons and are copied into static fields. The nested
 * DeleteBudgetAsyncTask reads those fields and replaces them after removing a benefit, stores them
 * back in the holders, and relaunches this activity with a success message. The payment button
 * starts PostCheckoutAsyncTask with the same budget and booking.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.fragments.CreditsFragment;
import com.valvobex.candeiasandroid.fragments.DeductionFragment;
import com.valvobex.candeiasandroid.fragments.DeductionVoucherFragment;
import com.valvobex.candeiasandroid.fragments.FreeDailyFragment;
import com.valvobex.candeiasandroid.fragments.PointsFragment;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.Budget;
import com.valvobex.candeiasandroid.models.CreditDeduction;
import com.valvobex.candeiasandroid.models.ErrorResponse;
import com.valvobex.candeiasandroid.net.DeleteCreditRequest;
import com.valvobex.candeiasandroid.net.DeleteDeductionRequest;
import com.valvobex.candeiasandroid.net.DeleteInvitationFreeDailyRequest;
import com.valvobex.candeiasandroid.net.DeletePointsRequest;
import com.valvobex.candeiasandroid.net.GetBookingBudgetRequest;
import com.valvobex.candeiasandroid.net.GetBookingRequest;
import com.valvobex.candeiasandroid.net.HTTPException;
import com.valvobex.candeiasandroid.singletons.BudgetDataHolder;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.tasks.PostCheckoutAsyncTask;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.TabsUtils;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BudgetActivity extends AppCompatActivity {

    /**
     * Used only by DeleteBudgetAsyncTask to log a failure while handling an HTTP error.
     */
    private static final String LOG_TAG = BudgetActivity.class.getCanonicalName();

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView tvInfoText;
    private TextView tvBookingValue;
    private TextView tvDeductionValue;
    private TextView tvBalance;
    private Button btnRemoveCredit;
    private Button btnRemovePoints;
    private Button btnRemoveDeduction;
    private Button btnRemoveFreeDaily;
    private Button btnPayment;

    private LinearLayout llTabs;
    private LinearLayout llPager;

    /**
     * Static so the static nested DeleteBudgetAsyncTask can read and overwrite them. They keep
     * whatever the last onCreate or task wrote, and that value is shared by every instance of this
     * activity.
     */
    private static Budget mBudget;
    private static Booking mBooking;

    private LinearLayout llBenefitis;
    private LinearLayout llDeduction;
    private LinearLayout llFreeDaily;
    private LinearLayout llPoints;
    private LinearLayout llCredit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_budget);

        // The "text" extra holds a string resource id. DeleteBudgetAsyncTask puts it on the
        // relaunch intent, and it is read back as a boxed Integer to show a confirmation snackbar.
        if(getIntent().hasExtra("text")) {
            int messageResId =(Integer) getIntent().getSerializableExtra("text");
            Utility.showInfoSnackbar(findViewById(R.id.main), messageResId,true);
        }

        tvBookingValue = findViewById(R.id.tv_booking_value);
        tvDeductionValue = findViewById(R.id.tv_deduction_value);
        tvBalance = findViewById(R.id.tv_balance);

        // The screen can render only when both the budget and the search values with their booking
        // exist. Otherwise the task stack is cleared, or just this activity is finished if
        // finishAffinity throws, and the app restarts at the splash screen.
        if(BudgetDataHolder.getInstance().getBudget() == null || SearchValuesHolder.getInstance().getSearchValues() == null) {
            try {
                finishAffinity();
            }catch (Exception e) {
                finish();
            }
            startActivity(new Intent(this, SplashScreenActivity.class));

        }else {
            mBudget = BudgetDataHolder.getInstance().getBudget();
            mBooking = SearchValuesHolder.getInstance().getSearchValues().getBooking();

            // Price, deductions and balance all go through the same decimal formatter, so the
            // three figures line up in format.
            tvBookingValue.setText(StringUtils.doubleToStringDecimalFormat(mBudget.getPrice()));
            tvDeductionValue.setText(StringUtils.doubleToStringDecimalFormat(mBudget.getDeductions()));
            tvBalance.setText(StringUtils.doubleToStringDecimalFormat(mBudget.getBalance()));

            llTabs = findViewById(R.id.ll_tabs);
            llPager = findViewById(R.id.ll_pager);
            tvInfoText = findViewById(R.id.tv_info_text);
            btnPayment = findViewById(R.id.btn_payment);

            // This is an exact comparison, so only a balance of precisely 0.0 relabels the button
            // as a booking confirmation. The click still runs the same checkout task set up in
            // goToPayment.
            if(mBudget.getBalance() == 0.0) {
                btnPayment.setText(getResources().getString(R.string.confirm_booking));
            }

            // Order matters: loadInfosBenefits builds the pager and tabs and the applied-benefit
            // rows, then the remove buttons and the payment button get their listeners. Each of
            // these depends on mBudget and mBooking being set just above.
            loadInfosBenefits();
            removeActions();
            goToPayment();
        }
    }

    /**
     * mBudget and mBooking are read when the button is clicked, not when the listener is set.
     * After a removal, the checkout uses the values the delete task stored.
     */
    private void goToPayment() {
        btnPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task gets only a weak reference to the activity plus the customer id and
                // booking id taken from the booking's nested objects.
                PostCheckoutAsyncTask postCheckoutTask = new PostCheckoutAsyncTask(new WeakReference<>(BudgetActivity.this), mBudget,
                        mBooking.getCustomer().getId(), mBooking.getId());

                postCheckoutTask.execute();
            }
        });
    }

    /**
     * Each of the four remove buttons opens the same confirmation dialog. Only the positive button
     * starts a DeleteBudgetAsyncTask, and the type key it passes must match a case in
     * doInBackground's switch. The null negative listener just dismisses the dialog.
     */
    private void removeActions() {
        btnRemoveCredit = findViewById(R.id.btn_remove_credit);
        btnRemoveCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(BudgetActivity.this)
                        .setTitle(R.string.remove_benefit)
                        .setMessage(R.string.confirm_delete_benefit)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                DeleteBudgetAsyncTask checkCpfTask = new DeleteBudgetAsyncTask(
                                        new WeakReference<>(BudgetActivity.this), "credits");
                                checkCpfTask.execute();
                            }
                        }).setNegativeButton(R.string.cancel_action, null).show();
            }
        });

        btnRemovePoints = findViewById(R.id.btn_remove_points);
        btnRemovePoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(BudgetActivity.this)
                        .setTitle(R.string.remove_benefit)
                        .setMessage(R.string.confirm_delete_benefit)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DeleteBudgetAsyncTask checkCpfTask = new DeleteBudgetAsyncTask(
                                        new WeakReference<>(BudgetActivity.this), "points");
                                checkCpfTask.execute();
                            }
                        }).setNegativeButton(R.string.cancel_action, null).show();
            }
        });

        btnRemoveDeduction = findViewById(R.id.btn_remove_deduction);
        btnRemoveDeduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(BudgetActivity.this)
                        .setTitle(R.string.remove_benefit)
                        .setMessage(R.string.confirm_delete_benefit)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                DeleteBudgetAsyncTask checkCpfTask = new DeleteBudgetAsyncTask(
                                        new WeakReference<>(BudgetActivity.this), "deduction");
                                checkCpfTask.execute();
                            }
                        }).setNegativeButton(R.string.cancel_action, null).show();
            }
        });

        btnRemoveFreeDaily = findViewById(R.id.btn_remove_free_daily);
        btnRemoveFreeDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(BudgetActivity.this)
                        .setTitle(R.string.remove_benefit)
                        .setMessage(R.string.confirm_delete_benefit)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                DeleteBudgetAsyncTask checkCpfTask = new DeleteBudgetAsyncTask(
                                        new WeakReference<>(BudgetActivity.this), "free_daily");
                                checkCpfTask.execute();
                            }
                        }).setNegativeButton(R.string.cancel_action, null).show();
            }
        });
    }

    /**
     * The pager and tabs are always built first, even when they end up hidden. The five checks
     * here mirror the five pages setupViewPager can add, so the tab area hides exactly when no
     * page was added.
     */
    private void loadInfosBenefits() {
        setupViewPager();
        setupTabIcons();
        loadAddedDeductions();

        // When nothing is left to offer, the tab strip and pager are hidden and the info text
        // switches to the "used all benefits" message.
        if(mBudget.getTicket() == null && mBudget.getDeduction() == null && mBudget.getCredit() == null && mBudget.getFree_daily() == null && !mBudget.getDeduction_voucher()) {
            llTabs.setVisibility(View.GONE);
            llPager.setVisibility(View.GONE);
            tvInfoText.setText(getResources().getString(R.string.used_all_benefits));
        }else {
            llTabs.setVisibility(View.VISIBLE);
            llPager.setVisibility(View.VISIBLE);
            tvInfoText.setText(getResources().getString(R.string.benefits_text));
        }
    }

    /**
     * The applied-benefits section appears when at least one of four conditions holds: a deduction
     * id is set, the credit value is above zero, the ticket value is above zero, or a free daily
     * exists. A null value and a value of 0.0 both count as not applied; for example, a
     * credit_value of 0.0 leaves the credit row hidden. Each row starts hidden in the layout and
     * is shown only for its own condition.
     */
    private void loadAddedDeductions() {
        llBenefitis = findViewById(R.id.ll_benefits);
        if(mBooking.getPayment().getDeduction_id() == null && (mBooking.getPayment().getCredit_value() == null || !(mBooking.getPayment().getCredit_value() > 0)) && (mBooking.getPayment().getTicket_value() == null || !(mBooking.getPayment().getTicket_value() > 0)) && mBooking.getPayment().getFree_daily() == null) {
            llBenefitis.setVisibility(View.GONE);
        }else {
            llBenefitis.setVisibility(View.VISIBLE);
            if(mBooking.getPayment().getDeduction_id() != null) {
                llDeduction = findViewById(R.id.ll_deduction);
                llDeduction.setVisibility(View.VISIBLE);
                TextView tvDeduction = findViewById(R.id.tv_deduction);

                // The deduction row fills the format string with the formatted deduction amount
                // and the payment's percentage name, in that order.
                tvDeduction.setText(String.format(getResources().getString(R.string.deduction_info_value), StringUtils.doubleToStringDecimalFormat(mBooking.getPayment().getDeduction()), mBooking.getPayment().getPercentageName()));
            }

            if(mBooking.getPayment().getCredit_value() != null && mBooking.getPayment().getCredit_value() > 0) {
                llCredit = findViewById(R.id.ll_credit);
                llCredit.setVisibility(View.VISIBLE);
                TextView tvCredit = findViewById(R.id.tv_credit_value);
                tvCredit.setText(StringUtils.doubleToStringDecimalFormat(mBooking.getPayment().getCredit_value()));
            }

            if(mBooking.getPayment().getTicket_value() != null && mBooking.getPayment().getTicket_value() > 0) {
                llPoints = findViewById(R.id.ll_points);
                llPoints.setVisibility(View.VISIBLE);
                TextView tvPoints = findViewById(R.id.tv_points_deductions);
                // The row shows the point count from ticket_total, while tv_points_value shows the
                // money value from ticket_value in parentheses.
                tvPoints.setText(String.valueOf(mBooking.getPayment().getTicket_total()));

                TextView tvPointsInfo = findViewById(R.id.tv_points_info);
                // The plural form is picked by ticket_total; for example, a total of 1 selects the
                // singular form. The result is then lowercased to read inside the sentence.
                tvPointsInfo.setText(getResources().getQuantityString(R.plurals.points_message, mBooking.getPayment().getTicket_total()).toLowerCase());

                TextView tvPointsValue = findViewById(R.id.tv_points_value);
                tvPointsValue.setText(String.format(getResources().getString(R.string.in_parentheses), StringUtils.doubleToStringDecimalFormat(mBooking.getPayment().getTicket_value())));
            }

            if(mBooking.getPayment().getFree_daily() != null) {
                llFreeDaily = findViewById(R.id.ll_free_daily);
                llFreeDaily.setVisibility(View.VISIBLE);

                TextView tvFreeDailyDescription = findViewById(R.id.tv_free_daily_description);
                // The description is four parts joined by " | ": the valid-until date as
                // dd/MM/yyyy, the guest count, the number of dailies, and "classe " followed by
                // the class name. Both counts pick plural forms from their own numbers, and only
                // the guest part is lowercased.
                String freeDailyDescription = String.format(getResources().getString(R.string.valid_until_upcase), DateUtils.formatDate(mBooking.getPayment().getFree_daily().getValid_until(), "dd/MM/yyyy"))+ " | ";
                freeDailyDescription += getResources().getQuantityString(R.plurals.guests_number_messages, mBooking.getPayment().getFree_daily().getGuests(), StringUtils.formatDisplayNumber(mBooking.getPayment().getFree_daily().getGuests())).toLowerCase() + " | ";
                freeDailyDescription += getResources().getQuantityString(R.plurals.daily_plurals, mBooking.getPayment().getFree_daily().getDaily(), StringUtils.formatDisplayNumber(mBooking.getPayment().getFree_daily().getDaily())) + " | ";
                freeDailyDescription += "classe " + mBooking.getPayment().getFree_daily().getClass_name();
                tvFreeDailyDescription.setText(freeDailyDescription);
            }
        }

        llCredit = findViewById(R.id.ll_credit);
        llPoints = findViewById(R.id.ll_points);
    }

    /**
     * setupWithViewPager creates one tab per adapter page, in the order setupViewPager added them.
     * The tabViewInitialSize counter advances only for benefits that exist, in that same order, so
     * each custom view lands on the matching tab. For example, with no credit but a ticket and a
     * deduction, the ticket uses tab 0 and the deduction uses tab 1.
     */
    private void setupTabIcons() {
        tabLayout = findViewById(R.id.budgets);
        tabLayout.setupWithViewPager(viewPager);

        int tabViewInitialSize = 0;
        if (mBudget.getCredit() != null) {
            LinearLayout llItemCustomTab = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_custom_tab, null);
            ((TextView) llItemCustomTab.findViewById(R.id.tv_second_info)).setText(mBudget.getCredit().getName());
            ((TextView) llItemCustomTab.findViewById(R.id.tv_first_info)).setText(StringUtils.doubleToStringDecimalFormat(mBudget.getCredit().getAmount()));

            TabLayout.Tab tab = tabLayout.getTabAt(tabViewInitialSize);
            // Java assertions are off unless explicitly enabled, so a missing tab would surface as
            // a NullPointerException on the next line.
            assert tab != null;
            tab.setCustomView(llItemCustomTab);

            tabViewInitialSize++;
        }

        if (mBudget.getTicket() != null) {
            LinearLayout llItemCustomTab = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_custom_tab, null);
            ((TextView) llItemCustomTab.findViewById(R.id.tv_second_info)).setText(mBudget.getTicket().getName());
            ((TextView) llItemCustomTab.findViewById(R.id.tv_first_info)).setText(String.valueOf(mBudget.getTicket().getAmount()));

            TabLayout.Tab tab = tabLayout.getTabAt(tabViewInitialSize);
            assert tab != null;
            tab.setCustomView(llItemCustomTab);

            tabViewInitialSize++;
        }

        if (mBudget.getDeduction() != null) {
            LinearLayout llItemCustomTab = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_custom_tab, null);
            ((TextView) llItemCustomTab.findViewById(R.id.tv_second_info)).setText(R.string.discount);
            ((TextView) llItemCustomTab.findViewById(R.id.tv_first_info)).setText(mBudget.getDeduction().getPercentageName());

            TabLayout.Tab tab = tabLayout.getTabAt(tabViewInitialSize);
            assert tab != null;
            tab.setCustomView(llItemCustomTab);

            tabViewInitialSize++;
        }

        if (mBudget.getDeduction_voucher()) {
            LinearLayout llItemCustomTab = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_custom_tab, null);
            ((TextView) llItemCustomTab.findViewById(R.id.tv_second_info)).setText(R.string.discount);
            ((TextView) llItemCustomTab.findViewById(R.id.tv_first_info)).setText(R.string.deduction_voucher);

            TabLayout.Tab tab = tabLayout.getTabAt(tabViewInitialSize);
            assert tab != null;
            tab.setCustomView(llItemCustomTab);

            tabViewInitialSize++;
        }

        // Free daily is the last page, so its block does not advance the counter.
        if(mBudget.getFree_daily() != null) {
            LinearLayout llItemCustomTab = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_custom_tab, null);
            ((TextView) llItemCustomTab.findViewById(R.id.tv_second_info)).setText(R.string.free_daily_label_info);
            ((TextView) llItemCustomTab.findViewById(R.id.tv_first_info)).setText(R.string.daily);

            TabLayout.Tab tab = tabLayout.getTabAt(tabViewInitialSize);
            assert tab != null;
            tab.setCustomView(llItemCustomTab);
        }

        // Colors the currently selected tab. The listener then recolors tabs as the selection
        // changes, using the light and accent colors.
        TabsUtils.setSelectedTab(tabLayout, this, R.color.accent);

        TabsUtils.setOnTabSelectedListener(tabLayout,this, true, R.color.primaryLight, R.color.accent);
    }

    /**
     * The order of these checks fixes the page order, and setupTabIcons relies on that order. The
     * title strings become page titles, but each tab then receives a custom view in setupTabIcons.
     */
    private void setupViewPager() {
        viewPager = findViewById(R.id.budget);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        if (mBudget.getCredit() != null) {
            adapter.addFrag(new CreditsFragment(), "crédito");
        }
        if (mBudget.getTicket() != null) {
            adapter.addFrag(new PointsFragment(), "pontos");
        }
        if (mBudget.getDeduction() != null) {
            adapter.addFrag(new DeductionFragment(), "desconto");
        }
        if(mBudget.getDeduction_voucher()) {
            adapter.addFrag(new DeductionVoucherFragment(), "cupom de desconto");
        }
        if(mBudget.getFree_daily() != null) {
            adapter.addFrag(new FreeDailyFragment(), "diárias gratuitas");
        }

        viewPager.setAdapter(adapter);
    }

    /**
     * Fragments and titles live in two parallel lists. addFrag appends to both, so index i in one
     * always belongs with index i in the other, and getCount can use the fragment list alone.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Static, with only a weak reference to the activity, so a running task does not keep the
     * screen alive. The type string selects which delete request runs. The outcome is passed to
     * onPostExecute through the delete flag and the static mBudget and mBooking fields.
     */
    private static class DeleteBudgetAsyncTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<BudgetActivity> weakReference;
        private CustomProgressBar customProgressBar;
        private final String type;

        /**
         * Stays false on an unknown type, a request that reports false, or an exception, and
         * onPostExecute then shows the removal error.
         */
        boolean delete = false;

        DeleteBudgetAsyncTask(WeakReference<BudgetActivity> weakReference, String type) {
            this.weakReference = weakReference;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before the background work and hidden on every exit path
            // below.
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                switch (type) {
                    case "credits":
                        delete = DeleteCreditRequest.queryForEntries(weakReference.get(), mBooking.getId());
                        break;
                    case "points":
                        delete = DeletePointsRequest.queryForEntries(weakReference.get(), mBooking.getId());
                        break;
                    case "deduction":
                    case "deduction_voucher":
                        delete = DeleteDeductionRequest.queryForEntries(weakReference.get(), mBooking.getId());
                        break;
                    case "free_daily":
                        delete = DeleteInvitationFreeDailyRequest.queryForEntries(weakReference.get(), mBooking.getId());
                        break;
                    // For an unknown key, an error snackbar is posted to the UI thread and the
                    // task is cancelled there. Control still leaves the switch, so the refetch
                    // below runs with delete still false.
                    default:
                        customProgressBar.hide();
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), R.string.error_removing_benefit,true);
                                cancel(true);
                            }
                        });
                }

                // Both objects are refetched after the delete so the screen rebuilt in
                // onPostExecute reflects the server's current budget and booking. A failure here
                // lands in the catch with delete possibly already true.
                mBudget = GetBookingBudgetRequest.queryForEntries(weakReference.get(), mBooking.getId());
                mBooking = GetBookingRequest.queryForEntries(weakReference.get(), mBooking.getId());

            }catch (Exception e) {
                customProgressBar.hide();
                cancel(true);
                if(e instanceof HTTPException) {
                    try {
                        // The HTTP error body is parsed as an ErrorResponse. If parsing fails, the
                        // parse exception itself is reported and logged instead.
                        ErrorResponse errorResponse = new ErrorResponse().buildFromJson(((HTTPException)e).getData());
                        // An error in the "index" category sends the user to MainActivity with the
                        // error text as the "error_redirect" extra and clears this task's
                        // activities. Any other HTTP error goes to the generic handler on the main
                        // view.
                        if(errorResponse.getCategory() != null && errorResponse.getCategory().equals("index")) {
                            Intent mainActivity = new Intent(weakReference.get(), MainActivity.class);
                            mainActivity.putExtra("error_redirect", errorResponse.getError());
                            weakReference.get().startActivity(mainActivity);

                            try {
                                weakReference.get().finishAffinity();
                            }catch (Exception e1) {
                                weakReference.get().finish();
                            }
                        }else {
                            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                        }
                    }catch (Exception e1){
                        ErrorHandler.throwError(weakReference.get(), e1, weakReference.get().findViewById(R.id.main));
                        Log.e(LOG_TAG, String.valueOf(e1.getMessage()));
                    }
                }else {
                    ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            BudgetActivity activity = weakReference.get();

            // On success, the refreshed budget and booking are stored in the holders before the
            // activity check, so they are updated even if the screen is already gone.
            if(delete) {
                customProgressBar.hide();
                BudgetDataHolder.getInstance().setBudget(mBudget);

                SearchValuesHolder.getInstance().getSearchValues().setBooking(mBooking);

                if(activity == null) {
                    return;
                }

                // The activity restarts itself by reusing its own intent with the success message
                // id added. onCreate then rebuilds every view from the holders and shows the
                // message.
                Intent intentRecreate = activity.getIntent();
                intentRecreate.putExtra("text", R.string.success_removed_benefit);

                customProgressBar.hide();

                // Passing zeros to overridePendingTransition right after finish suppresses the
                // closing animation, so the restart looks like an in-place refresh.
                activity.finish();
                activity.overridePendingTransition(0, 0);
                activity.startActivity(intentRecreate);

            }else {
                customProgressBar.hide();

                if(activity != null) {
                    Utility.showInfoSnackbar(activity.findViewById(R.id.main), R.string.error_removing_benefit,true);
                }
            }
        }
    }

    /**
     * The toolbar's home/up item behaves like the back button. Every other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
