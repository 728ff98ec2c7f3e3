/*
 * Loads the benefit balances of one membership on a background thread and opens BenefitActivity
 * with them. A progress bar is shown in onPreExecute and hidden either on failure or just before
 * the new screen starts. When loadMembership is set, the membership is fetched as well; otherwise
 * it is taken from the calling screen, which must then be a MembershipsActivity. A 404 response
 * shows an unavailable-benefits dialog, while any other failure is passed to ErrorHandler and the
 * task is cancelled.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.BenefitActivity;
import com.valvobex.candeiasandroid.activities.MembershipsActivity;
import com.valvobex.candeiasandroid.models.BalanceBenefit;
import com.valvobex.candeiasandroid.models.Membership;
import com.valvobex.candeiasandroid.net.GetMembershipBenefitBalanceRequest;
import com.valvobex.candeiasandroid.net.GetMembershipRequest;
import com.valvobex.candeiasandroid.net.HTTPException;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GetMembershipBenefitBalanceAsyncTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<Activity> weakReference;
    private final Integer membershipID;
    private final boolean loadMembership;
    private Membership membership;

    private List<BalanceBenefit> balanceBenefitList = new ArrayList<BalanceBenefit>();
    /**
     * Stays null when the three-argument constructor is used, and then no benefit_id extra is
     * added to the intent.
     */
    private Integer benefitID;

    private CustomProgressBar customProgressBar;

    public GetMembershipBenefitBalanceAsyncTask(WeakReference<Activity> weakReference, Integer membershipID, Integer benefitID, boolean loadMembership) {
        this.weakReference = weakReference;
        this.membershipID = membershipID;
        this.benefitID = benefitID;
        this.loadMembership = loadMembership;
    }

    public GetMembershipBenefitBalanceAsyncTask(WeakReference<Activity> weakReference, Integer membershipID, boolean loadMembership) {
        this.weakReference = weakReference;
        this.membershipID = membershipID;
        this.loadMembership = loadMembership;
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
            // Replaces the initial empty list; if this call throws, the empty list remains and the
            // membership query below is skipped.
            balanceBenefitList = GetMembershipBenefitBalanceRequest.queryForEntries(weakReference.get(), membershipID);

            if (loadMembership) {
                membership = GetMembershipRequest.queryForEntries(weakReference.get(), membershipID);
            }
        } catch (Exception error) {
            customProgressBar.hide();
            // Only a 404 gets its own dialog, and it is built through runOnUiThread because
            // doInBackground runs off the main thread.
            if (error instanceof HTTPException && ((HTTPException) error).getStatusCode() == 404) {
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(weakReference.get())
                                .setTitle(R.string.attention_customer)
                                .setMessage(R.string.unavailable_benefits)
                                .setNeutralButton(R.string.close, null)
                                .show();
                        // The cancel request is issued from the UI thread, after the dialog has
                        // been shown.
                        cancel(true);
                    }
                });
            } else {
                ErrorHandler.throwError(weakReference.get(), error, weakReference.get().findViewById(R.id.main));
                cancel(true);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        Intent intent = new Intent(weakReference.get(), BenefitActivity.class);
        // The cast requires the list returned by the request to implement Serializable.
        intent.putExtra("balanceBenefit", (Serializable) balanceBenefitList);

        if (loadMembership) {
            intent.putExtra("membership", membership);
        } else {
            // Relies on the launching activity being a MembershipsActivity; any other activity
            // makes this cast throw.
            intent.putExtra("membership", ((MembershipsActivity) weakReference.get()).getSelectedMembership());
        }

        if (benefitID != null) {
            intent.putExtra("benefit_id", benefitID);
        }
        customProgressBar.hide();
        weakReference.get().startActivity(intent);
    }
}
