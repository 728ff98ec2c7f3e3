/*
 * Shows the payment confirmation screen inside the navigation drawer layout, with a button that
 * opens a new hotel availability search. On creation it clears the "booking" flag in the
 * "app_rater" preferences and then calls Rater.callRate.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.util.Rater;

public class GenericPaymentSuccessActivity extends NavDrawerActivity {
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_payment_success);
        initToolbarWhite();
        setupDrawerLayout(false);
        button = (Button)findViewById(R.id.btn_book);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GenericPaymentSuccessActivity.this, HotelAvailabilitySearchActivity.class);
                startActivity(intent);
            }
        });

        // The "app_rater" file is opened as private to this app.
        SharedPreferences sharedPreferences = getSharedPreferences("app_rater", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("booking", false);
        // commit writes synchronously, so the flag is already stored when Rater.callRate runs.
        editor.commit();
        Rater.callRate(this);
    }
}
