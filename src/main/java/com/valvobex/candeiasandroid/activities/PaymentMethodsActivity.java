/*
 * Lets the user pick how to pay the open checkout. Each time the screen resumes, a background task
 * loads the checkout and the payment options for its balance, and fillFields then shows the totals
 * and one clickable row per option. Tapping a row branches on the option id to a portal redirect,
 * a checkout task, PIX payment creation or a "not available" dialog. The checkout and options live
 * in static fields, which the nested tasks write and every static helper reads, so each helper
 * sees whatever the last load stored. Deleting payments and posting a PIX payment both lead back
 * to a reload or to another screen.
 */
package com.valvobex.candeiasandroid.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Checkout;
import com.valvobex.candeiasandroid.models.CheckoutOptions;
import com.valvobex.candeiasandroid.models.ErrorResponse;
import com.valvobex.candeiasandroid.models.OptionCheckout;
import com.valvobex.candeiasandroid.models.PaymentGroup;
import com.valvobex.candeiasandroid.models.PaymentPayload;
import com.valvobex.candeiasandroid.models.PostPaymentResult;
import com.valvobex.candeiasandroid.net.DeleteCheckoutsPaymentRequest;
import com.valvobex.candeiasandroid.net.GetCheckoutOptionsRequest;
import com.valvobex.candeiasandroid.net.GetOpenCheckoutRequest;
import com.valvobex.candeiasandroid.net.HTTPException;
import com.valvobex.candeiasandroid.net.PostCheckoutClosingRequest;
import com.valvobex.candeiasandroid.net.PostPaymentCheckoutRequest;
import com.valvobex.candeiasandroid.tasks.CancelCheckoutAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetCheckoutAsyncTask;
import com.valvobex.candeiasandroid.tasks.PostCheckoutClosingAsyncTask;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.MathContext;

