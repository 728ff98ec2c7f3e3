/*
 * Runs the credit-card step of a checkout: it shows the paid amount, the remaining balance and one
 * row per payment already added, and lets the user pick an amount and a card, remove a payment,
 * close the checkout or cancel it. The checkout is read once from CheckoutDataHolder into a static
 * field, so the static nested tasks can use its id without holding the activity. Adding a card
 * goes click listener, then GetCheckoutOptionsAsyncTask, then a full-screen card dialog; removing
 * a payment goes through DeleteCheckoutsPaymentAsyncTask and then reloads the checkout. The tasks
 * reach the activity only through weak references.
 */
package com.valvobex.candeiasandroid.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.fragments.CreditCardFragment;
import com.valvobex.candeiasandroid.fragments.CustomFullScreenDialogFragment;
import com.valvobex.candeiasandroid.models.Checkout;
import com.valvobex.candeiasandroid.models.CheckoutOptions;
import com.valvobex.candeiasandroid.models.PaymentGroup;
import com.valvobex.candeiasandroid.net.DeleteCheckoutsPaymentRequest;
import com.valvobex.candeiasandroid.net.GetCheckoutOptionsRequest;
import com.valvobex.candeiasandroid.singletons.CheckoutDataHolder;
import com.valvobex.candeiasandroid.singletons.CheckoutOptionsDataHolder;
import com.valvobex.candeiasandroid.tasks.CancelCheckoutAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetCheckoutAsyncTask;
import com.valvobex.candeiasandroid.tasks.PostCheckoutClosingAsyncTask;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.MoneyTextWatcher;
import com.valvobex.candeiasandroid.util.NumberUtils;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Locale;

public class CreditCardActivity extends AppCompatActivity {

