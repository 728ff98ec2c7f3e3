/*
 * Fetches the user's open checkout in the background, stores it in CheckoutDataHolder and routes
 * to the next purchase screen, or warns and offers a way to MainActivity when there is none. The
 * three constructors add optional pieces: a message resource passed on as the "msg" extra, a
 * progress text, a flag that closes the calling screen without animation, and a payment method id
 * that can switch the target to CreditCardActivity. AsyncTask runs onPreExecute, doInBackground
 * and onPostExecute in that order; an exception in the request cancels the task, so onPostExecute,
 * including the empty-cart dialog, is skipped.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.CartActivity;
import com.valvobex.candeiasandroid.activities.CreditCardActivity;
import com.valvobex.candeiasandroid.activities.MainActivity;
import com.valvobex.candeiasandroid.activities.PaymentMethodsActivity;
import com.valvobex.candeiasandroid.models.Checkout;
import com.valvobex.candeiasandroid.net.GetOpenCheckoutRequest;
import com.valvobex.candeiasandroid.singletons.CheckoutDataHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.lang.ref.WeakReference;

public class GetCheckoutAsyncTask extends AsyncTask<Void,Void,Void> {
    private final WeakReference<Activity> weakReference;
    /**
     * String resource id for the message extra; null means no "msg" extra is added.
     */
    private final Integer text;
    private Integer progressBarText;
    private CustomProgressBar progressBar;
    private Checkout checkout;
    private boolean effectOnStart = false;
    private Integer paymentMethodID = null;

    public GetCheckoutAsyncTask(WeakReference<Activity> weakReference, Integer text, Integer progressBarText) {
        this.weakReference = weakReference;
        this.text = text;
        this.progressBarText = progressBarText;
    }

    public GetCheckoutAsyncTask(WeakReference<Activity> weakReference, Integer text, Integer progressBarText, boolean effectOnStart) {
        this.weakReference = weakReference;
        this.text = text;
        this.progressBarText = progressBarText;
        this.effectOnStart = effectOnStart;
    }

    public GetCheckoutAsyncTask(WeakReference<Activity> weakReference, Integer text, Integer progressBarText, boolean effectOnStart, Integer paymentMethodID) {
        this.weakReference = weakReference;
        this.text = text;
        this.progressBarText = progressBarText;
        this.effectOnStart = effectOnStart;
        this.paymentMethodID = paymentMethodID;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A null progress text falls back to the loading_checkout string, so calling any
        // constructor with null for it shows that default.
        this.progressBarText = this.progressBarText != null ? this.progressBarText : R.string.loading_checkout;
        progressBar = new CustomProgressBar(progressBarText, weakReference.get());
        progressBar.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            checkout = GetOpenCheckoutRequest.queryForEntries(weakReference.get());
        } catch (Exception e) {
            ErrorHandler.throwError(this.weakReference.get(), e, this.weakReference.get().findViewById(R.id.main));
            progressBar.hide();
            // Cancelling here prevents onPostExecute from running, so neither the next screen nor
            // the empty-cart dialog appears after an error.
            this.cancel(true);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(checkout != null){
            CheckoutDataHolder.getInstance().setCheckout(checkout);
            // From the cart or credit card screen go on to the payment methods, otherwise open the cart
            Intent intent = new Intent(weakReference.get(), !weakReference.get().getClass().getCanonicalName().equals(CartActivity.class.getCanonicalName()) &&
                                                            !weakReference.get().getClass().getCanonicalName().equals(CreditCardActivity.class.getCanonicalName()) ? CartActivity.class : PaymentMethodsActivity.class);
            // Classes are compared by canonical name, so a subclass of CartActivity counts as some
            // other screen. A paymentMethodID of 1 overrides the chosen target with
            // CreditCardActivity and finishes the calling activity; null or any other value keeps
            // the first target, and the null check guards the unboxing.
            if(paymentMethodID != null && paymentMethodID == 1){
                intent = new Intent(weakReference.get(), CreditCardActivity.class);
                weakReference.get().finish();
            }
            if(text != null)
                intent.putExtra("msg",text);
            // Hiding is delayed one second on a UI-thread Handler, so the dialog stays until the
            // next screen is showing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.hide();
                }
            }, 1000);
            // With effectOnStart the caller is finished first, and overridePendingTransition(0,0)
            // turns off the animation for that close before the new screen starts.
            if(effectOnStart){
                this.weakReference.get().finish();
                this.weakReference.get().overridePendingTransition(0,0);
            }
            this.weakReference.get().startActivity(intent);
        }else{
            // Reached when the request returned null without throwing; the dialog cannot be
            // cancelled and its only button leads to MainActivity.
            progressBar.hide();
            new AlertDialog.Builder(this.weakReference.get())
                    .setTitle(R.string.warning_customer)
                    .setMessage(R.string.not_cart_items_found)
                    .setCancelable(false)
                    .setNeutralButton(R.string.continue_action,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            weakReference.get().startActivity(new Intent(weakReference.get(), MainActivity.class));
                        }
                    })
                    .show();
        }
    }
}
