/*
 * Shows the first confirmation screen for the membership passed in the launching intent: the
 * holder's greeting, name and document, the series and number, sale date, quota and any benefits.
 * Pressing next runs GetCurrentPaymentPlanAsyncTask. It fetches the current payment plan off the
 * main thread behind a progress bar, then opens the second step with the plan, membership id and
 * terms URL as extras. The membership field is set only when the intent carries its extra, and
 * onResume checks that field before starting PostMembershipConfirmedOnlineRequestAsyncTask.
 * Without the extra, the task's activities are closed and the splash screen is started again.
 */
package com.valvobex.candeiasandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.BenefitMembership;
import com.valvobex.candeiasandroid.models.CurrentPaymentPlan;
import com.valvobex.candeiasandroid.models.Customer;
import com.valvobex.candeiasandroid.models.MemberCredential;
import com.valvobex.candeiasandroid.models.Membership;
import com.valvobex.candeiasandroid.net.GetCurrentPaymentPlanRequest;
import com.valvobex.candeiasandroid.tasks.PostMembershipConfirmedOnlineRequestAsyncTask;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;

public class MembershipOnlineConfirmationFirstStepActivity extends AppCompatActivity {

    /**
     * Read from the intent in onCreate. It stays null when the extra is absent, which keeps
     * onResume from sending its request.
     */
    private Membership membership;
    private MemberCredential member;
    /**
     * Last payment-plan task started by the next button, kept so that a second tap is ignored
     * while it has not finished.
     */
    private AsyncTask<Void, Void, Void> paymentPlanTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_online_confirmation_first_step);

        // Only the membership key is checked, yet the member extra is read and dereferenced right
        // after, so both are expected together.
        if (getIntent().hasExtra("membership_online_confirmation")) {

            membership = (Membership) getIntent().getSerializableExtra("membership_online_confirmation");
            member = (MemberCredential) getIntent().getSerializableExtra("member_online_confirmation");
            Customer customer = member.getCustomer();

            TextView tvWelcomeMessage = (TextView) findViewById(R.id.tv_welcome_message);

            // Picks the letter inserted into the welcome string: "a" only when the gender is
            // exactly "feminino", and "o" for null or any other value.
            if (customer.getGender() != null && customer.getGender().equals("feminino"))
                tvWelcomeMessage.setText(String.format(getResources().getString(R.string.welcome_message_confirm), "a"));
            else
                tvWelcomeMessage.setText(String.format(getResources().getString(R.string.welcome_message_confirm), "o"));


            TextView customerName = (TextView) findViewById(R.id.tvPersonName);
            customerName.setText(StringUtils.capitalize(customer.getName()));

            TextView tvCpf = (TextView) findViewById(R.id.tvDocument);

            // The CPF is shown only when both the document type and the CPF are set. Otherwise the
            // foreign document is used, and when neither is present the view keeps its layout
            // text.
            if (customer.getDocuments().getType() != null && customer.getDocuments().getCpf() != null) {
                tvCpf.setText(StringUtils.formatCPF(customer.getDocuments().getCpf()));
            } else if (customer.getDocuments().getForeign_document() != null) {
                tvCpf.setText(customer.getDocuments().getForeign_document());
            }

            TextView seriesNumber = (TextView) findViewById(R.id.tv_series_number);
            seriesNumber.setText(String.format(getResources().getString(R.string.series_number),
                    membership.getSeries(), membership.getNumber()));


            TextView acquisitionDate = (TextView) findViewById(R.id.tv_acquisition_date);
            acquisitionDate.setText(DateUtils.stringDbDataToBrazilianStringDate(membership.getSale_date()));

            TextView quotaValue = (TextView) findViewById(R.id.tv_quota);
            quotaValue.setText(String.format(getResources().getString(R.string.quota), membership.getQuota().toString()));

            TextView bonificationLabel = (TextView) findViewById(R.id.tv_bonification_label);
            LinearLayout llBenefits = (LinearLayout) findViewById(R.id.ll_benefits);

            // A null or empty benefit list hides both the label and the container. Otherwise the
            // label takes the plural resource for the list size, so a single benefit selects the
            // singular form.
            if (membership.getBenefits() != null && membership.getBenefits().size() > 0) {
                bonificationLabel.setVisibility(View.VISIBLE);
                llBenefits.setVisibility(View.VISIBLE);

                bonificationLabel.setText(getResources().getQuantityString(R.plurals.benefit_plurals, membership.getBenefits().size()));

                for (BenefitMembership benefitMembership : membership.getBenefits()) {

                    String benefitValue;

                    // For the "decimal" format the amount is truncated by intValue and then
                    // formatted as a double, so an amount of 12.7 is formatted from 12.0. Any
                    // other format prints the amount with String.valueOf.
                    if (benefitMembership.getBenefit().getFormat().equals("decimal"))
                        benefitValue = StringUtils.doubleToStringDecimalFormat((double) benefitMembership.getAmount().intValue());
                    else
                        benefitValue = String.valueOf(benefitMembership.getAmount());

                    String benefitDescription = String.format(getResources().getString(R.string.benefit_description),
                            benefitValue,
                            benefitMembership.getBenefit().getName(),
                            benefitMembership.getComplement());

                    // Inflated without a parent, then sized to 14 scaled pixels and padded in raw
                    // pixels before it is appended to the container in list order.
                    TextView tvBenefitDescription = (TextView) getLayoutInflater().inflate(R.layout.item_benefit_membership, null);
                    tvBenefitDescription.setTextSize(14);
                    tvBenefitDescription.setPadding(54, 0, 32, 0);

                    Utility.displayHTMLTextView(tvBenefitDescription, benefitDescription);

                    llBenefits.addView(tvBenefitDescription);
                }


            } else {
                bonificationLabel.setVisibility(View.GONE);
                llBenefits.setVisibility(View.GONE);
            }

            Button btnDivergentData = (Button) findViewById(R.id.btn_divergent_data);
            btnDivergentData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.displayDialogContact(MembershipOnlineConfirmationFirstStepActivity.this, getSupportFragmentManager());
                }
            });

            Button btnNext = findViewById(R.id.btn_next);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new task is started only when no previous one is still running.
                    if (paymentPlanTask != null && paymentPlanTask.getStatus() != AsyncTask.Status.FINISHED)
                        return;
                    // The activity is held weakly so the running task does not keep it alive. The
                    // membership id is the query key, and the terms URL is only forwarded to the
                    // next screen.
                    GetCurrentPaymentPlanAsyncTask getCurrentPaymentPlanAsyncTask = new GetCurrentPaymentPlanAsyncTask(new WeakReference<Activity>(MembershipOnlineConfirmationFirstStepActivity.this),
                            membership.getId(), membership.getTerms_and_conditions_pdf_url());
                    paymentPlanTask = getCurrentPaymentPlanAsyncTask;
                    getCurrentPaymentPlanAsyncTask.execute();
                }
            });

        } else {
            try {
                // finishAffinity closes this activity and those below it in the same task, and if
                // it throws, only this one is finished. The splash screen is launched either way.
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
            startActivity(new Intent(this, SplashScreenActivity.class));
        }
    }

    /**
     * Fetches the current payment plan for one membership in the background and, on success, opens
     * the second confirmation step. A progress bar is shown before the request and hidden when it
     * ends.
     */
    private static class GetCurrentPaymentPlanAsyncTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<Activity> weakReference;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
         * the main thread.
         */
        private CurrentPaymentPlan currentPaymentPlan;
        private Integer membershipID;
        private String termsAndConditionsUrl;
        private CustomProgressBar customProgressBar;

        public GetCurrentPaymentPlanAsyncTask(WeakReference<Activity> weakReference, Integer membershipID, String termsAndConditionsUrl) {
            this.weakReference = weakReference;
            this.membershipID = membershipID;
            this.termsAndConditionsUrl = termsAndConditionsUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                currentPaymentPlan = GetCurrentPaymentPlanRequest.queryForEntries(weakReference.get(), membershipID);
            } catch (Exception e) {
                // After a failure the error is reported against the activity's main view and the
                // task is cancelled. A cancelled AsyncTask gets onCancelled instead of
                // onPostExecute, so the next screen is not opened.
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                customProgressBar.hide();
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            customProgressBar.hide();
            // These extra keys must match the ones the second step reads.
            Intent intent = new Intent(weakReference.get(), MembershipOnlineConfirmationSecondStepActivity.class);
            intent.putExtra("current_payment_plan", currentPaymentPlan);
            intent.putExtra("membership_id", membershipID);
            intent.putExtra("terms_and_conditions_url", termsAndConditionsUrl);
            weakReference.get().startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on the first display after onCreate and again each time the screen returns to the
        // foreground, each time with a new task for the membership id.
        if (membership != null) {
            PostMembershipConfirmedOnlineRequestAsyncTask postMembershipConfirmedOnlineRequestAsyncTask =
                    new PostMembershipConfirmedOnlineRequestAsyncTask(new WeakReference<Activity>(this), membership.getId());
            postMembershipConfirmedOnlineRequestAsyncTask.execute();
        }
    }

}
