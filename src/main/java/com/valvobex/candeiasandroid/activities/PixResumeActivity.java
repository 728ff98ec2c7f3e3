/*
 * Shows a summary of a Pix checkout received as a serialized "checkout" extra: a description built
 * from the Pix expiry date and the price, plus a vertical list of the checkout's items. When the
 * extra is absent or deserializes to null, the activity clears its task, restarts the app at the
 * splash screen and skips the rest of setup. The pay button passes only the checkout id on to
 * PixActivity.
 */
package com.valvobex.candeiasandroid.activities;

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
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.Locale;

public class PixResumeActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private Button btnPayWithPix;

    private TextView tvDescription;
    /**
     * Assigned once in onCreate from the extra; the click listener and setupRecyclerView both read
     * it, so they rely on it being non-null.
     */
    private Checkout checkout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pix_resume);

        if(getIntent().hasExtra("checkout")){
            checkout = (Checkout) getIntent().getSerializableExtra("checkout");
            if(checkout == null){
                // finishAffinity closes this activity and those below it in the task; if it
                // throws, finish closes just this one, then the splash screen is started and setup
                // stops.
                try {
                    finishAffinity();
                } catch (Exception e) {
                    finish();
                }
                startActivity(new Intent(this, SplashScreenActivity.class));
                return;
            }

            btnPayWithPix = findViewById(R.id.btn_pay_with_pix);
            btnPayWithPix.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(new Intent(PixResumeActivity.this, PixActivity.class));
                    intent.putExtra("pix_checkout_id", checkout.getId());
                    startActivity(intent);
                }
            });

            tvDescription = findViewById(R.id.tv_description);
            // The expiry string must match yyyy-MM-dd HH:mm:ss; it is reformatted as
            // day/month/year, a literal word, then the time, and lowercased with the root locale.
            // That text and the formatted price fill the placeholders of pix_resume_info in that
            // order.
            String description = String.format(getResources().getString(R.string.pix_resume_info),
                    DateUtils.formatDate(DateUtils.stringDateToDate(checkout.getPix_expires(), "yyyy-MM-dd HH:mm:ss"), "dd/MM/yyyy '\u00e0s' HH:mm:ss").toLowerCase(Locale.ROOT),
                    StringUtils.doubleToStringDecimalFormat(checkout.getPrice()));
            Utility.displayHTMLTextView(this.tvDescription, description);

            // Runs last because the adapter reads the items of the checkout assigned above.
            setupRecyclerView();
        } else {
            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
            startActivity(new Intent(this, SplashScreenActivity.class));
            return;
        }
    }

    /**
     * Lists the checkout's items top to bottom, reusing the adapter that boleto checkouts use.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        CheckoutItemsBoletoAdapter mAdapter;
        mAdapter = new CheckoutItemsBoletoAdapter(checkout.getItens(), this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
