/*
 * Shows the payment plan received from the first step, split into an optional upfront section and
 * an installment section. Each section has a payment type, price description, first due date and
 * its label. Bank details for online debit appear only when a section's payment method id is 6 and
 * its debit info is present. The membership id and terms URL are forwarded unchanged to the third
 * step when next is pressed, and the membership id also drives the request sent from onResume.
 * Without the payment plan extra, the task is closed and the splash screen is started again.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.CurrentPaymentPlan;
import com.valvobex.candeiasandroid.tasks.PostMembershipConfirmedOnlineRequestAsyncTask;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;

public class MembershipOnlineConfirmationSecondStepActivity extends AppCompatActivity {

    /**
     * Payment plan deserialized from the intent. Its installment part is read without a null
     * check, so it is required.
     */
    private CurrentPaymentPlan currentPaymentPlan;
    private Integer membershipID;
    private String termAndConditionsUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_online_confirmation_second_step);

        if (getIntent().hasExtra("current_payment_plan")) {
            currentPaymentPlan = (CurrentPaymentPlan) getIntent().getSerializableExtra("current_payment_plan");
            // getIntExtra returns 0 when the key is missing, so once this branch runs membershipID
            // is never null and onResume always sends its request.
            membershipID = getIntent().getIntExtra("membership_id", 0);
            termAndConditionsUrl = getIntent().getStringExtra("terms_and_conditions_url");

            Button btnDivergentData = (Button) findViewById(R.id.btn_divergent_data);
            btnDivergentData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.displayDialogContact(MembershipOnlineConfirmationSecondStepActivity.this, getSupportFragmentManager());
                }
            });

            Button btnNext = findViewById(R.id.btn_next);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the id and URL go on to the next screen, and the payment plan is not
                    // passed further.
                    Intent intent = new Intent(MembershipOnlineConfirmationSecondStepActivity.this, MembershipOnlineConfirmationThirdStepActivity.class);
                    intent.putExtra("membership_id", membershipID);
                    intent.putExtra("terms_and_conditions_url", termAndConditionsUrl);
                    startActivity(intent);
                }
            });

            LinearLayout llUpFront = (LinearLayout) findViewById(R.id.ll_upfront);

            // A null upfront part hides its whole block, including the bank sub-block, so none of
            // the upfront getters below are reached.
            if (currentPaymentPlan.getUpfront() == null)
                llUpFront.setVisibility(View.GONE);
            else {
                llUpFront.setVisibility(View.VISIBLE);

                TextView tvPaymentTypeUpfront = (TextView) findViewById(R.id.tv_payment_type_upfront);
                tvPaymentTypeUpfront.setText(currentPaymentPlan.getUpfront().getPayment_type());

                TextView tvPaymentUpfront = (TextView) findViewById(R.id.tv_payment_upfront);
                tvPaymentUpfront.setText(currentPaymentPlan.getUpfront().getPrice_description());

                TextView tvFirstDueDateUpfront = (TextView) findViewById(R.id.tv_first_due_date_upfront);
                // The first due date arrives in the database string format and is converted for
                // display, while the label text is shown as the plan gives it.
                tvFirstDueDateUpfront.setText(DateUtils.stringDbDataToBrazilianStringDate(currentPaymentPlan.getUpfront().getFirst_due_date()));

                TextView tvFirstDueDateLabelUpfront = (TextView) findViewById(R.id.first_due_date_label_upfront);
                tvFirstDueDateLabelUpfront.setText(currentPaymentPlan.getUpfront().getFirst_due_date_label());

                LinearLayout llBankUpfront = (LinearLayout) findViewById(R.id.ll_bank_upfront);

                // Both conditions must hold: a method id of 6 with null debit info hides the bank
                // block instead of reaching the debit getters.
                if (currentPaymentPlan.getUpfront().getPayment_method_id().equals(6) && currentPaymentPlan.getUpfront().getOnline_debit_info() != null) {
                    llBankUpfront.setVisibility(View.VISIBLE);

                    TextView tvBankNameNumber = (TextView) findViewById(R.id.tv_bank_name_number_upfront);
                    // Bank number and name are joined through the one_hyphen_another format, with
                    // the number turned into a string first.
                    tvBankNameNumber.setText(String.format(getResources().getString(R.string.one_hyphen_another),
                            String.valueOf(currentPaymentPlan.getUpfront().getOnline_debit_info().getBank_number()),
                            currentPaymentPlan.getUpfront().getOnline_debit_info().getBank_name()));

                    TextView tvBankAgency = (TextView) findViewById(R.id.tv_bank_agency_upfront);
                    // Agency and account are rendered as HTML through their format strings, unlike
                    // the bank name line, which is set as plain text.
                    Utility.displayHTMLTextView(tvBankAgency, String.format(getResources().getString(R.string.agency_number),
                            currentPaymentPlan.getUpfront().getOnline_debit_info().getAgency()));

                    TextView tvAccountNumber = (TextView) findViewById(R.id.tv_account_number_upfront);
                    Utility.displayHTMLTextView(tvAccountNumber, String.format(getResources().getString(R.string.account_number),
                            currentPaymentPlan.getUpfront().getOnline_debit_info().getAccount_number()));
                } else {
                    llBankUpfront.setVisibility(View.GONE);
                }
            }

            // The installment block has no visibility toggle and is always filled.
            TextView tvPaymentTypeInstallment = (TextView) findViewById(R.id.tv_payment_type_installment);
            tvPaymentTypeInstallment.setText(currentPaymentPlan.getInstallment().getPayment_type());

            TextView tvPaymentInstallment = (TextView) findViewById(R.id.tv_payment_installment);
            tvPaymentInstallment.setText(currentPaymentPlan.getInstallment().getPrice_description());

            TextView tvFirstDueDateInstallment = (TextView) findViewById(R.id.tv_first_due_date_installment);
            tvFirstDueDateInstallment.setText(DateUtils.stringDbDataToBrazilianStringDate(currentPaymentPlan.getInstallment().getFirst_due_date()));

            TextView tvFirstDueDateLabelInstallment = (TextView) findViewById(R.id.tv_first_due_date_label_installment);
            tvFirstDueDateLabelInstallment.setText(currentPaymentPlan.getInstallment().getFirst_due_date_label());

            LinearLayout llBankInstallment = (LinearLayout) findViewById(R.id.ll_bank_installment);

            // Same rule as the upfront bank block, applied to the installment's own method id and
            // debit info.
            if (currentPaymentPlan.getInstallment().getPayment_method_id().equals(6) && currentPaymentPlan.getInstallment().getOnline_debit_info() != null) {
                llBankInstallment.setVisibility(View.VISIBLE);

                TextView tvBankNameNumber = (TextView) findViewById(R.id.tv_bank_name_number_installment);
                tvBankNameNumber.setText(String.format(getResources().getString(R.string.one_hyphen_another),
                        String.valueOf(currentPaymentPlan.getInstallment().getOnline_debit_info().getBank_number()),
                        currentPaymentPlan.getInstallment().getOnline_debit_info().getBank_name()));

                TextView tvBankAgency = (TextView) findViewById(R.id.tv_bank_agency_installment);
                Utility.displayHTMLTextView(tvBankAgency, String.format(getResources().getString(R.string.agency_number),
                        currentPaymentPlan.getInstallment().getOnline_debit_info().getAgency()));

                TextView tvAccountNumber = (TextView) findViewById(R.id.tv_account_number_installment);
                Utility.displayHTMLTextView(tvAccountNumber, String.format(getResources().getString(R.string.account_number),
                        currentPaymentPlan.getInstallment().getOnline_debit_info().getAccount_number()));
            } else {
                llBankInstallment.setVisibility(View.GONE);
            }
        } else {
            try {
                // finishAffinity closes this and the activities below it in the task, falling back
                // to finish if it throws, and the splash screen is then started afresh.
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
            startActivity(new Intent(this, SplashScreenActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including right after onCreate. It is skipped only when the
        // payment plan extra was absent and the id was never read.
        if (membershipID != null) {
            PostMembershipConfirmedOnlineRequestAsyncTask postMembershipConfirmedOnlineRequestAsyncTask =
                    new PostMembershipConfirmedOnlineRequestAsyncTask(new WeakReference<>(this), membershipID);
            postMembershipConfirmedOnlineRequestAsyncTask.execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar home button is treated as back, and returning true marks the item
            // consumed, while other items go to the superclass.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
