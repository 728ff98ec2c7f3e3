/*
 * Shows the boleto produced by a checkout. The description is built from the first payment group's
 * transaction (boleto number, transaction date, first due date, and amount), and the processor
 * code and the checkout's item list are shown below it. A button copies the processor code to the
 * clipboard with every non-digit character removed. The Checkout comes from a serializable intent
 * extra. If the extra is missing or null, the task is cleared and the splash screen starts.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.CheckoutItemsBoletoAdapter;
import com.valvobex.candeiasandroid.models.Checkout;
import com.valvobex.candeiasandroid.models.PaymentGroup;
import com.valvobex.candeiasandroid.models.TransactionCheckout;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

public class BoletoCheckoutActivity extends AppCompatActivity {

    private Checkout checkout;

    private TextView tvDescription;
    private TextView tvBoletoCode;
    private Button btnCopyCode;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boleto_checkout);

        if (getIntent().hasExtra("checkout")) {
            checkout = (Checkout) getIntent().getSerializableExtra("checkout");

            // A key that is present but holds null is handled the same way as a missing extra.
            if (checkout == null) {
                try {
                    finishAffinity();
                } catch (Exception e) {
                    finish();
                }
                startActivity(new Intent(this, SplashScreenActivity.class));
                return;
            }

            tvDescription = findViewById(R.id.tv_description);
            tvBoletoCode = findViewById(R.id.tv_boleto_code);
            btnCopyCode = findViewById(R.id.btn_copy_code);

            // Only the first payment group is read. If the list is null or empty, or that group
            // has no transaction, the description and code views keep the text from the layout.
            if (checkout.getPayment_group() != null && checkout.getPayment_group().size() > 0
                    && checkout.getPayment_group().get(0).getTransaction() != null) {
                TransactionCheckout transactionCheckout = checkout.getPayment_group().get(0).getTransaction();
                PaymentGroup paymentGroupCheckout = checkout.getPayment_group().get(0);
                // The four values fill the boleto_infos template in this order: number,
                // transaction date as dd/MM/yyyy, first due date converted from the stored format,
                // and amount as a decimal string.
                String description = String.format(getResources().getString(R.string.boleto_infos),
                        transactionCheckout.getBoleto_number(),
                        DateUtils.formatDate(transactionCheckout.getTransaction_date(), "dd/MM/yyyy"),
                        DateUtils.stringDbDataToBrazilianStringDate(transactionCheckout.getFirst_due_date()),
                        StringUtils.doubleToStringDecimalFormat(paymentGroupCheckout.getAmount()));
                tvDescription.setText(description);
                tvBoletoCode.setText(transactionCheckout.getBoleto_processor_code());
            }

            setupRecyclerView();

            // The click handler reads the code from the checkout again. If the guard above had
            // failed (for example, with an empty payment group), the lookup throws, and the catch
            // shows the failure snackbar instead.
            btnCopyCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Only the digits are copied, so a code such as "1234.5 6" is placed on
                        // the clipboard as "123456".
                        ClipData clip = ClipData.newPlainText("copy", checkout.getPayment_group().get(0)
                                .getTransaction().getBoleto_processor_code().replaceAll("[^0-9]", ""));
                        clipboard.setPrimaryClip(clip);
                        Utility.showInfoSnackbar(findViewById(R.id.main), R.string.boleto_code_success_copy, true);
                    } catch (Exception e) {
                        Utility.showInfoSnackbar(findViewById(R.id.main), R.string.boleto_code_fail_copy, true);
                    }
                }
            });
        } else {
            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
            startActivity(new Intent(this, SplashScreenActivity.class));
        }
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        // The item list comes from the checkout's items, separate from the payment group used for
        // the description.
        CheckoutItemsBoletoAdapter itemsAdapter = new CheckoutItemsBoletoAdapter(checkout.getItens(), this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemsAdapter);
    }

    @Override
    public void onBackPressed() {
        // Unlike the login screen, back here keeps the default behavior and returns to whatever
        // screen opened this one.
        super.onBackPressed();
    }

    // HOME BUTTON TOOLBAR
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through onBackPressed, so it behaves the same as system
        // back.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
