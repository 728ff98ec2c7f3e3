/*
 * Shows the currently open checkout (the cart): its items, item count, total, item value and
 * deductions. Each onResume fetches the open checkout in the background into the static mCheckout,
 * then fills the list and fields. If there is no checkout, it shows a dialog that leads to
 * MainActivity. The static helpers read mCheckout and cast their Context to CartActivity, so they
 * must be called with this activity after mCheckout is set. The payment button runs
 * GetCheckoutAsyncTask, and the cancel action runs CancelCheckoutAsyncTask with the checkout id.
 */
package com.valvobex.candeiasandroid.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.CartItemsAdapter;
import com.valvobex.candeiasandroid.models.Checkout;
import com.valvobex.candeiasandroid.net.GetOpenCheckoutRequest;
import com.valvobex.candeiasandroid.tasks.CancelCheckoutAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetCheckoutAsyncTask;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;

import java.lang.ref.WeakReference;

public class CartActivity extends NavDrawerActivity {

    /**
     * Static, so it is shared by the static helpers and the nested task and outlives any single
     * activity instance. Each successful fetch overwrites it, including with null when no checkout
     * is open.
     */
    private static Checkout mCheckout;
    private Button btnPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        btnPayment = (Button) findViewById(R.id.btn_payment);
        btnPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment is delegated to GetCheckoutAsyncTask, bound to this activity through a
                // weak reference, with the wait message.
                new GetCheckoutAsyncTask(new WeakReference<Activity>(CartActivity.this), null, R.string.wait).execute();
            }
        });

        initToolbar();
        setupDrawerLayout(false);
    }

    /**
     * Builds a new adapter from mCheckout's items on every call. The Context must actually be a
     * CartActivity, or the cast fails.
     */
    public static void setupRecyclerView(Context ctx) {
        CartActivity activity = (CartActivity) ctx;

        RecyclerView recyclerViewItems = (RecyclerView) activity.findViewById(R.id.rv_items);
        CartItemsAdapter mAdapter = new CartItemsAdapter(ctx, mCheckout.getItens());
        RecyclerView.LayoutManager itemLayoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
        recyclerViewItems.setLayoutManager(itemLayoutManager);
        recyclerViewItems.setAdapter(mAdapter);
        recyclerViewItems.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Money values go through doubleToStringDecimalFormat. The item label picks its plural form
     * from the item count, so for example 1 item and 3 items use different quantity strings.
     */
    public static void fillFields(Context ctx) {
        CartActivity activity = (CartActivity) ctx;

        TextView tvTotal = (TextView) activity.findViewById(R.id.tv_total);
        TextView tvItems = (TextView) activity.findViewById(R.id.tv_items_info_display);
        TextView tvTotalItems = (TextView) activity.findViewById(R.id.tv_total_value_items);
        TextView tvDeductions = (TextView) activity.findViewById(R.id.tv_deductions);

        tvTotal.setText(StringUtils.doubleToStringDecimalFormat(mCheckout.getBalance()));
        tvItems.setText(ctx.getResources().getQuantityString(R.plurals.item_messages, mCheckout.getItens().size()));
        tvTotalItems.setText(StringUtils.doubleToStringDecimalFormat(mCheckout.getFull_price_itens()));
        tvDeductions.setText(StringUtils.doubleToStringDecimalFormat(mCheckout.getFull_price_deduction()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so returning from payment or another screen shows the
        // checkout's current state.
        new GetCurrentCheckoutAsyncTask(new WeakReference<Activity>(CartActivity.this)).execute();
    }

    /**
     * Refreshes by rerunning onResume, which starts a new fetch.
     */
    public void updateList() {
        onResume();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The action id routes the item to cancelCheckout through onOptionsItemSelected.
        menu.removeItem(R.id.action_cancel);
        MenuItem itemCancelCheckout = menu.add(1, R.id.action_cancel, 0, getString(R.string.cancel));
        itemCancelCheckout.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cancel) {
            cancelCheckout();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void cancelCheckout() {
        // When no checkout is loaded, this shows the same non-cancelable no-items dialog as the
        // fetch task. Its only button goes to MainActivity.
        if (mCheckout == null) {
            new AlertDialog.Builder(this).setTitle(R.string.warning_customer)
                    .setMessage(R.string.not_cart_items_found)
                    .setCancelable(false)
                    .setNeutralButton(R.string.continue_action, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            startActivity(new Intent(CartActivity.this, MainActivity.class));
                        }
                    })
                    .show();
            return;
        }

        // Only the positive button cancels, passing the loaded checkout's id. The negative button
        // just dismisses the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.cancel_checkout)
                .setMessage(R.string.cancel_checkout_text_simple)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new CancelCheckoutAsyncTask(new WeakReference<>(CartActivity.this), mCheckout.getId()).execute();
                    }
                })
                .show();
    }

    /**
     * Static nested task holding the activity only weakly. It shows a progress bar before running,
     * writes the fetched checkout into mCheckout on the background thread, then hides the bar and
     * renders on the UI thread.
     */
    private static class GetCurrentCheckoutAsyncTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<Activity> weakReference;
        private CustomProgressBar progressBar;

        public GetCurrentCheckoutAsyncTask(WeakReference<Activity> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = new CustomProgressBar(R.string.wait, weakReference.get());
            progressBar.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The result lands in the static field, which onPostExecute reads after the
                // background work ends.
                mCheckout = GetOpenCheckoutRequest.queryForEntries(weakReference.get());
            } catch (Exception e) {
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                progressBar.hide();
                // After cancel(true), AsyncTask delivers onCancelled instead of onPostExecute. A
                // failed fetch therefore neither renders nor shows the no-items dialog, and
                // mCheckout keeps its previous value.
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            progressBar.hide();

            // A null result means no open checkout, which leads to the dialog branch.
            Activity activity = weakReference.get();
            if (mCheckout != null && activity != null) {
                setupRecyclerView(activity);
                fillFields(activity);
            } else {
                // Needed to throw the no items dialog
                if (weakReference.get() != null && !weakReference.get().isFinishing()) {
                    // Shown only while the activity still exists and is not finishing, since a
                    // dialog cannot be attached to a finished window.
                    new AlertDialog.Builder(weakReference.get()).setTitle(R.string.warning_customer)
                            .setMessage(R.string.not_cart_items_found)
                            .setCancelable(false)
                            .setNeutralButton(R.string.continue_action, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    weakReference.get().startActivity(new Intent(weakReference.get(), MainActivity.class));
                                }
                            })
                            .show();
                }
            }
        }
    }

}
