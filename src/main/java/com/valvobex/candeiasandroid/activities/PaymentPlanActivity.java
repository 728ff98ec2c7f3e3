/*
 * Shows a membership's installments on up to two pages, unpaid and paid, and lets the user pay the
 * ones selected. onCreate reads the membership and current plan from the intent, builds the pager
 * pages, then the tabs over them, then wires the pay button; if either extra is missing it
 * restarts the app at the splash screen instead. setSelectedInstallments replaces the selection
 * that the pay click handler later reads. A single selected installment that already has a boleto
 * line opens the boleto dialog. Any other selection is posted as a checkout of installment IDs,
 * after a collection-contact question when the plan has charging.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.valvobex.candeiasandroid.fragments.BoletoFragment;
import com.valvobex.candeiasandroid.fragments.CustomFullScreenDialogFragment;
import com.valvobex.candeiasandroid.fragments.PaymentPlanFragment;
import com.valvobex.candeiasandroid.models.CurrentPlan;
import com.valvobex.candeiasandroid.models.InstallmentPlan;
import com.valvobex.candeiasandroid.models.Membership;
import com.valvobex.candeiasandroid.models.PostInstallmentsPayload;
import com.valvobex.candeiasandroid.tasks.PostInstallmentsCheckoutItemsAsyncTask;
import com.valvobex.candeiasandroid.util.TabsUtils;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PaymentPlanActivity extends AppCompatActivity{
    private TextView tvMembershipInfo;
    private ViewPager viewPager;
    private CurrentPlan currentPlan;
    private CustomFullScreenDialogFragment boletoCustomFullScreenDialogFragment;

    private Button btnPay;

    /**
     * Starts empty, so pressing pay before anything is selected shows the "select at least one"
     * snackbar instead of posting.
     */
    private List<InstallmentPlan> selectedInstallments = new ArrayList<>();
    /**
     * Rebuilt on every pay click, so IDs from an earlier attempt never end up in a new payload.
     */
    private List<Integer> installmentsIDs = new ArrayList<>();

    private Membership membership;

    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_plan);

        // Both membership and currentPlan are dereferenced below without null checks, so the
        // screen is only built when both extras are present.
        if(getIntent().hasExtra("membership") && getIntent().hasExtra("currentPlan")){
            if(getIntent().hasExtra("membership")){
                membership = (Membership) getIntent().getSerializableExtra("membership");
            }

            if(getIntent().hasExtra("currentPlan")){
                currentPlan = (CurrentPlan) getIntent().getSerializableExtra("currentPlan");
            }

            tvMembershipInfo = findViewById(R.id.tv_membership_info);
            tvMembershipInfo.setText(String.format(getResources().getString(R.string.product_type_serie_number),
                    membership.getProduct_type_display(), membership.getMembership_display_info()));

            // Must run before setupTabIcons: setupWithViewPager creates tabs from the adapter's
            // pages, and the custom tab views are attached by index 0 or 1.
            setupViewPager();

            setupTabIcons();

            TabsUtils.setTabsToDefaultValues(tabLayout, this, R.color.background);
            TabsUtils.setSelectedTab(tabLayout, this, R.color.primaryLight);
            TabsUtils.setOnTabSelectedListener(tabLayout, this, false, R.color.background, R.color.primaryLight);

            btnPay = findViewById(R.id.btn_pay);
            // INVISIBLE keeps the button's space in the layout, whereas GONE would remove it.
            btnPay.setVisibility(currentPlan.isPayable() ? View.VISIBLE : View.INVISIBLE);

            // Only attaches the click listener; nothing is sent until the button is tapped.
            pay();
        } else {
            Intent intent;

            try {
                // finishAffinity closes this activity and those below it in the task; if it
                // throws, finish closes at least this one before the splash screen starts.
                finishAffinity();
            } catch (Exception e){
                finish();
            }
            intent = new Intent(PaymentPlanActivity.this, SplashScreenActivity.class);
            startActivity(intent);
        }
    }

    public Membership getMembership() {
        return membership;
    }

    public void pay(){
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installmentsIDs = new ArrayList<>();
                if(selectedInstallments != null && selectedInstallments.size() != 0){
                    // The boleto dialog is chosen only for exactly one installment whose boleto
                    // has a linha_digitavel; two selected installments, or one without a boleto,
                    // fall through to the checkout post.
                    if(selectedInstallments.size() == 1 &&
                            selectedInstallments.get(0).getBoleto() != null &&
                            selectedInstallments.get(0).getBoleto().getLinha_digitavel() != null){
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("installmentPlan", selectedInstallments.get(0));
                        bundle.putSerializable("currentPlan", currentPlan);

                        boletoCustomFullScreenDialogFragment =
                                new CustomFullScreenDialogFragment.Builder(PaymentPlanActivity.this)
                                        .setTitle(R.string.digital_boleto)
                                        .setContent(BoletoFragment.class, bundle).build();

                        boletoCustomFullScreenDialogFragment.show(getSupportFragmentManager(), "boleto_dialog");
                    } else {
                        // IDs are added in the order of the selection list.
                        for(InstallmentPlan selectedInstallment : selectedInstallments){
                            installmentsIDs.add(selectedInstallment.getId());
                        }

                        // Final so both dialog listeners can fill in this same payload before
                        // posting it.
                        final PostInstallmentsPayload postInstallmentsPayload = new PostInstallmentsPayload();
                        postInstallmentsPayload.setPortal_id(Utility.getUserID(PaymentPlanActivity.this));
                        postInstallmentsPayload.setInstallments(installmentsIDs);

                        // When the plan has charging, ask whether there was a collection contact
                        if(currentPlan.isHas_charging()){
                            new AlertDialog.Builder(PaymentPlanActivity.this)
                                    .setTitle(R.string.warning_customer)
                                    .setMessage(R.string.has_contact_phone_msg)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Yes credits the plan's collector as comission_user
                                            // with "sim"; No credits "app.user" with "não". Each
                                            // choice posts exactly once, and dismissing the dialog
                                            // without a choice posts nothing.
                                            postInstallmentsPayload.setComission_user(currentPlan.getCollector());
                                            postInstallmentsPayload.setThere_was_contact_collection("sim");
                                            callPostInstallmentsTask(postInstallmentsPayload);
                                        }
                                    })
                                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            postInstallmentsPayload.setComission_user("app.user");
                                            postInstallmentsPayload.setThere_was_contact_collection("não");
                                            callPostInstallmentsTask(postInstallmentsPayload);
                                        }
                                    }).show();
                        } else {
                            callPostInstallmentsTask(postInstallmentsPayload);
                        }
                    }
                } else {
                    Utility.showInfoSnackbar(findViewById(R.id.main),
                            PaymentPlanActivity.this.getString(R.string.select_at_least_one_installment), true);
                }
            }
        });
    }

    public void callPostInstallmentsTask(PostInstallmentsPayload postInstallmentsPayload){
        // The task gets only a weak reference, so it does not keep a closed activity alive. The
        // membership ID comes from currentPlan, not from the membership extra.
        new PostInstallmentsCheckoutItemsAsyncTask(new WeakReference<>(this),
                currentPlan.getMembership().getId(), postInstallmentsPayload).execute();
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes to it are seen on the next pay
     * click. The label uses the plural resource by count; for example, 1 and 3 can select
     * different quantity strings. A null list throws at size().
     */
    public void setSelectedInstallments(List<InstallmentPlan> selectedInstallments) {
        this.selectedInstallments = selectedInstallments;

        btnPay.setText(getResources().getQuantityString(R.plurals.pay_installments_message,
                this.selectedInstallments.size()));
    }

    public void setupTabIcons(){
        //Setup Tabs
        tabLayout = findViewById(R.id.tab);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setupWithViewPager(viewPager);

        // The unpaid page, when present, is always page 0, matching the order in setupViewPager.
        if(currentPlan.getUnpaid_installments().size() > 0) {
            LinearLayout tab = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_custom_tab, null);
            TextView tvFirstInfo = tab.findViewById(R.id.tv_first_info);
            tvFirstInfo.setTextSize(16);
            tvFirstInfo.setText(R.string.unpaid_installments);

            TextView tvSecondInfo = tab.findViewById(R.id.tv_second_info);
            tvSecondInfo.setVisibility(View.GONE);

            tabLayout.getTabAt(0).setCustomView(tab);
        }

        // The paid page is index 1 when an unpaid page precedes it, and index 0 when it is the
        // only page.
        if(currentPlan.getPaid_installments().size() > 0){
            LinearLayout tab1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_custom_tab, null);
            TextView tvFirstInfo1 = tab1.findViewById(R.id.tv_first_info);
            tvFirstInfo1.setTextSize(16);
            tvFirstInfo1.setText(R.string.paid_installments);

            TextView tvSecondInfo1 = tab1.findViewById(R.id.tv_second_info);
            tvSecondInfo1.setVisibility(View.GONE);

            if(currentPlan.getUnpaid_installments().isEmpty()) // In case of only have payed membership
                tabLayout.getTabAt(0).setCustomView(tab1);
            else
                tabLayout.getTabAt(1).setCustomView(tab1);
        }

        // With only the unpaid page, the selection indicator is hidden and the tab row becomes
        // scrollable.
        if(currentPlan.getPaid_installments().size() == 0){
            tabLayout.setSelectedTabIndicatorHeight(0);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    //Viewpager funcionalities
    private void setupViewPager() {
        viewPager = findViewById(R.id.pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Pages are added unpaid first, then paid, and only if their list is non-empty; with both
        // lists empty the pager has no pages.
        if(currentPlan.getUnpaid_installments().size() > 0){
            PaymentPlanFragment paymentFragment = new PaymentPlanFragment();
            Bundle bundle = new Bundle();
            // The cast requires the list returned by CurrentPlan to be a Serializable
            // implementation, or it throws ClassCastException here.
            bundle.putSerializable("installmentsPlan", (Serializable) currentPlan.getUnpaid_installments());
            paymentFragment.setArguments(bundle);
            adapter.addFrag(paymentFragment, null);
        }

        if(currentPlan.getPaid_installments().size() > 0){
            PaymentPlanFragment payedPlanFragment = new PaymentPlanFragment();
            Bundle payedBundle = new Bundle();
            payedBundle.putSerializable("installmentsPlan", (Serializable) currentPlan.getPaid_installments());
            payedPlanFragment.setArguments(payedBundle);
            adapter.addFrag(payedPlanFragment, null);
        }

        viewPager.setAdapter(adapter);
    }

    /**
     * Holds pages in the order addFrag was called; getItem and getPageTitle index both lists by
     * the same position.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        /**
         * Every title added here is null, so the tab labels come only from the custom views set in
         * setupTabIcons.
         */
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int index) {
            return mFragmentList.get(index);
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

    @Override
    public void onBackPressed() {
        // Both lists are cleared after the default back handling, so nothing selected here
        // survives the back press.
        super.onBackPressed();
        selectedInstallments = new ArrayList<>();
        installmentsIDs = new ArrayList<>();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home arrow reuses onBackPressed, so it also clears the selection.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
