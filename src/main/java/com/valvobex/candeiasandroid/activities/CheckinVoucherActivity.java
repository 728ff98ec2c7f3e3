/*
 * Shows the check-in voucher for the booking held in the BookingDataHolder singleton: booking
 * number, room, hotel, address, phone, stay period and responsible customer. One button starts
 * GetBookingVoucherAsyncTask. The other shows a progress bar and, after one second, a full-screen
 * map dialog for the hotel. The back key is disabled, so the screen is left through the conclude
 * menu action, which clears the task and opens MainActivity. hideCustomBar and
 * getBookingHotelAddress are public, giving code outside the activity access to the current bar
 * and the hotel address.
 */
package com.valvobex.candeiasandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.fragments.CustomFullScreenDialogFragment;
import com.valvobex.candeiasandroid.fragments.GoogleMapsFragment;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.HotelAddress;
import com.valvobex.candeiasandroid.singletons.BookingDataHolder;
import com.valvobex.candeiasandroid.tasks.GetBookingVoucherAsyncTask;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.math.BigInteger;

public class CheckinVoucherActivity extends AppCompatActivity {

    private Booking booking;
    /**
     * Replaced on each tap of the routes button; hideCustomBar acts on whichever bar is currently
     * stored.
     */
    private CustomProgressBar customProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_voucher);

        booking = BookingDataHolder.getInstance().getBooking();
        customProgressBar = new CustomProgressBar(null, this);

        // When no booking is held, the task is cleared and the app restarts from the splash
        // screen, as on the check-in screen; the return skips every view that would read the
        // booking.
        if (booking == null) {

            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
            startActivity(new Intent(this, SplashScreenActivity.class));
            return;
        }

        TextView tvBookingNumber = findViewById(R.id.tv_booking_number);
        tvBookingNumber.setText(String.format(getResources().getString(R.string.book_info_number), booking.getId().toString()));

        TextView tvClassNameRoomCode = findViewById(R.id.tv_class_name_room_code);
        Utility.displayHTMLTextView(tvClassNameRoomCode,
                String.format(getResources().getString(R.string.accomodation_room_info),
                        booking.getHotel().getRoom().getCode(),
                        booking.getHotel().getRoom().getRoom_class().getName()));

        TextView tvHotelName = findViewById(R.id.tv_hotel_name);
        tvHotelName.setText(StringUtils.capitalize(booking.getHotel().getName()));

        TextView tvCityStateZipCode = findViewById(R.id.tv_city_state_zipcode_checkin);
        tvCityStateZipCode.setText(booking.getHotel().getCityVoucher());

        TextView tvAddress = findViewById(R.id.tv_address_checkin);
        tvAddress.setText(booking.getHotel().getAddressVoucher());

        TextView tvPhone = findViewById(R.id.tv_phone_checkin);
        // With a prefix, the prefix and number go through ddd_mobile first and the result fills
        // phone_info. Without one, the bare number fills phone_info.
        if (booking.getHotel().getAddress().getContact_number_prefix() != null) {
            String phone = String.format(getResources().getString(R.string.ddd_mobile),
                    booking.getHotel().getAddress().getContact_number_prefix(),
                    booking.getHotel().getAddress().getContact_number());

            tvPhone.setText(StringUtils.capitalize(String.format(getResources().getString(R.string.phone_info), phone)));
        } else {
            tvPhone.setText(StringUtils.capitalize(String.format(getResources().getString(R.string.phone_info),
                    booking.getHotel().getAddress().getContact_number())));
        }

        TextView tvPeriod = findViewById(R.id.tv_period);
        // Both dates are parsed from their strings, reformatted to the calendar pattern and joined
        // by item_pipe_item.
        tvPeriod.setText(String.format(getResources().getString(R.string.item_pipe_item),
                DateUtils.formatDateToCalendarViewPattern(DateUtils.stringDateToDate(booking.getStart_date())),
                DateUtils.formatDateToCalendarViewPattern(DateUtils.stringDateToDate(booking.getEnd_date()))));

        TextView tvResponsibleName = findViewById(R.id.tv_responsible_name);
        tvResponsibleName.setText(StringUtils.capitalize(booking.getCustomer().getResponsible_name()));

        TextView tvResponsibleDocument = findViewById(R.id.tv_responsible_document);
        // Only a document type of exactly "cpf" is parsed into a BigInteger and formatted; any
        // other type, or a null type, shows the raw document text.
        if (booking.getCustomer().getDocument_type() != null && booking.getCustomer().getDocument_type().equals("cpf")) {
            tvResponsibleDocument.setText(StringUtils.formatCPF(new BigInteger(booking.getCustomer().getDocument())));
        } else {
            tvResponsibleDocument.setText(booking.getCustomer().getDocument());
        }

        Button buttonStatement = findViewById(R.id.btn_voucher);

        buttonStatement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetBookingVoucherAsyncTask(new WeakReference<Activity>(CheckinVoucherActivity.this),
                        booking.getId()).execute();
            }
        });

        Button buttonHistoric = findViewById(R.id.btn_routes);

        buttonHistoric.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any earlier bar is hidden before a new one replaces the field, so repeated taps
                // do not leave an unreachable bar on screen.
                hideCustomBar();
                customProgressBar = new CustomProgressBar(null, CheckinVoucherActivity.this);
                customProgressBar.show();

                // The no-argument Handler binds to the current thread's looper. Since this runs in
                // a click listener, the runnable executes on the UI thread after 1000 ms.
                Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run() {

                        try {
                            Bundle bundle = new Bundle();
                            // The hotel name is the only argument given to the map fragment.
                            bundle.putSerializable("hotel_name", booking.getHotel().getName());

                            DialogFragment dialog = new CustomFullScreenDialogFragment.Builder(CheckinVoucherActivity.this)
                                    .setTitle(R.string.map)
                                    .setContent(GoogleMapsFragment.class, bundle)
                                    .build();
                            dialog.show(getSupportFragmentManager(), "destination_dialog");
                        } catch (final Exception e) {
                            // Any failure while building or showing the dialog hides the bar and
                            // is reported on the main view.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideCustomBar();
                                    ErrorHandler.throwError(CheckinVoucherActivity.this, e, findViewById(R.id.main));
                                }
                            });
                        }
                    }
                };
                handler.postDelayed(r, 1000);
            }
        });

        TextView tvAlert = findViewById(R.id.tv_alert);
        Utility.displayHTMLTextView(tvAlert, getResources().getString(R.string.checkin_voucher_info));

        // Opens a document with ACTION_VIEW. If no app can handle it, startActivity throws and the
        // error is reported instead of ending the app.
        tvAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url = "https://cdn.example/docs/AUTORIZACAO_DE_VIAGEM_NACIONAL.pdf";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    ErrorHandler.throwError(CheckinVoucherActivity.this, e, findViewById(R.id.main));
                }
            }
        });

        // INVISIBLE hides the bottom buttons but keeps their space in the layout.
        if (getIntent().hasExtra("hide_bottom")
                && getIntent().getBooleanExtra("hide_bottom", false)) {
            ((LinearLayout) findViewById(R.id.ll_button)).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Relies on booking being non-null, which holds once onCreate has passed its null check.
     */
    public HotelAddress getBookingHotelAddress() {
        return booking.getHotel().getAddress();
    }

    public void hideCustomBar() {
        if (customProgressBar != null) {
            customProgressBar.hide();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.action_checkin_voucher, menu);
        return true;
    }

    /**
     * Left empty so the back key does nothing; the conclude action is the way out.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // finishAffinity clears this task's activities before MainActivity starts, so back from
        // there cannot return to the voucher.
        if (id == R.id.action_conclude) {
            finishAffinity();
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
