/*
 * Confirms a booking payment, offers the booking's voucher and triggers the app-rating flow.
 * Without a booking_id extra it clears the task and restarts at the splash screen.
 */
package com.valvobex.candeiasandroid.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.singletons.BookingsDataHolder;
import com.valvobex.candeiasandroid.tasks.GetBookingVoucherAsyncTask;
import com.valvobex.candeiasandroid.util.Rater;

import java.lang.ref.WeakReference;
import java.math.BigInteger;

public class PaymentSuccessActivity extends NavDrawerActivity{
    // Bookings
    private Button btnVoucher;
    /**
     * Read from the intent as a Serializable; it stays null when the extra is absent, which
     * selects the restart branch.
     */
    private BigInteger bookingID;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_success);
        initToolbarWhite();
        setupDrawerLayout(false);

        if(getIntent().hasExtra("booking_id")){
            bookingID = (BigInteger) getIntent().getSerializableExtra("booking_id");
        }

        if(bookingID == null){
            Intent intent;

            try {
                finishAffinity();
            } catch (Exception e){
                finish();
            }
            intent = new Intent(PaymentSuccessActivity.this, SplashScreenActivity.class);
            startActivity(intent);
        } else {
            btnVoucher = findViewById(R.id.btn_voucher);
            btnVoucher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the bookings held in BookingsDataHolder each time before the voucher
                    // task is started.
                    BookingsDataHolder.getInstance().setBookings(null);

                    // The task gets a weak reference to the activity and the booking ID read in
                    // onCreate.
                    new GetBookingVoucherAsyncTask(new WeakReference<Activity>(PaymentSuccessActivity.this),
                            bookingID).execute();
                }
            });

            // Reset the rater's push flag
            SharedPreferences.Editor editor = getSharedPreferences("app_rater", Context.MODE_PRIVATE).edit();
            // commit writes synchronously, so the false "push" flag is stored before
            // Rater.callRate runs.
            editor.putBoolean("push", false);
            editor.commit();

            Rater.callRate(PaymentSuccessActivity.this);
        }
    }
}
