/*
 * Loads the user's memberships, their member credential and the memberships linked to that
 * customer, stores the lists in MyAccountDataHolder and opens MembershipsActivity. The three
 * requests run in this order because the linked-memberships query needs the customer ID taken from
 * the credential. When shouldOpenPaymentPlan is set, a further background job checks each
 * unliquidated membership for unpaid installments and, if exactly one has them, starts
 * GetPaymentPlanAsyncTask for it. forceBack only changes the transition animation. The progress
 * bar is hidden on failure, or one second after the memberships screen is launched.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.MembershipsActivity;
import com.valvobex.candeiasandroid.models.CurrentPlan;
import com.valvobex.candeiasandroid.models.MemberCredential;
import com.valvobex.candeiasandroid.models.Membership;
import com.valvobex.candeiasandroid.net.GetCurrentPlanRequest;
import com.valvobex.candeiasandroid.net.GetMembershipPersonRequest;
import com.valvobex.candeiasandroid.net.MemberCredentialRequest;
import com.valvobex.candeiasandroid.net.MembershipRequest;
import com.valvobex.candeiasandroid.singletons.MyAccountDataHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.util.List;

public class GetMembershipsAsyncTask extends AsyncTask<Void, Void, Void> {

    private final static String LOG_TAG = GetMembershipsAsyncTask.class.getName();

    private final WeakReference<Activity> weakReference;
    private List<Membership> memberships;
    private List<Membership> membershipsLinked;
    private MemberCredential member;

    private CustomProgressBar customProgressBar;
    private boolean forceBack = false;
    private boolean shouldOpenPaymentPlan = false;

    public GetMembershipsAsyncTask(WeakReference<Activity> weakReference) {
        this.weakReference = weakReference;
    }

    public GetMembershipsAsyncTask(WeakReference<Activity> weakReference, boolean forceBack) {
        this.weakReference = weakReference;
        this.forceBack = forceBack;
    }

    public GetMembershipsAsyncTask(WeakReference<Activity> weakReference, boolean forceBack, boolean shouldOpenPaymentPlan) {
        this.weakReference = weakReference;
        this.forceBack = forceBack;
        this.shouldOpenPaymentPlan = shouldOpenPaymentPlan;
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
            memberships = MembershipRequest.queryForEntries(weakReference.get(), Utility.getUserID(weakReference.get()), true, true, true);
            // If the credential has no customer, the next line throws and is handled like any
            // request failure.
            member = MemberCredentialRequest.queryForEntries(weakReference.get(), Utility.getUserID(weakReference.get()));
            membershipsLinked = GetMembershipPersonRequest.queryForEntries(weakReference.get(),
                    member.getCustomer().getId(), false, true);
        } catch (Exception error) {
            // Cancelling keeps onPostExecute from running, so after a failure nothing is stored
            // and no screen opens.
            cancel(true);
            ErrorHandler.throwError(weakReference.get(), error, weakReference.get().findViewById(R.id.main));
            customProgressBar.hide();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Only a null response leaves memberships null here; then no screen opens, though the
        // linked list and the animation below are still applied.
        if (memberships != null) {
            Intent intent = new Intent(weakReference.get(), MembershipsActivity.class);
            MyAccountDataHolder.getInstance().setMemberships(memberships);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    customProgressBar.hide();
                }
            }, 1000);

            weakReference.get().startActivity(intent);

            if (shouldOpenPaymentPlan && memberships.size() > 0) {
                // Runs on AsyncTask's shared executor because findMembershipWithUnpaidInstallments
                // makes one network request per unliquidated membership, which cannot be done on
                // the main thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Waits half a second before the checks start; an interruption lands
                            // in the catch below and no plan is opened.
                            Thread.sleep(500);
                            Membership membershipToOpen = null;
                            if (memberships.size() > 0) {
                                membershipToOpen = findMembershipWithUnpaidInstallments(memberships);
                            }
                            if (membershipToOpen != null) {
                                final Membership finalMembershipToOpen = membershipToOpen;

                                // An AsyncTask must be executed from the main thread, so the
                                // payment plan task is launched through runOnUiThread.
                                weakReference.get().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new GetPaymentPlanAsyncTask(new WeakReference<>(weakReference.get()),
                                                finalMembershipToOpen)
                                                .execute();
                                    }
                                });
                            }
                        } catch (Exception error) {
                            Log.e(LOG_TAG, "Erro ao processar abertura do plano de pagamento", error);
                            error.printStackTrace();
                        }
                    }
                });
            }
        }

        if (membershipsLinked != null) {
            MyAccountDataHolder.getInstance().setMembershipsLinked(membershipsLinked);
        }

        if (forceBack) {
            weakReference.get().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        }
    }

    /**
     * Returns a membership only when exactly one unliquidated membership has unpaid installments,
     * checking every one with no early exit. Example: A liquidated, B with two unpaid installments
     * and C with none gives a count of one and returns B; if C also had unpaid installments the
     * count becomes two and null is returned, as it is for zero.
     */
    private Membership findMembershipWithUnpaidInstallments(List<Membership> membershipsList) {
        int relevantMembershipsCount = 0;
        Membership onlyRelevantMembership = null;

        for (Membership membershipItem : membershipsList) {
            if (!membershipItem.isLiquidated()) {
                if (hasUnpaidInstallments(membershipItem)) {
                    relevantMembershipsCount++;
                    onlyRelevantMembership = membershipItem;
                }
            }
        }

        if (relevantMembershipsCount > 1) {
            return null;
        } else if (relevantMembershipsCount == 1) {
            return onlyRelevantMembership;
        } else {
            return null;
        }
    }

    /**
     * Queries the membership's current plan with the onlyLate flag false and treats a null plan, a
     * null installment list or an empty one as fully paid; a failed request is logged and also
     * counts as paid, so that membership is not chosen.
     */
    private boolean hasUnpaidInstallments(Membership membershipItem) {
        try {
            CurrentPlan currentPlan = GetCurrentPlanRequest.queryForEntries(weakReference.get(), membershipItem.getId(), false);
            return currentPlan != null
                    && currentPlan.getUnpaid_installments() != null
                    && !currentPlan.getUnpaid_installments().isEmpty();
        } catch (Exception error) {
            Log.e(LOG_TAG, "Erro ao verificar parcelas da membership ID: " + membershipItem.getId(), error);
            error.printStackTrace();
            return false;
        }
    }

}
