/*
 * Closes the checkout stored in CheckoutDataHolder by posting its ID, then opens a payment success
 * screen. onPreExecute shows a progress bar and doInBackground sends the closing request.
 * onPostExecute optionally clears the flow's singleton holders, opens the voucher screen or a
 * generic success screen depending on the checkout's feedback_screen_app value, and finishes the
 * activity stack. On failure the task is cancelled so onPostExecute does not run, and
 * errorAlertPayment turns the server's error category into a dialog, a snackbar or a generic
 * error.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.GenericPaymentSuccessActivity;
import com.valvobex.candeiasandroid.activities.HotelAvailabilitySearchActivity;
import com.valvobex.candeiasandroid.activities.MainActivity;
import com.valvobex.candeiasandroid.activities.PaymentSuccessActivity;
import com.valvobex.candeiasandroid.models.Checkout;
import com.valvobex.candeiasandroid.models.ErrorResponse;
import com.valvobex.candeiasandroid.net.HTTPException;
import com.valvobex.candeiasandroid.net.PostCheckoutClosingRequest;
import com.valvobex.candeiasandroid.singletons.BookingDataHolder;
import com.valvobex.candeiasandroid.singletons.BudgetDataHolder;
import com.valvobex.candeiasandroid.singletons.CheckoutDataHolder;
import com.valvobex.candeiasandroid.singletons.CheckoutOptionsDataHolder;
import com.valvobex.candeiasandroid.singletons.GuestsDataHolder;
import com.valvobex.candeiasandroid.singletons.HotelDataHolder;
import com.valvobex.candeiasandroid.singletons.HotelsDataHolder;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.math.BigInteger;

public class PostCheckoutClosingAsyncTask extends AsyncTask<Void, Void, Void> {

    private CustomProgressBar customProgressBar;
    private final WeakReference<Activity> weakReference;
    /**
     * When true, onPostExecute sets eight holders to null: budget, hotel, hotels, search values,
     * booking, checkout, checkout options and guests.
     */
    private final boolean removeDataHolders;

    public PostCheckoutClosingAsyncTask(WeakReference<Activity> weakReference, boolean removeDataHolders) {
        this.removeDataHolders = removeDataHolders;
        this.weakReference = weakReference;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        customProgressBar = new CustomProgressBar(R.string.checkout_cart, weakReference.get());
        customProgressBar.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Needs a checkout already stored in CheckoutDataHolder, as PostCheckoutAsyncTask and
            // PostInstallmentsCheckoutItemsAsyncTask do before reaching here.
            PostCheckoutClosingRequest.queryForEntries(weakReference.get(), CheckoutDataHolder.getInstance().getCheckout().getId());
        } catch (Exception e) {
            // Cancelling first makes AsyncTask call onCancelled instead of onPostExecute, so no
            // success screen opens after a failed close.
            cancel(true);
            if (e instanceof HTTPException) {
                try {
                    errorAlertPayment(new ErrorResponse().buildFromJson(((HTTPException) e).getData()), e);
                } catch (Exception ex) {
                    // When the error body cannot be parsed, errorAlertPayment gets null and falls
                    // through to the generic handler with the parse exception.
                    errorAlertPayment(null, ex);
                }
            } else {
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            }
            customProgressBar.hide();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Read before the holders are cleared, because clearing sets the stored checkout to null
        // and its feedback screen and items are still needed below.
        Checkout checkout = CheckoutDataHolder.getInstance().getCheckout();
        if (removeDataHolders) {
            BudgetDataHolder.getInstance().setBudget(null);
            HotelDataHolder.getInstance().setHotelResponse(null);
            HotelsDataHolder.getInstance().setHotelSearchResponse(null);
            SearchValuesHolder.getInstance().setSearchValues(null);
            BookingDataHolder.getInstance().setBooking(null);
            CheckoutDataHolder.getInstance().setCheckout(null);
            CheckoutOptionsDataHolder.getInstance().setCheckoutOptions(null);
            GuestsDataHolder.getInstance().setGuests(null);
        }
        customProgressBar.hide();
        // "voucher" opens PaymentSuccessActivity with the first item's reference parsed as the
        // booking ID, e.g. "1024" gives 1024; any other value, null included, opens the generic
        // screen.
        if (checkout.getFeedback_screen_app() != null && checkout.getFeedback_screen_app().equals("voucher")) {
            Intent intent = new Intent(weakReference.get(), PaymentSuccessActivity.class);
            intent.putExtra("booking_id", new BigInteger(checkout.getItens().get(0).getReference()));
            weakReference.get().startActivity(intent);
        } else {
            Intent intent = new Intent(weakReference.get(), GenericPaymentSuccessActivity.class);
            weakReference.get().startActivity(intent);
        }
        try {
            // finishAffinity closes this activity and those below it in the same task; if it
            // throws, only the current activity is finished.
            weakReference.get().finishAffinity();
        } catch (Exception e) {
            weakReference.get().finish();
        }
    }

    /**
     * Called from doInBackground, so each dialog is built inside runOnUiThread. Routing: category
     * "pesquisa" offers a new search, "index" offers a return to the main menu, any other category
     * goes to ErrorHandler, a missing category with error text shows a snackbar, and anything else
     * goes to ErrorHandler.
     */
    private void errorAlertPayment(ErrorResponse errorResponse, Exception e) {
        if (errorResponse != null && errorResponse.getCategory() != null) {
            switch (errorResponse.getCategory()) {
                case "pesquisa":
                    weakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(weakReference.get());
                            alertDialog.setMessage(errorResponse.getError())
                                    .setCancelable(false)
                                    .setNeutralButton(R.string.new_research, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Finishes the current screen before opening the hotel
                                            // search screen.
                                            weakReference.get().finish();
                                            weakReference.get().startActivity(new Intent(weakReference.get(), HotelAvailabilitySearchActivity.class));
                                        }
                                    }).show();
                        }
                    });

                    break;
                case "index":
                    weakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(weakReference.get());
                            alertDialog.setMessage(errorResponse.getError())
                                    .setCancelable(false)
                                    .setNeutralButton(R.string.back_to_menu, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // The stack is finished first, then MainActivity is
                                                // started as the only screen left.
                                                weakReference.get().finishAffinity();
                                            } catch (Exception e) {
                                                weakReference.get().finish();
                                            }
                                            weakReference.get().startActivity(new Intent(weakReference.get(), MainActivity.class));
                                        }
                                    }).show();
                        }
                    });
                    break;
                default:
                    ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                    break;
            }
        } else if (errorResponse != null && errorResponse.getError() != null) {
            Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), errorResponse.getError(), true);
        } else {
            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
        }
    }
}