public class PaymentMethodsActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity instance and is shared with every nested task. It is
     * written on a background thread by GetCurrentCheckoutAsyncTask and read on the UI thread by
     * fillFields, the click handlers, cancelCheckout and DeleteAllCheckoutPaymentsAsyncTask.
     */
    private static Checkout mCheckout;
    /**
     * Loaded only when the checkout is present and not yet paid. If that load throws, this field
     * keeps whatever a previous load stored.
     */
    private static CheckoutOptions mCheckoutOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_methods);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume, not only in onCreate, lets the balance and options reflect
        // changes made elsewhere, such as on the web portal.
        new GetCurrentCheckoutAsyncTask(new WeakReference<Activity>(this)).execute();
    }

    /**
     * Has three endings. A paid checkout starts the closing task. A server error in the
     * remove_payments category offers a dialog to delete payments. Otherwise onPostExecute fills
     * the screen, or sends the user to MainActivity when there is no checkout.
     */
    private static class GetCurrentCheckoutAsyncTask extends AsyncTask<Void, Void, Void> {
        private BigDecimal value;
        private CustomProgressBar progressBar;
        private final WeakReference<Activity> weakReference;

        private GetCurrentCheckoutAsyncTask(WeakReference<Activity> weakReference){
            this.weakReference = weakReference;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created in onPreExecute because that runs on the UI thread. Every ending of the task
            // hides it again.
            progressBar = new CustomProgressBar(R.string.wait, weakReference.get());
            progressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                // Assigned straight to the shared field, so a null result also clears any checkout
                // loaded earlier.
                mCheckout = GetOpenCheckoutRequest.queryForEntries(weakReference.get());

                if(mCheckout != null) {
                    // A paid checkout needs no method choice. The closing task is started through
                    // runOnUiThread because AsyncTask.execute must be called from the main thread.
                    // cancel(true) makes the framework skip onPostExecute, so fillFields never
                    // runs for a paid checkout.
                    if (mCheckout.isPaid()) {
                        progressBar.hide();

                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new PostCheckoutClosingAsyncTask(new WeakReference<Activity>(weakReference.get()), true).execute();
                            }
                        });
                        cancel(true);

                        return null;
                    }

                    // Rounds the exact binary value of the double to 16 significant digits. For
                    // example, a balance of 12.3 becomes 12.30000000000000 before it is sent with
                    // the options request.
                    value = new BigDecimal(mCheckout.getBalance().doubleValue(), MathContext.DECIMAL64);
                    mCheckoutOptions = GetCheckoutOptionsRequest.queryForEntries(weakReference.get(), mCheckout.getId(), value);
                }
            } catch (Exception e) {
                // Any failure in this block is reported through the inner catch and ends the task.
                // That includes e not being an HTTPException, its body not parsing, or a missing
                // category.
                try {
                    final ErrorResponse errorResponse = new ErrorResponse().buildFromJson(((HTTPException) e).getData());

                    // Only the remove_payments category gets its own dialog. Any other parsed
                    // error falls through to the generic report below.
                    if (errorResponse.getCategory().equals("remove_payments")) {
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog cannot be dismissed without acting. Its only button
                                // deletes every payment group, and that task reloads the checkout
                                // afterwards.
                                new AlertDialog.Builder(weakReference.get())
                                        .setMessage(errorResponse.getError())
                                        .setCancelable(false)
                                        .setNeutralButton(R.string.remove_payments, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                new PaymentMethodsActivity.DeleteAllCheckoutPaymentsAsyncTask(new WeakReference<Activity>(weakReference.get())).execute();
                                            }
                                        })
                                        .show();
                            }
                        });

                        progressBar.hide();
                        cancel(true);
                        return null;
                    }
                } catch (Exception e2) {
                    ErrorHandler.throwError(weakReference.get(), e2, weakReference.get().findViewById(R.id.main));
                    progressBar.hide();
                    cancel(true);
                    return null;
                }

                // Reached when the error body parsed but had another category. Cancelling stops
                // onPostExecute from filling the screen with stale data.
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                progressBar.hide();
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid){
            super.onPostExecute(aVoid);

            progressBar.hide();

            // Runs only when the task was not cancelled. A null checkout here means the server
            // reported no open checkout.
            if(mCheckout != null) {
                fillFields(weakReference.get());
            } else {
                new AlertDialog.Builder(weakReference.get())
                        .setTitle(R.string.warning_customer)
                        .setMessage(R.string.not_cart_items_found)
                        .setCancelable(false)
                        .setNeutralButton(R.string.continue_action, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                weakReference.get().startActivity(new Intent(weakReference.get(), MainActivity.class));
                            }
                        }).show();

            }
        }
    }

    /**
     * The context must be a PaymentMethodsActivity because of the cast. Both static fields must be
     * set; they are loaded together in the same background pass.
     */
    private static void fillFields(final Context context){
        final PaymentMethodsActivity activity = (PaymentMethodsActivity) context;

        ((TextView) activity.findViewById(R.id.tv_size_items)).setText(String.format(context.getString(R.string.items_on_cart), StringUtils.formatDisplayNumber(mCheckout.getItens().size())));
        ((TextView) activity.findViewById(R.id.tv_price)).setText(StringUtils.doubleToStringDecimalFormat(mCheckout.getPrice()));
        ((TextView) activity.findViewById(R.id.tv_balance)).setText(StringUtils.doubleToStringDecimalFormat(mCheckout.getBalance()));

        final LinearLayout llPaymentMethods = activity.findViewById(R.id.ll_payment_methods);

        // Rows are cleared first because this runs after every reload. Without it, each resume
        // would append a second copy of every option.
        if(llPaymentMethods.getChildCount() > 0)
            llPaymentMethods.removeAllViews();

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for(final OptionCheckout optionCheckout : mCheckoutOptions.getOptions()){
            // With a null parent, the layout_* attributes on the row's root are not applied.
            // addView then gives the row the default LinearLayout parameters.
            View paymentItem = layoutInflater.inflate(R.layout.item_payment_method,null);

            TextView tvPaymentName = paymentItem.findViewById(R.id.tv_payment_method_name);

            changePaymentMethodIcon(optionCheckout.getId(), tvPaymentName);

            tvPaymentName.setText(optionCheckout.getName());

            paymentItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The option object is captured per row, so each row passes its own id and its
                    // own redirect URL. The URL is read when the row is tapped, and only the id 4
                    // branch uses it.
                    callOnClickPaymentMethod(optionCheckout.getId(), context, optionCheckout.getThree_ds().getUrl_redirect());
                }
            });

            // Appending at the current child count keeps the rows in the order the options were
            // returned.
            llPaymentMethods.addView(paymentItem, llPaymentMethods.getChildCount());
        }
    }

    /**
     * Id 5 gets the boleto icon, 21 the PIX icon, and every other id, including unknown ones, the
     * card icon. The right-hand arrow is the same in all three cases.
     */
    public static void changePaymentMethodIcon(Integer id, TextView tvPaymentName){
        switch(id){
            case 5:
                //Image Boleto
                tvPaymentName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_boleto,0,R.drawable.ic_next, 0);
                break;
            case 21:
                //Image PIX
                tvPaymentName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pix,0,R.drawable.ic_next, 0);
                break;
            default:
                //Image Default
                tvPaymentName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_card_payment,0,R.drawable.ic_next, 0);
                break;
        }
    }

    /**
     * Dispatches on the option id. 1 checks for a pending 3DS step on the checkout, 4 confirms a
     * portal redirect, 21 creates a PIX payment, and any other id shows an "unavailable" dialog.
     */
    public static void callOnClickPaymentMethod(final Integer id, final Context context, final String urlRedirect){
        switch(id){
            case 1:
                // For id 1, the redirect URL comes from the checkout's own 3DS data, not from the
                // option's urlRedirect argument. The server message is joined with a local
                // sentence about the portal.
                if(mCheckout.getThree_ds() != null && mCheckout.getThree_ds().isStatus()) {
                    new AlertDialog.Builder(context)
                            .setMessage(mCheckout.getThree_ds().getMessage().concat(context.getResources().getString(R.string.transaction_portal_redirect_msg)))
                            .setCancelable(false)
                            .setPositiveButton(R.string.go_to_portal, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Utility.redirectToWebsiteThreeDS((PaymentMethodsActivity) context, mCheckout.getThree_ds().getUrl_redirect());
                                }
                            })
                            .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .show();
                } else {

                    // Without a pending 3DS step, the option id is handed to GetCheckoutAsyncTask,
                    // which runs against this activity.
                    new GetCheckoutAsyncTask(new WeakReference<Activity>((PaymentMethodsActivity) context), null, R.string.wait, false, id).execute();
                }
                break;
            case 4:
                showThreeDSModal(context, urlRedirect);
                break;
            case 21:
                // The payload charges the checkout's full price, not its remaining balance: a PIX
                // credit with zero installments and no due date. It is only built here and is sent
                // only if the user taps the generate button.
                final PaymentPayload paymentPayload = new PaymentPayload();

                paymentPayload.setAmount(mCheckout.getPrice());
                paymentPayload.setCheckout_item_id(null);
                paymentPayload.setPayment_type_currency("pix");
                paymentPayload.setEntry_type("credit");
                paymentPayload.setInstallments(0);
                paymentPayload.setFirst_due_date(null);
                paymentPayload.setTransaction_type("automatic");

                new AlertDialog.Builder(context)
                        .setTitle(R.string.PIX)
                        .setMessage(R.string.warning_pix)
                        .setNeutralButton(R.string.generate_pix, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // mCheckout is read when the button is tapped, so a reload between
                                // showing the dialog and tapping it changes the checkout id that
                                // is sent.
                                new PostPixPaymentAsyncTask(new WeakReference<Activity>((PaymentMethodsActivity) context), mCheckout.getId(), paymentPayload).execute();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            // Last case, so it needs no break.
            default:
                new AlertDialog.Builder(context)
                        .setTitle(R.string.warning_customer)
                        .setMessage(R.string.unavailable_payment_method)
                        .setNeutralButton(R.string.ok, null)
                        .show();
        }
    }

    /**
     * Asks for confirmation before leaving the app for the portal. Cancel simply closes the
     * dialog.
     */
    public static void showThreeDSModal(final Context context, final String urlRedirect){
        new AlertDialog.Builder(context)
                .setMessage(R.string.attention_redirect_to_portal_candeias)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Utility.redirectToWebsiteThreeDS((Activity) context, urlRedirect);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two handled items. Any other item is passed to the superclass and
        // its result is returned.
        switch (item.getItemId()){
            case R.id.action_cancel:
                cancelCheckout();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Asks for confirmation first. With a loaded checkout, it is cancelled on the server. With
     * none, the user simply goes back to MainActivity.
     */
    private void cancelCheckout(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.cancel_checkout)
                .setMessage(R.string.cancel_checkout_text_simple)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(mCheckout != null)
                            new CancelCheckoutAsyncTask(new WeakReference<Activity>(PaymentMethodsActivity.this), mCheckout.getId()).execute();
                        else
                            startActivity(new Intent(PaymentMethodsActivity.this, MainActivity.class));
                    }
                }).show();
    }

    /**
     * Posts the PIX payment, reloads the open checkout and requests closing, one after another in
     * a single background run. The first exception stops the rest.
     */
    private static class PostPixPaymentAsyncTask extends AsyncTask<Void, Void, Void> {

        private PostPaymentResult postPaymentResult;
        private CustomProgressBar customProgressBar;
        private Checkout checkoutLoad;
        private final Integer checkoutID;
        private final PaymentPayload paymentPayload;
        private final WeakReference<Activity> weakReference;

        public PostPixPaymentAsyncTask(WeakReference<Activity> weakReference, Integer checkoutID, PaymentPayload paymentPayload){
            this.weakReference = weakReference;
            this.checkoutID = checkoutID;
            this.paymentPayload = paymentPayload;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            customProgressBar = new CustomProgressBar(R.string.wait, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Starts non-null on purpose. If the payment request itself throws an HTTPException,
            // the value stays non-null, so the catch below skips its own report and onPostExecute
            // shows a snackbar instead.
            postPaymentResult = new PostPaymentResult();

            try {
                // onPostExecute treats a null result as an accepted payment and a non-null one as
                // a refusal. The reload and closing calls run only if this call does not throw.
                postPaymentResult = PostPaymentCheckoutRequest.queryForEntries(weakReference.get(), checkoutID, paymentPayload);
                checkoutLoad = GetOpenCheckoutRequest.queryForEntries(weakReference.get());

                PostCheckoutClosingRequest.queryForEntries(weakReference.get(), checkoutID);
            } catch (HTTPException e) {
                customProgressBar.hide();
                // A refused payment shows its own error in onPostExecute. After an accepted one, a
                // refused reload or closing is shown here and stops the task.
                if (postPaymentResult == null) {
                    ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                    cancel(true);
                }
            } catch(final Exception e) {
                customProgressBar.hide();

                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                    }
                });

                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Accepted payment. If the reload had thrown, the task would have been cancelled, so a
            // null checkoutLoad here means the server returned no open checkout.
            if (postPaymentResult == null) {
                customProgressBar.hide();

                if (checkoutLoad == null) {
                    new AlertDialog.Builder(weakReference.get())
                            .setTitle(R.string.warning_customer)
                            .setMessage(R.string.not_cart_items_found)
                            .setCancelable(false)
                            .setNeutralButton(R.string.continue_action, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    weakReference.get().startActivity(new Intent(weakReference.get(), MainActivity.class));
                                }
                            }).show();

                    return;
                }

                // Only a paid checkout opens PixActivity, with the checkout id as an extra. An
                // unpaid one just leaves the progress bar hidden. finishAffinity removes this
                // task's activities below, so Back does not return to the payment list; if it
                // throws, only this activity is finished.
                if(checkoutLoad.isPaid()){
                    Intent intent = new Intent(weakReference.get(), PixActivity.class);
                    intent.putExtra("pix_checkout_id", checkoutID);
                    weakReference.get().startActivity(intent);
                    try {
                        weakReference.get().finishAffinity();
                    } catch (Exception e) {
                        weakReference.get().finish();
                    }
                }
            } else {
                // Refused payment. The server's error text is shown when present; otherwise the
                // generic error_adding_card string is shown.
                if (postPaymentResult.getError() != null) {
                    Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main),
                            postPaymentResult.getError(), true);
                } else
                    Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), R.string.error_adding_card, true);

                customProgressBar.hide();
            }
        }
    }

    /**
     * Deletes the loaded checkout's payment groups one request at a time. The first failure is
     * reported and cancels the task, which skips the reload in onPostExecute. With an empty group
     * list, nothing is deleted and the reload runs straight away.
     */
    private static class DeleteAllCheckoutPaymentsAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Activity> weakReference;

        DeleteAllCheckoutPaymentsAsyncTask(WeakReference<Activity> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (PaymentGroup item : mCheckout.getPayment_group()) {
                try {
                    DeleteCheckoutsPaymentRequest.queryForEntries(weakReference.get(), mCheckout.getId(), item.getId());
                } catch (Exception e) {
                    ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                    cancel(true);
                    break;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Reloading refetches the checkout and its options for the new balance and rebuilds
            // the rows.
            new GetCurrentCheckoutAsyncTask(new WeakReference<Activity>(weakReference.get())).execute();
        }
    }
}
