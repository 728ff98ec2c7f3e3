/*
 * Fetches a membership's current payment plan and opens PaymentPlanActivity with the plan and the
 * membership as extras. With the membership constructor the membership is passed through and
 * onlyLate stays false; with the ID constructor the onlyLate flag is forwarded to the plan request
 * and the membership itself is fetched by ID. The progress bar is shown before the requests and
 * hidden on failure or just before the screen starts.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.PaymentPlanActivity;
import com.valvobex.candeiasandroid.models.CurrentPlan;
import com.valvobex.candeiasandroid.models.Membership;
import com.valvobex.candeiasandroid.net.GetCurrentPlanRequest;
import com.valvobex.candeiasandroid.net.GetMembershipRequest;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.lang.ref.WeakReference;

public class GetPaymentPlanAsyncTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<Activity> weakReference;
    private CurrentPlan currentPlan;
    private Membership membership;
    private Integer membershipID;
    private boolean onlyLate = false;

    private CustomProgressBar customProgressBar;

    /**
     * The membership must not be null, because its ID is read here.
     */
    public GetPaymentPlanAsyncTask(WeakReference<Activity> weakReference, Membership membership) {
        this.weakReference = weakReference;
        this.membership = membership;
        this.membershipID = membership.getId();
    }

    public GetPaymentPlanAsyncTask(WeakReference<Activity> weakReference, Integer membershipID, boolean onlyLate) {
        this.weakReference = weakReference;
        this.membershipID = membershipID;
        this.onlyLate = onlyLate;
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
            currentPlan = GetCurrentPlanRequest.queryForEntries(weakReference.get(), membershipID, onlyLate);
            // Only the ID constructor leaves membership null, so this second request runs only on
            // that path; a null ID skips it and the screen receives a null membership.
            if (membershipID != null && membership == null) {
                membership = GetMembershipRequest.queryForEntries(weakReference.get(), membershipID);
            }
        } catch (Exception error) {
            customProgressBar.hide();
            ErrorHandler.throwError(weakReference.get(), error, weakReference.get().findViewById(R.id.main));
            // Cancelling keeps onPostExecute from running, so no plan screen opens after an error.
            cancel(true);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        customProgressBar.hide();

        Intent intent = new Intent(weakReference.get(), PaymentPlanActivity.class);
        intent.putExtra("currentPlan", currentPlan);
        intent.putExtra("membership", membership);
        weakReference.get().startActivity(intent);
    }
}
