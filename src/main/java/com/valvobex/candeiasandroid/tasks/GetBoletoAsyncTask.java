/*
 * Fetches a membership's current plan and finds the unpaid installment whose ID matches the
 * requested one. If that installment has a boleto with a digitable line, it is shown in a
 * full-screen dialog that hosts BoletoFragment. The matched installment and the plan are kept in
 * fields between the background and UI phases and passed to the fragment as serializable bundle
 * arguments. Only a MainActivity or NotificationActivity host gets the dialog, and from any other
 * activity nothing is shown.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.MainActivity;
import com.valvobex.candeiasandroid.activities.NotificationActivity;
import com.valvobex.candeiasandroid.fragments.BoletoFragment;
import com.valvobex.candeiasandroid.fragments.CustomFullScreenDialogFragment;
import com.valvobex.candeiasandroid.models.CurrentPlan;
import com.valvobex.candeiasandroid.models.InstallmentPlan;
import com.valvobex.candeiasandroid.net.GetCurrentPlanRequest;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.lang.ref.WeakReference;

public class GetBoletoAsyncTask extends AsyncTask<Void, Void, Void> {
    private final WeakReference<Activity> weakReference;
    private CustomProgressBar customProgressBar;
    private CustomFullScreenDialogFragment boletoCustomFullScreenDialogFragment;

    private CurrentPlan currentPlan;
    private Integer membershipID;
    private Integer installmentID;

    /**
     * Stays null when no unpaid installment matches, and then no dialog is shown.
     */
    private InstallmentPlan selectedInstallment;

    public GetBoletoAsyncTask(WeakReference<Activity> weakReference, Integer membershipID, Integer installmentID) {
        this.weakReference = weakReference;
        this.membershipID = membershipID;
        this.installmentID = installmentID;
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
            currentPlan = GetCurrentPlanRequest.queryForEntries(weakReference.get(), membershipID, false);

            // The loop stops at the first installment whose ID equals installmentID. equals
            // compares Integer values, so IDs outside the small-integer cache still match where ==
            // would not.
            if (currentPlan != null && currentPlan.getUnpaid_installments().size() > 0) {
                for (InstallmentPlan installmentPlan : currentPlan.getUnpaid_installments()) {
                    if (installmentPlan.getId().equals(installmentID)) {
                        selectedInstallment = installmentPlan;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            customProgressBar.hide();
            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            // Cancelling runs after the error is shown, and either way onPostExecute is skipped.
            cancel(true);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        customProgressBar.hide();

        // All three must be present. For example, an installment that is found but has no boleto,
        // or a boleto with no digitable line, leaves only the hidden progress bar and no dialog.
        if (selectedInstallment != null && selectedInstallment.getBoleto() != null && selectedInstallment.getBoleto().getLinha_digitavel() != null) {
            Bundle args = new Bundle();
            args.putSerializable("installmentPlan", selectedInstallment);
            args.putSerializable("currentPlan", currentPlan);
            boletoCustomFullScreenDialogFragment = new CustomFullScreenDialogFragment.Builder(weakReference.get())
                    .setTitle(R.string.digital_boleto)
                    .setContent(BoletoFragment.class, args)
                    .build();

            // The cast to the concrete activity gives access to getSupportFragmentManager, which
            // the plain Activity type does not have.
            if (weakReference.get() instanceof MainActivity) {
                boletoCustomFullScreenDialogFragment.show(((MainActivity) weakReference.get()).getSupportFragmentManager(), "boleto_dialog");
            } else if (weakReference.get() instanceof NotificationActivity) {
                boletoCustomFullScreenDialogFragment.show(((NotificationActivity) weakReference.get()).getSupportFragmentManager(), "boleto_dialog");
            }
        }
    }
}
