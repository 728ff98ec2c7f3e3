/*
 * Posts the installment choices for a membership's checkout items and opens the cart.
 * doInBackground sends the membership ID and payload and keeps the returned checkout.
 * onPostExecute stores it in CheckoutDataHolder, starts CartActivity and finishes the activity
 * stack. On failure the progress bar is hidden, the error is reported and the task is cancelled,
 * so no navigation follows.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.CartActivity;
import com.valvobex.candeiasandroid.models.Checkout;
import com.valvobex.candeiasandroid.models.PostInstallmentsPayload;
import com.valvobex.candeiasandroid.net.PostInstallmentsCheckoutItemsRequest;
import com.valvobex.candeiasandroid.singletons.CheckoutDataHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.lang.ref.WeakReference;

public class PostInstallmentsCheckoutItemsAsyncTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<Activity> weakReference;
    private final Integer membershipID;
    private final PostInstallmentsPayload payload;
    private Checkout checkout;

    CustomProgressBar customProgressBar;

    public PostInstallmentsCheckoutItemsAsyncTask(WeakReference<Activity> weakReference, Integer membershipID, PostInstallmentsPayload payload) {
        this.weakReference = weakReference;
        this.membershipID = membershipID;
        this.payload = payload;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        customProgressBar = new CustomProgressBar(null, weakReference.get());
        customProgressBar.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            checkout = PostInstallmentsCheckoutItemsRequest.queryForEntries(weakReference.get(), membershipID, payload);
        } catch (Exception e) {
            customProgressBar.hide();
            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            // Cancelling after the report still makes AsyncTask call onCancelled instead of
            // onPostExecute, so the holder keeps its previous checkout.
            cancel(true);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Replaces any checkout stored earlier, so the cart screen works from the result of this
        // post.
        CheckoutDataHolder.getInstance().setCheckout(checkout);
        customProgressBar.hide();
        weakReference.get().startActivity(new Intent(weakReference.get(), CartActivity.class));
        try {
            // finishAffinity closes this activity and those below it in the same task; if it
            // throws, only the current activity is finished.
            weakReference.get().finishAffinity();
        } catch (Exception e) {
            weakReference.get().finish();
        }
    }
}
