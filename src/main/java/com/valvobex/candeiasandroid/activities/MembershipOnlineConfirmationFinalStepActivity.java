/*
 * Last screen of the online membership confirmation flow. Its booking button opens the hotel
 * availability search and closes this activity and those below it in the task, so going back does
 * not return into the confirmation steps. If finishAffinity throws, only this screen finishes.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valvobex.candeiasandroid.R;

public class MembershipOnlineConfirmationFinalStepActivity extends NavDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_online_confirmation_final_step);
        initToolbar();
        setupDrawerLayout(true);
        Button btn_booking = (Button) findViewById(R.id.btn_booking);
        btn_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MembershipOnlineConfirmationFinalStepActivity.this, HotelAvailabilitySearchActivity.class));
                try {
                    finishAffinity();
                }
                catch (Exception e) {
                    finish();
                }
            }
        });
    }
}
