/*
 * Shows one destination's HTML description and featured image, then adds a tappable card for each
 * of its hotels, in list order. The destination and its hotels arrive as serializable intent
 * extras. If either extra is missing, the task is cleared and the app restarts from the splash
 * screen. Tapping a card starts a hotel search using that hotel's name, and the toolbar up arrow
 * behaves like back.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Destination;
import com.valvobex.candeiasandroid.models.HotelDestination;
import com.valvobex.candeiasandroid.util.ImageUtil;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class CandeiasDestinationsHotelsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_candeias_destinations_hotels);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Uses || so both extras are required, unlike the destinations list screen where either
        // one is enough.
        if (!getIntent().hasExtra("destination") || !getIntent().hasExtra("hotels")) {
            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }

            startActivity(new Intent(this, SplashScreenActivity.class));
            return;
        }

        TextView tvDescription = (TextView) findViewById(R.id.tv_description);
        final Destination destination = (Destination) getIntent().getSerializableExtra("destination");
        List<HotelDestination> hotels = new ArrayList<>();
        // The empty list created on the previous line is always replaced here by the extra's
        // value.
        hotels = (List<HotelDestination>) getIntent().getSerializableExtra("hotels");

        Utility.displayHTMLTextView(tvDescription, destination.getContent());
        ImageUtil.displayImage((ImageView) findViewById(R.id.iv_featured_image), destination.getFeatured_image());

        LinearLayout llHotels = (LinearLayout) findViewById(R.id.ll_hotels);

        // Each card is inflated with llHotels as parent only for layout params (attachToRoot
        // false). It is then added explicitly at the end of the loop.
        for (HotelDestination hotel : hotels) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View itemLayout = inflater.inflate(R.layout.item_destination, llHotels, false);
            ((TextView) itemLayout.findViewById(R.id.tv_name)).setText(StringUtils.capitalize(hotel.getName()));
            ImageUtil.displayImage((ImageView) itemLayout.findViewById(R.id.iv_featured_image), hotel.getFeatured_image());
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the loop's own hotel, so each card searches by its own
                    // name rather than the last one's.
                    Utility.callHotelSearchByTerm(CandeiasDestinationsHotelsActivity.this, hotel.getName());
                }
            });

            llHotels.addView(itemLayout);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled on the toolbar in onCreate.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
