/*
 * Shows the details of the booking held in the shared BookingDataHolder and lets the user start
 * paying for it. onCreate reads the booking once, fills each view from it, picks a badge color
 * from its visible status text, and connects the pay button to an async task that gets a weak
 * reference to this activity and the booking id. If no booking is held, the activity closes its
 * task stack and starts over from the splash screen instead of showing anything. The toolbar's up
 * arrow acts like the back button.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.singletons.BookingDataHolder;
import com.valvobex.candeiasandroid.tasks.RedirectToBookingResumeAsyncTask;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ImageUtil;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;

public class BookingPendencyActivity extends AppCompatActivity {

    private TextView tvBookingNumber;
    private TextView tvHotelName;
    private TextView tvCityName;
    private TextView tvClassNameRoomCode;
    private TextView tvSolicitationDate;
    private TextView tvBookingExpirationDate;
    private TextView tvPeriod;
    private TextView tvGuests;
    private TextView tvAdults;
    private TextView tvChildren;
    private TextView tvSlash;
    private ImageView image;
    private TextView tvStatus;
    private TextView tvPrice;
    private Button btnPay;

    /**
     * Set in onCreate before the pay listener is attached, because that listener reads the id from
     * it on each click.
     */
    private Booking booking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_pendency);

        // With no booking held there is nothing to show. finishAffinity closes this activity and
        // the ones below it in the task, with finish as the fallback if it throws. Then the splash
        // screen is started, and return stops all view setup.
        if (BookingDataHolder.getInstance().getBooking() == null) {
            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
            Intent intent = new Intent(this, SplashScreenActivity.class);
            startActivity(intent);
            return;
        }
        // The stored value is checked again, so booking is non-null for the rest of the method.
        booking = BookingDataHolder.getInstance().getBooking();
        if (booking == null) {
            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
            Intent i = new Intent(this, SplashScreenActivity.class);
            startActivity(i);
            return;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just set as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Booking number info
        tvBookingNumber = findViewById(R.id.tv_booking_number);
        tvBookingNumber.setText(booking.getId().toString());

        //Hotel name
        tvHotelName = findViewById(R.id.tv_hotel_name);
        tvHotelName.setText(booking.getHotel().getName());

        //City name
        tvCityName = findViewById(R.id.tv_city_name);
        tvCityName.setText(booking.getHotel().getLocationInfo());

        //Class name and room code
        tvClassNameRoomCode = findViewById(R.id.tv_class_name_room_code);
        // The room line is filled only when a room class name exists; otherwise the view keeps its
        // layout text. With a room code too, both values go into the class_room_code format string
        // and are shown as HTML. Without a code, only the class name is shown as plain text.
        if(booking.getHotel().getRoom() != null && booking.getHotel().getRoom().getRoom_class() != null && booking.getHotel().getRoom().getRoom_class().getName() != null) {
            if(booking.getHotel().getRoom() != null && booking.getHotel().getRoom().getCode() != null) {
                String classNameRoomCode = String.format(getResources().getString(R.string.class_room_code), booking.getHotel().getRoom().getRoom_class().getName(), booking.getHotel().getRoom().getCode());
                Utility.displayHTMLTextView(tvClassNameRoomCode, classNameRoomCode);
            } else {
                tvClassNameRoomCode.setText(booking.getHotel().getRoom().getRoom_class().getName());
            }
        }

        //Solicitation date
        tvSolicitationDate = findViewById(R.id.tv_solicitation_date);
        // The request date is formatted with an explicit pattern that includes the time, while the
        // expiration date below uses a date-only helper.
        tvSolicitationDate.setText(DateUtils.formatDate(booking.getReservation_date(), "dd/MM/yyyy HH:mm"));

        //Expiration date
        tvBookingExpirationDate = findViewById(R.id.tv_booking_expiration_date);
        tvBookingExpirationDate.setText(DateUtils.stringDbDataToBrazilianStringDate(booking.getReservation_expiration_date()));

        //Initial date - End date
        tvPeriod = findViewById(R.id.tv_period);
        // Start and end date strings are parsed to dates and reformatted in the calendar view
        // pattern, then joined by the start_date_end_date_hyphen format string.
        tvPeriod.setText(String.format(getResources().getString(R.string.start_date_end_date_hyphen), DateUtils.formatDateToCalendarViewPattern(DateUtils.stringDateToDate(booking.getStart_date())),DateUtils.formatDateToCalendarViewPattern(DateUtils.stringDateToDate(booking.getEnd_date()))));

        //Adult guests - Children guests;

        tvGuests = findViewById(R.id.tv_guests);
        tvAdults = findViewById(R.id.tv_adults);
        tvChildren = findViewById(R.id.tv_children);
        tvSlash = findViewById(R.id.tv_adults_slash_children);

        // With at least one child, adults and children get separate plural labels split by the
        // slash view, and the combined guests label is hidden. For example, 2 adults and 1 child
        // pick the plural forms for 2 and 1. With null or zero children, only the combined label
        // is shown, counting adults.
        if (booking.getChildren_guests() != null && booking.getChildren_guests() > 0) {
            tvGuests.setVisibility(View.GONE);
            tvSlash.setVisibility(View.VISIBLE);
            tvAdults.setText(getResources().getQuantityString(R.plurals.adults_plurals, booking.getAdult_guests(), StringUtils.formatDisplayNumber(booking.getAdult_guests())));
            tvChildren.setText(getResources().getQuantityString(R.plurals.children_plurals, booking.getChildren_guests(), StringUtils.formatDisplayNumber(booking.getChildren_guests())));
        } else {
            tvAdults.setVisibility(View.GONE);
            tvChildren.setVisibility(View.GONE);
            tvSlash.setVisibility(View.GONE);
            tvGuests.setText(getResources().getQuantityString(R.plurals.guests_number_messages, booking.getAdult_guests(), StringUtils.formatDisplayNumber(booking.getAdult_guests())));
        }

        //Image
        image = findViewById(R.id.image);
        // Only the first featured image is loaded. With no hotel, no images or an empty featured
        // list, the image view keeps its layout default.
        if(booking.getHotel() != null && booking.getHotel().getImages() != null && booking.getHotel().getImages().getFeatured() != null && booking.getHotel().getImages().getFeatured().size() > 0) {
            String url = booking.getHotel().getImages().getFeatured().get(0).getUrl();
            ImageUtil.displayImage(image, url);
        }

        //Badge - Status
        tvStatus = findViewById(R.id.tv_status);
        tvStatus.setText(booking.getStatus_visible());
        // The badge style depends on the exact status text. "Cancelada" gets the error color,
        // while "Confirmada", "Utilizada" and "Check-in" get the success color, each with the
        // lightest text color. Any other text, including a different casing, falls to the gray
        // accent style.
        switch (booking.getStatus_visible()) {
            case "Cancelada": //Canceled - Red
                tvStatus.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.error)));
                tvStatus.setTextColor(getResources().getColor(R.color.monochromaticLightest));
                break;
            case "Confirmada": //Confirmed - Green
                tvStatus.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.success)));
                tvStatus.setTextColor(getResources().getColor(R.color.monochromaticLightest));
                break;
            case "Utilizada": //Used - Green
                tvStatus.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.success)));
                tvStatus.setTextColor(getResources().getColor(R.color.monochromaticLightest));
                break;
            case "Check-in": //Checkin - Green
                tvStatus.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.success)));
                tvStatus.setTextColor(getResources().getColor(R.color.monochromaticLightest));
                break;
            default: //Gray
                tvStatus.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.accentLight)));
                tvStatus.setTextColor(getResources().getColor(R.color.accentDark));
                break;
        }

        //Total price
        tvPrice = findViewById(R.id.tv_price);
        // The total comes from the booking's payment and is formatted by the decimal-format
        // helper.
        tvPrice.setText(StringUtils.doubleToStringDecimalFormat(booking.getPayment().getPrice()));

        btnPay = findViewById(R.id.btn_pay);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task holds the activity through a WeakReference, so a running task does not
                // keep a closed activity alive. A new task is built on each click because an
                // AsyncTask instance can be executed only once.
                RedirectToBookingResumeAsyncTask redirectToBookingResumeAsyncTask = new RedirectToBookingResumeAsyncTask(new WeakReference<>(BookingPendencyActivity.this), booking.getId());
                redirectToBookingResumeAsyncTask.execute();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // This is the up arrow enabled in onCreate. It is handled as a back press and reported
            // as consumed; every other item goes to the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
