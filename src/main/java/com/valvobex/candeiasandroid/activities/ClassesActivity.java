/*
 * Lists every room class of the current hotel in a vertical RecyclerView backed by ClassesAdapter.
 * The hotel comes from HotelDataHolder; if it is missing, the task is closed and the app restarts
 * at the splash screen. When the search did not match the exact requested period, an info card
 * shows a plural message built from the number of classes found. getHotel reads the holder again
 * on every call instead of keeping a copy.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.ClassesAdapter;
import com.valvobex.candeiasandroid.models.Hotel;
import com.valvobex.candeiasandroid.singletons.HotelDataHolder;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

public class ClassesActivity extends AppCompatActivity {

    private RecyclerView rCardList;
    private ClassesAdapter adapter;
    private CardView cvDisplayInfo;
    private TextView tvMessageNextPeriod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_classes);
        rCardList = (RecyclerView) findViewById(R.id.rv_hotel_classes);

        final Hotel hotelResponse = HotelDataHolder.getInstance().getHotelResponse();
        // Without hotel data the list has nothing to show, so the app falls back to the splash
        // screen; finish() is used if finishAffinity throws.
        if (hotelResponse == null) {
            try{
                finishAffinity();
            }catch (Exception e){
                finish();
            }

            startActivity(new Intent(this, SplashScreenActivity.class));

            return;
        }

        // getClasses() must be non-null, both here and for the count in the message below.
        adapter = new ClassesAdapter(this, hotelResponse.getClasses());

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rCardList.setLayoutManager(mLayoutManager);
        rCardList.setItemAnimator(new DefaultItemAnimator());
        rCardList.setAdapter(adapter);

        tvMessageNextPeriod = findViewById(R.id.tv_message_next_period);
        //if is not exact period search
        if(!hotelResponse.isSearch_result_exact_period()){
            cvDisplayInfo = findViewById(R.id.cv_display_info);
            cvDisplayInfo.setVisibility(View.VISIBLE);

            String messageNextPeriod = getResources().getQuantityString(R.plurals.info_next_period_messages, hotelResponse.getClasses().size(), StringUtils.formatDisplayNumber(Integer.valueOf(hotelResponse.getClasses().size())));
            Utility.displayHTMLTextView(tvMessageNextPeriod, messageNextPeriod);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the holder live, so a caller always sees the holder's current hotel, which may be
     * null.
     */
    public Hotel getHotel() {
        return HotelDataHolder.getInstance().getHotelResponse();
    }
}
