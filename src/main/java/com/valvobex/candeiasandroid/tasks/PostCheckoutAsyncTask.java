/*
 * Adds a booking to the user's open checkout and then sends the user on according to the refreshed
 * checkout. onPreExecute fills the payload from the stored user ID, the budget's contract and the
 * customer ID, and shows a progress bar. doInBackground posts the payload, looks for an item whose
 * reference equals the booking ID, posts the booking as an item only when none matches, and then
 * fetches the open checkout again. onPostExecute stores that checkout in CheckoutDataHolder and
 * takes one of three routes: a 3DS portal dialog, closing the cart at once through
 * PostCheckoutClosingAsyncTask, or the cart screen.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.CartActivity;
import com.valvobex.candeiasandroid.activities.MainActivity;
import com.valvobex.candeiasandroid.models.Budget;
import com.valvobex.candeiasandroid.models.Checkout;
import com.valvobex.candeiasandroid.models.ErrorResponse;
import com.valvobex.candeiasandroid.models.ItemCheckout;
import com.valvobex.candeiasandroid.models.PostCheckoutPayload;
import com.valvobex.candeiasandroid.net.GetOpenCheckoutRequest;
import com.valvobex.candeiasandroid.net.HTTPException;
import com.valvobex.candeiasandroid.net.PostCheckoutRequest;
import com.valvobex.candeiasandroid.net.PostItemRequest;
import com.valvobex.candeiasandroid.singletons.BudgetDataHolder;
import com.valvobex.candeiasandroid.singletons.CheckoutDataHolder;
import com.valvobex.candeiasandroid.singletons.HotelDataHolder;
import com.valvobex.candeiasandroid.singletons.HotelsDataHolder;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.math.BigInteger;

public class PostCheckoutAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String LOG_TAG = PostCheckoutAsyncTask.class.getName();

    /**
     * Held weakly so the task does not keep the activity alive; get() is called again at each use.
     */
    private final WeakReference<Activity> weakReference;
    private final Budget mBudget;
    private final Integer customerID;
    private final PostCheckoutPayload postCheckoutPayload = new PostCheckoutPayload();
    private final BigInteger bookingID;
    /**
     * Assigned twice in doInBackground, first from the checkout post and then from the
     * open-checkout fetch, so onPostExecute sees the second result.
     */
    private Checkout checkout;
    /**
     * Stays null when the booking was already in the cart or the request fails; onPostExecute
     * counts a null item as failure only while includeItem is true.
     */
    private ItemCheckout item;
    /**
     * Written on the background thread and read in onPostExecute; false means the booking was
     * found among the items, so PostItemRequest is skipped.
     */
    private boolean includeItem = true;
    /**
     * Cleared when the posted checkout already holds at least one item; only while it stays true
     * can a zero balance close the cart right away.
     */
    private boolean closeCart = true;

    private CustomProgressBar customProgressBar;

    public PostCheckoutAsyncTask(WeakReference<Activity> weakReference, Budget budget, Integer customerID, BigInteger bookingID) {
        this.weakReference = weakReference;
        this.mBudget = budget;
        this.customerID = customerID;
        this.bookingID = bookingID;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the payload is complete when the request
        // is built.
        postCheckoutPayload.setPortal_id(Utility.getUserID(weakReference.get()));
        postCheckoutPayload.setContract_id(mBudget.getCustomer().getContract_id());
        postCheckoutPayload.setCustomer_id(customerID);
        customProgressBar = new CustomProgressBar(R.string.loading_checkout, weakReference.get());
        customProgressBar.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            checkout = PostCheckoutRequest.queryForEntries(weakReference.get(), postCheckoutPayload);
            if (checkout != null && checkout.getItens()!= null) {
                // The booking is only added when it is not already in the cart
                for (ItemCheckout itemCheckout : checkout.getItens()) {
                    // Compares the booking ID's decimal text with each item's reference; booking
                    // 1024 matches an item whose reference is "1024".
                    if (bookingID.toString().equals(itemCheckout.getReference())) {
                        includeItem = false;
                        break;
                    }
                }
                // The check runs before the new item is posted, so a cart holding one earlier
                // booking sets closeCart to false and a zero balance then leads to the cart screen
                // instead of closing.
                if (checkout.getItens().size() > 0) {
                    closeCart = false;
                }
            }
            if (includeItem) {
                item = PostItemRequest.queryForEntries(weakReference.get(), checkout.getId(), bookingID);
            }
            // Fetched again so the stored checkout includes the item just posted.
            checkout = GetOpenCheckoutRequest.queryForEntries(weakReference.get());
        } catch (Exception e) {
            customProgressBar.hide();
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so none of
            // the routing there runs after a failure.
            cancel(true);
            if (e instanceof HTTPException) {
                try {
                    // The HTTP error body is parsed as JSON; category "index" sends the user to
                    // MainActivity with the error text in the "error_redirect" extra and closes
                    // the current stack.
                    ErrorResponse error = new ErrorResponse().buildFromJson(((HTTPException) e).getData());
                    if (error.getCategory() != null && error.getCategory().equals("index")) {
                        Intent mainActivity = new Intent(weakReference.get(), MainActivity.class);
                        mainActivity.putExtra("error_redirect", error.getError());
                        weakReference.get().startActivity(mainActivity);
                        try {
                            // finishAffinity closes this activity and those below it in the same
                            // task; if it throws, only the current activity is finished.
                            weakReference.get().finishAffinity();
                        } catch (Exception err) {
                            weakReference.get().finish();
                        }
                    } else {
                        ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                    }
                } catch (Exception ex) {
                    ErrorHandler.throwError(weakReference.get(), ex, weakReference.get().findViewById(R.id.main));
                    Log.e(LOG_TAG, ex.getMessage());
                }
            } else {
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Success needs a checkout plus either a newly posted item or a booking that was already
        // in the cart.
        if (checkout != null && (item != null || !includeItem)) {
            CheckoutDataHolder.getInstance().setCheckout(checkout);
            // When 3DS is pending the message is the server's text followed by a localized portal
            // notice, and the dialog cannot be dismissed without choosing a button.
            if (checkout.getThree_ds() != null && checkout.getThree_ds().isStatus()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(weakReference.get());
                builder.setMessage(checkout.getThree_ds().getMessage().concat(weakReference.get().getResources().getString(R.string.transaction_portal_redirect_msg)))
                        .setCancelable(false)
                        .setPositiveButton(R.string.go_to_portal, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utility.redirectToWebsiteThreeDS(weakReference.get(), checkout.getThree_ds().getUrl_redirect());
                            }
                        })
                        .setNegativeButton(R.string.go_to_main, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                weakReference.get().startActivity(new Intent(weakReference.get(), MainActivity.class));
                                try {
                                    weakReference.get().finishAffinity();
                                } catch (Exception e) {
                                    weakReference.get().finish();
                                }
                            }
                        }).show();

                customProgressBar.hide();
            } else if (mBudget.getBalance().doubleValue() == 0 && closeCart) {
                customProgressBar.hide();
                // removeDataHolders is true, so the closing task clears every flow holder before
                // opening a success screen.
                PostCheckoutClosingAsyncTask task = new PostCheckoutClosingAsyncTask(new WeakReference<>(weakReference.get()), true);
                task.execute();
            } else {
                // Search, hotel and budget holders are cleared before going to the cart; the
                // checkout holder set above is kept.
                BudgetDataHolder.getInstance().setBudget(null);
                HotelDataHolder.getInstance().setHotelResponse(null);
                HotelsDataHolder.getInstance().setHotelSearchResponse(null);
                SearchValuesHolder.getInstance().setSearchValues(null);
                customProgressBar.hide();
                weakReference.get().startActivity(new Intent(weakReference.get(), CartActivity.class));
                try {
                    weakReference.get().finishAffinity();
                } catch (Exception e) {
                    weakReference.get().finish();
                }
            }

        } else {
            customProgressBar.hide();
            // Reached when no checkout came back, or the booking was not in the cart and posting
            // it gave no item.
            Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), R.string.application_error_message, true);
        }

    }
}
