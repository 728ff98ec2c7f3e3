/*
 * Confirmation screen shown for a booking request, using the white toolbar and the navigation
 * drawer that NavDrawerActivity sets up after the layout is inflated. Its only button opens the
 * user's bookings through Utility.callShowMyBookings, passing this activity and true.
 */
package com.valvobex.candeiasandroid.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.util.Utility;

public class BookingRequestActivity extends NavDrawerActivity {

    private Button btnBookingsRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_request);

        initToolbarWhite();

        setupDrawerLayout(false);

        btnBookingsRequest = findViewById(R.id.btn_bookings_request);
        btnBookingsRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.callShowMyBookings(BookingRequestActivity.this, true);
            }
        });
    }
}