    private LinearLayout llSelectCard;
    private EditText etValue;
    private Button btnPay;
    private LinearLayout llChooseValue;
    /**
     * Static so the static nested task classes can read the checkout id; it is overwritten on
     * every onCreate.
     */
    private static Checkout checkout;
    private TextView tvPaidValue;
    private TextView tvBalance;
    private TextView tvNoPayments;
    private LinearLayout llPayments;
    /**
     * Static because it is assigned from inside the static GetCheckoutOptionsAsyncTask, which has
     * no access to instance fields.
     */
    private static CustomFullScreenDialogFragment creditCardDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_credit_card);

        btnPay = findViewById(R.id.btn_pay);

        checkout = CheckoutDataHolder.getInstance().getCheckout();

        // With no checkout in the holder the screen cannot be built, so the whole task is closed
        // and the app restarts at the splash screen; plain finish is the fallback if
        // finishAffinity throws.
        if(checkout == null) {
            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
            startActivity(new Intent(this, SplashScreenActivity.class));
        } else {

            if(getIntent().hasExtra("msg")) {
                // The extra must be an Integer, since it is cast directly; any other type throws
                // ClassCastException here.
                Utility.showInfoSnackbar(findViewById(R.id.main), (Integer) getIntent().getSerializableExtra("msg"), true);
            }

            etValue = findViewById(R.id.et_value);

            etValue.addTextChangedListener(new MoneyTextWatcher(etValue, 0.01, checkout.getBalance()));

            // Rounds the balance to two decimals before it is shown, e.g. a balance of 37.5 is
            // displayed as "37.50".
            BigDecimal decimal = new BigDecimal(checkout.getBalance()).setScale(2, BigDecimal.ROUND_HALF_UP);
            etValue.setText(String.valueOf(decimal));

            llSelectCard = findViewById(R.id.ll_select_card);
            addCreditCard();
            // The listener must be set before the clickable state below, because
            // setOnClickListener makes a view clickable again and would undo setClickable(false).
            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new PostCheckoutClosingAsyncTask(new WeakReference<Activity>(CreditCardActivity.this), true).execute();
                }
            });

            llChooseValue = findViewById(R.id.ll_choose_value);

            // A zero balance means payments already cover the total: the amount field is locked
            // and greyed out and the pay button is enabled. Any other balance leaves the field
            // editable and disables paying.
            if(checkout.getBalance() == 0.00) {
                etValue.setFocusable(false);
                etValue.setFocusableInTouchMode(false);
                etValue.setTextColor(getResources().getColor(R.color.monochromaticDark));
                btnPay.setClickable(true);
                btnPay.setBackgroundTintList(getResources().getColorStateList(R.color.accent));
                llChooseValue.setBackgroundTintList(getResources().getColorStateList(R.color.monochromaticLight));
                etValue.setBackgroundTintList(getResources().getColorStateList(R.color.monochromaticDark));
            } else {
                btnPay.setClickable(false);
                btnPay.setBackgroundTintList(getResources().getColorStateList(R.color.monochromaticLight));
            }

            tvPaidValue = findViewById(R.id.tv_paid_value);
            tvPaidValue.setText(StringUtils.doubleToStringDecimalFormat(checkout.getPayed_amount()));
            tvBalance = findViewById(R.id.tv_balance);
            tvBalance.setText(StringUtils.doubleToStringDecimalFormat(checkout.getBalance()));

            tvNoPayments = findViewById(R.id.tv_no_payments);

            // The "no payments" label stays visible for a null or empty payment list.
            if(checkout.getPayment_group() != null && checkout.getPayment_group().size() > 0) {
                tvNoPayments.setVisibility(View.GONE);
            }

            llPayments = findViewById(R.id.ll_payments);

            if(checkout.getPayment_group() != null) {
                // The font is loaded once, outside the loop, and shared by every payment row.
                Typeface typeface = Typeface.createFromAsset(this.getAssets(), "Candeias.ttf");
                for (final PaymentGroup pg : checkout.getPayment_group()) {
                    View inflatedView = getLayoutInflater().inflate(R.layout.item_payment, null);

                    TextView tvCard = inflatedView.findViewById(R.id.tv_card);

                    if(pg.getUnicodeFormatted() != null) {
                        tvCard.setText(pg.getUnicodeFormatted());
                    }

                    tvCard.setTypeface(typeface);

                    TextView tvPaymentInfo = inflatedView.findViewById(R.id.tv_payment_info);

                    String text = pg.getInstallments()+"x de "+ StringUtils.doubleToStringDecimalFormat(pg.getAmount());
                    // The card suffix is added only when both the card and its verifier exist; the
                    // verifier is zero-padded to four digits, so 42 gives "3x de <amount> cartão
                    // final *0042".
                    text += pg.getCredit_card() != null && pg.getCredit_card().getVerifier() != null ? " cartão final *" + String.format(new Locale("pt", "BR"), "%04d", pg.getCredit_card().getVerifier()) : "";

                    tvPaymentInfo.setText(text);

                    ImageButton btnRemove = inflatedView.findViewById(R.id.btn_remove_payment);

                    btnRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(CreditCardActivity.this)
                                    .setTitle(R.string.attention_customer)
                                    .setMessage(R.string.confirm_remove_card)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // pg is final, so each row's dialog deletes its own
                                            // payment id.
                                            new DeleteCheckoutsPaymentAsyncTask(new WeakReference<>(CreditCardActivity.this), pg.getId()).execute();
                                        }
                                    })
                                    .setNegativeButton(R.string.no, null);
                            alertDialog.show();
                        }
                    });

                    llPayments.addView(inflatedView);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        creditCardDialogFragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_payment, menu);
        return true;
    }

    private void addCreditCard() {
        llSelectCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(checkout != null) {
                    // When the balance is already zero no further card may be added, so only an
                    // informative dialog is shown and no request is made.
                    if(checkout.getBalance() == 0.00) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CreditCardActivity.this)
                                .setTitle(R.string.attention_customer)
                                .setMessage(R.string.payment_already_added)
                                .setPositiveButton(R.string.close, null);
                        alertDialog.show();
                    } else {
                        Utility.hideKeyboard(CreditCardActivity.this);
                        // The raw field text is passed on; the task parses it and fails with an
                        // error if it is not a number.
                        new GetCheckoutOptionsAsyncTask(new WeakReference<>(CreditCardActivity.this), etValue.getText().toString()).execute();
                    }
                }

            }
        });
    }

    /**
     * Deletes one payment of the current checkout on a background thread and, on success, reloads
     * the checkout with a success message.
     */
    private static class DeleteCheckoutsPaymentAsyncTask extends AsyncTask<Void, Void, Void> {

        boolean removed = false;
        private final WeakReference<CreditCardActivity> weakReference;
        private final Integer paymentID;
        private CustomProgressBar progressBar;

        DeleteCheckoutsPaymentAsyncTask(WeakReference<CreditCardActivity> weakReference, Integer paymentID) {
            this.weakReference = weakReference;
            this.paymentID = paymentID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = new CustomProgressBar(null, weakReference.get());
            progressBar.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Uses the static checkout's id together with the payment id given to the
                // constructor.
                removed = DeleteCheckoutsPaymentRequest.queryForEntries(weakReference.get(), checkout.getId(), paymentID);
            } catch (Exception e) {
                progressBar.hide();
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                // Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so no
                // reload happens after a failure.
                this.cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void a) {
            super.onPostExecute(a);
            // The checkout is reloaded only if the request reported a removal;
            // GetCheckoutAsyncTask receives the success message resource.
            if(removed) {
                progressBar.hide();
                new GetCheckoutAsyncTask(new WeakReference<Activity>(weakReference.get()), R.string.success_credit_card_removed, null, true, 1).execute();
            }
        }
    }

    /**
     * Asks the server which payment options exist for the entered amount and then opens the
     * card-selection dialog, or sends the user home when no option exists.
     */
    private static class GetCheckoutOptionsAsyncTask extends AsyncTask<Void, Void, Void> {

        private CheckoutOptions checkoutOptions;
        private String val;
        private BigDecimal value;
        private final WeakReference<CreditCardActivity> weakReference;
        private CustomProgressBar progressBar;

        GetCheckoutOptionsAsyncTask(WeakReference<CreditCardActivity> weakReference, String val) {
            this.weakReference = weakReference;
            this.val = val;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = new CustomProgressBar(null, weakReference.get());
            progressBar.show();
            try {
                // Parses the text on the UI thread before the request, then fixes it to two
                // decimals; a parsed 50.0 becomes 50.00. A parse failure reports the error and
                // cancels the task.
                value = new BigDecimal(String.valueOf(NumberUtils.parse(val))).setScale(2, BigDecimal.ROUND_HALF_UP);
            } catch (ParseException e) {
                progressBar.hide();
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                this.cancel(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                checkoutOptions = GetCheckoutOptionsRequest.queryForEntries(weakReference.get(), checkout.getId(), value);
            } catch (Exception e) {
                progressBar.hide();
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                this.cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void a) {
            super.onPostExecute(a);
            // A null result, null list or empty list are all treated as "no payment method
            // available".
            if(checkoutOptions == null || checkoutOptions.getOptions() == null || checkoutOptions.getOptions().size() == 0) {
                progressBar.hide();
                // The dialog cannot be dismissed by touching outside it, so the user must press
                // OK, which returns to MainActivity.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(weakReference.get())
                        .setTitle(R.string.attention_customer)
                        .setMessage(R.string.unavailable_payment_methods)
                        .setCancelable(false)
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                weakReference.get().startActivity(new Intent(weakReference.get(), MainActivity.class));
                                weakReference.get().finish();
                                weakReference.get().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
                            }
                        });
                alertDialog.show();
            } else {
                // The options are stored in the shared holder before the dialog opens, since the
                // dialog content is created from a class with an empty Bundle and gets no options
                // through its arguments.
                CheckoutOptionsDataHolder.getInstance().setCheckoutOptions(checkoutOptions);
                creditCardDialogFragment = new CustomFullScreenDialogFragment.Builder(weakReference.get())
                        .setTitle(R.string.select_card)
                        .setConfirmButton(R.string.confirm_button)
                        .setContent(CreditCardFragment.class, new Bundle())
                        .build();
                creditCardDialogFragment.show(weakReference.get().getSupportFragmentManager(), "credit_card_fragment");
                progressBar.hide();
            }
        }
    }

    private void cancelCheckout() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CreditCardActivity.this)
                .setTitle(R.string.cancel_checkout)
                .setMessage(R.string.cancel_checkout_text_simple)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms; it uses the static checkout's id.
                        new CancelCheckoutAsyncTask(new WeakReference<Activity>(CreditCardActivity.this), checkout.getId()).execute();
                    }
                });
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cancel:
                cancelCheckout();
                return true;
            case android.R.id.home:
                // Up opens PaymentMethodsActivity explicitly and finishes this screen, instead of
                // relying on the back stack.
                startActivity(new Intent(this, PaymentMethodsActivity.class));
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
