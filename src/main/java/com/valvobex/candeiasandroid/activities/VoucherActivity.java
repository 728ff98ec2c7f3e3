/*
 * Shows a booking voucher built from the booking and guest list held in shared singletons, and
 * restarts at the splash screen when no booking is held. onCreate copies booking, customer and
 * hotel data into the layout's views, adds one row per guest and hides sections whose data is
 * absent. It then chooses one action button (pre-checkin, manage guests or routes) through a
 * series of rules, each of which can override the earlier ones. The routes button opens a map
 * dialog one second after showing a progress bar, which hideCustomBar can later dismiss. Back
 * navigation loads the bookings list first when the bookings holder has none.
 */
package com.valvobex.candeiasandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.fragments.CustomFullScreenDialogFragment;
import com.valvobex.candeiasandroid.fragments.GoogleMapsFragment;
import com.valvobex.candeiasandroid.fragments.HotelNoticeFragment;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.GuestBooking;
import com.valvobex.candeiasandroid.models.HotelAddress;
import com.valvobex.candeiasandroid.models.Notice;
import com.valvobex.candeiasandroid.singletons.BookingDataHolder;
import com.valvobex.candeiasandroid.singletons.BookingsDataHolder;
import com.valvobex.candeiasandroid.singletons.GuestsDataHolder;
import com.valvobex.candeiasandroid.tasks.GetBookingCheckingAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetBookingsAsyncTask;
import com.valvobex.candeiasandroid.tasks.ManageGuestsAsyncTask;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.util.List;

public class VoucherActivity extends AppCompatActivity {

    /**
     * Looked up in onCreate. tvProviderName and tvRoomCode are assigned only on some branches, so
     * they can stay null.
     */
    private TextView tvBookingID, tvProviderName, tvProviderAdditionalInfo, tvResponsibleName, tvContractNumber, tvSerie, tvAdults, tvChildren,
            tvHotelName, tvRoomCode, tvClassName, tvNotes, tvConfirmationDate, tvStartDate, tvEndDate, tvAddress, tvCityStateZipcode,
            tvPhone, tvHotelFeature, tvRoomFeature, tvInformations;
    /**
     * Read once from BookingDataHolder in onCreate. The click listeners and getBookingHotelAddress
     * read this field later, so they rely on onCreate having passed its null guard.
     */
    private Booking booking;
    private ImageView tvMoreInfo;
    private LinearLayout llRoom, llAllFeatures, llGuests;
    /**
     * Replaced by a new dialog on every routes click.
     */
    private CustomFullScreenDialogFragment mapDialogFragment;
    /**
     * Created in onCreate and replaced on every routes click, so hideCustomBar always hides the
     * most recently shown bar.
     */
    private CustomProgressBar customProgressBar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);

        booking = BookingDataHolder.getInstance().getBooking();
        List<GuestBooking> guests = GuestsDataHolder.getInstance().getGuests();

        // Without a booking nothing can be shown. All of this task's activities are closed, with
        // finish() used only if finishAffinity throws, and the splash screen is started. The early
        // return means the code below can treat booking as non-null.
        if (booking == null) {
            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
            startActivity(new Intent(this, SplashScreenActivity.class));
            return;
        }

        // The progress bar created here is replaced on each routes click before it is ever shown.
        customProgressBar = new CustomProgressBar(null, this);

        // The routes listener is attached before the button's visibility is decided. Later
        // visibility changes do not remove the listener.
        loadMapScreen();

        llGuests = findViewById(R.id.ll_guests);

        // A null guest list leaves the section empty. Each row is inflated without a parent and
        // appended in list order.
        if(guests != null){

            for(GuestBooking guestBooking: guests){
                View view = getLayoutInflater().inflate(R.layout.item_guest_voucher, null);
                TextView tvName = view.findViewById(R.id.tv_guest_voucher_name);
                tvName.setText(guestBooking.getName());

                llGuests.addView(view);
            }

        }


        tvBookingID = findViewById(R.id.tv_booking_id);
        tvBookingID.setText(String.valueOf(booking.getId()));

        tvProviderAdditionalInfo = findViewById(R.id.tv_provider_additional_info);

        // Provider name and additional info are shown only when the additional info is non-empty.
        // Otherwise the booking's general info goes into the same text view, and tv_provider_name
        // keeps whatever text the layout gives it.
        if (booking.getProvider() == null || booking.getProvider().getAdditional_info() == null || booking.getProvider().getAdditional_info().equals("")) {

            tvProviderAdditionalInfo.setText(booking.getGeneral_info());
        } else {

            tvProviderName = findViewById(R.id.tv_provider_name);
            tvProviderName.setText(booking.getProvider().getName());
            tvProviderAdditionalInfo.setText(booking.getProvider().getAdditional_info());

        }



        tvResponsibleName = findViewById(R.id.tv_responsible_name);
        tvResponsibleName.setText(booking.getCustomer().getResponsible_name());

        tvSerie = findViewById(R.id.tv_serie);
        tvSerie.setText(booking.getCustomer().getContract_serie());

        tvContractNumber = findViewById(R.id.tv_contract_number);
        tvContractNumber.setText(String.valueOf(booking.getCustomer().getContract_number()));

        tvAdults = findViewById(R.id.tv_adults);
        tvAdults.setText(StringUtils.formatDisplayNumber(booking.getAdult_guests()));

        tvChildren = findViewById(R.id.tv_children);
        // A null children count is shown as 0. The adult count is passed through unchanged.
        tvChildren.setText(StringUtils.formatDisplayNumber(booking.getChildren_guests() == null ? 0 : booking.getChildren_guests()));

        tvHotelName = findViewById(R.id.tv_hotel_name);
        tvHotelName.setText(booking.getHotel().getName());

        tvAddress = findViewById(R.id.tv_address_voucher);
        tvAddress.setText(booking.getHotel().getAddressVoucher());

        tvCityStateZipcode = findViewById(R.id.tv_city_state_zipcode);
        tvCityStateZipcode.setText(booking.getHotel().getCityVoucher());

        tvPhone = findViewById(R.id.tv_phone_voucher);
        // With a prefix, the ddd_mobile format string combines prefix and number. Without one,
        // only the number is shown.
        if (booking.getHotel().getAddress().getContact_number_prefix() != null) {

            tvPhone.setText(String.format(getResources().getString(R.string.ddd_mobile), booking.getHotel().getAddress().getContact_number_prefix(), booking.getHotel().getAddress().getContact_number()));
        } else {

            tvPhone.setText(booking.getHotel().getAddress().getContact_number());
        }

        tvConfirmationDate = findViewById(R.id.tv_confirmation_date);
        tvConfirmationDate.setText(DateUtils.formatDate(booking.getReservation_date(), "dd/MM/yyyy HH:mm"));

        tvStartDate = findViewById(R.id.tv_start_date);
        // Start and end dates arrive as strings and are parsed before formatting. The end date
        // goes through the WithYear formatter and the start date does not.
        tvStartDate.setText(DateUtils.formatDateToCompleteNewPatternDate(DateUtils.stringDateToDate(booking.getStart_date())));

        tvEndDate = findViewById(R.id.tv_end_date);
        tvEndDate.setText(DateUtils.formatDateToCompleteNewPatternDateWithYear(DateUtils.stringDateToDate(booking.getEnd_date())));

        llRoom = findViewById(R.id.ll_room);

        // A null room code hides the whole room row instead of showing an empty code.
        if(booking.getHotel().getRoom().getCode() != null){

            tvRoomCode = findViewById(R.id.tv_room_code);
            tvRoomCode.setText(booking.getHotel().getRoom().getCode());
        }else {

            llRoom.setVisibility(View.GONE);
        }

        tvClassName = findViewById(R.id.tv_class_name);
        tvClassName.setText(booking.getHotel().getRoom().getRoom_class().getName());

        llAllFeatures = findViewById(R.id.ll_all_features);

        // The section is hidden only when both lists are null. Empty but non-null lists pass this
        // test. Each line is then hidden by its own size check, which leaves an empty container
        // visible.
        if(booking.getHotel().getFeatures() == null && booking.getHotel().getRoom().getRoom_class().getFeatures() == null){

            llAllFeatures.setVisibility(View.GONE);
        } else {

            tvHotelFeature = findViewById(R.id.tv_hotel_feature);
            tvRoomFeature = findViewById(R.id.tv_room_feature);

            if(booking.getHotel().getFeatures() != null && booking.getHotel().getFeatures().size() > 0){
                StringBuilder featuresString = new StringBuilder();
                featuresString.append("Recursos da Unidade: ");

                // Joins names with ", " and adds no separator after the last one. For features A,
                // B and C, isLastElement is true only at i = 2, giving "Recursos da Unidade: A, B,
                // C".
                for(int i = 0; i < booking.getHotel().getFeatures().size(); i++){

                    boolean isLastElement = booking.getHotel().getFeatures().size() == (i + 1);

                    featuresString.append(booking.getHotel().getFeatures().get(i).getName()).append(isLastElement ? "" : ", ");
                }

                tvHotelFeature.setText(featuresString.toString());
            }else {

                tvHotelFeature.setVisibility(View.GONE);
            }

            if(booking.getHotel().getRoom().getRoom_class().getFeatures() != null && booking.getHotel().getRoom().getRoom_class().getFeatures().size() > 0){

                StringBuilder featuresString = new StringBuilder();
                featuresString.append("Recursos do Aposento: ");

                // Same joining as for hotel features, with the "Recursos do Aposento: " prefix.
                for(int i = 0; i < booking.getHotel().getRoom().getRoom_class().getFeatures().size(); i++){

                    boolean isLastElement = booking.getHotel().getRoom().getRoom_class().getFeatures().size() == (i + 1);

                    featuresString.append(booking.getHotel().getRoom().getRoom_class().getFeatures().get(i).getName()).append(isLastElement ? "" : ", ");
                }

                tvRoomFeature.setText(featuresString.toString());
            }else {

                tvRoomFeature.setVisibility(View.GONE);
            }
        }

        tvNotes = findViewById(R.id.tv_notes);

        // tvNotes receives the room class description first. Non-empty hosting observations,
        // written below, replace it because both go to the same view.
        if(booking.getHotel().getRoom().getRoom_class().getDescription() != null){

            Utility.displayHTMLTextView(tvNotes, booking.getHotel().getRoom().getRoom_class().getDescription());
        }

        tvInformations = findViewById(R.id.tv_informations);

        // Terms and conditions are shown only when hosting data exists. Otherwise tv_informations
        // keeps its layout text.
        if(booking.getHotel().getHosting() != null){
            Utility.displayHTMLTextView(tvInformations, booking.getHotel().getHosting().getTerms_and_conditions());
            if (booking.getHotel().getHosting().getObservations() != null && !booking.getHotel().getHosting().getObservations().isEmpty()) {
                Utility.displayHTMLTextView(tvNotes, booking.getHotel().getHosting().getObservations());
            }
        }


        tvMoreInfo = findViewById(R.id.iv_more_info);
        tvMoreInfo.setColorFilter(getResources().getColor(R.color.primary));

        // Botão do pré-checkin
        Button btnPreCheckin = findViewById(R.id.btn_pre_checkin);
        Button btnManageGuests = findViewById(R.id.btn_manage_guests);

        View shadow = findViewById(R.id.shadow);

        // First rule. An online check-in flag equal to "sim" shows pre-checkin. Otherwise, no
        // provider with status "bloqueada" shows manage guests. Any other case hides manage guests
        // and the shadow. The first two branches never set pre-checkin visibility, so that button
        // keeps its layout default there.
        if (booking.getHotel().getCheckin_online() != null  && booking.getHotel().getCheckin_online().equals("sim")) {
            shadow.setVisibility(View.VISIBLE);
            btnManageGuests.setVisibility(View.GONE);
            btnPreCheckin.setVisibility(View.VISIBLE);
            btnPreCheckin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new GetBookingCheckingAsyncTask(new WeakReference<Activity>(VoucherActivity.this), booking.getId()).execute();
                }
            });
        } else if (booking.getProvider() == null && booking.getStatus().equals("bloqueada")) {

            btnManageGuests.setVisibility(View.VISIBLE);
            shadow.setVisibility(View.VISIBLE);

            btnManageGuests.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Manage guests receives both the booking id and the customer's contract id.
                    new ManageGuestsAsyncTask(new WeakReference<Activity>(VoucherActivity.this), booking.getId(), booking.getCustomer().getContract_id()).execute();
                }
            });
        } else {
            btnManageGuests.setVisibility(View.GONE);
            shadow.setVisibility(View.GONE);
        }

        Button btnRoutes = findViewById(R.id.btn_routes);

        //Exibir botão de pre-checkin invés de ver rotas caso já tenha feito houver check-in online.
        if (booking.getCheckin_online_date() != null) {
            // Runs after the first rule and overrides it. The manage-guests button is reused to
            // fetch the booking check-in. Setting a new click listener replaces the one set above,
            // because a view holds only one click listener.
            btnManageGuests.setVisibility(View.VISIBLE);
            btnPreCheckin.setVisibility(View.GONE);
            btnRoutes.setVisibility(View.GONE);
            btnManageGuests.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new GetBookingCheckingAsyncTask(new WeakReference<Activity>(VoucherActivity.this), booking.getId()).execute();
                }
            });
        }

        // Last rule, so it wins over every earlier one. Any status other than "bloqueada" shows
        // only the routes button and the shadow, even after the check-in-date block hid routes.
        if (!booking.getStatus().equals("bloqueada")) {
            shadow.setVisibility(View.VISIBLE);
            btnPreCheckin.setVisibility(View.GONE);
            btnManageGuests.setVisibility(View.GONE);
            btnRoutes.setVisibility(View.VISIBLE);
        }

        CardView noticeCard = findViewById(R.id.notice_card);

        // Hidden by default. It is shown only when the hotel reports a check notification to
        // display.
        noticeCard.setVisibility(View.GONE);

        if(booking.getHotel().displayCheckNotification()){

            noticeCard.setVisibility(View.VISIBLE);

            noticeCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the notice on each click from the hotel's check-in notification. The
                    // title comes from the hotel_communication format string filled with the hotel
                    // name. It is passed to the dialog under the key "notice".
                    Bundle bundle = new Bundle();
                    Notice notice = new Notice();

                    notice.setContent(booking.getHotel().getCheckin_notification());
                    notice.setTitle(String.format(getResources().getString(R.string.hotel_communication), booking.getHotel().getName()));

                    bundle.putSerializable("notice", notice);

                    new CustomFullScreenDialogFragment.Builder(VoucherActivity.this)
                            .setContent(HotelNoticeFragment.class, bundle)
                            .showElevation(false)
                            .build()
                            .show(getSupportFragmentManager(), "notice");
                }
            });
        }

    }

    /**
     * Sets up the routes button so that a click shows a fresh progress bar and, after 1000 ms,
     * opens a full-screen map dialog. This method never hides the bar; hideCustomBar does that.
     */
    private void loadMapScreen() {

        Button btnRoutes = findViewById(R.id.btn_routes);

        btnRoutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.setEnabled(false);
                customProgressBar = new CustomProgressBar(null, VoucherActivity.this);
                customProgressBar.show();

                // A Handler created with no arguments uses the looper of the current thread. The
                // click runs on the main thread, so the delayed runnable also runs there.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        v.setEnabled(true);
                        try {
                            Bundle bundle = new Bundle();
                            // Only the hotel name is passed to the map content, under the key
                            // "hotel_name".
                            bundle.putSerializable("hotel_name", booking.getHotel().getName());

                            mapDialogFragment = new CustomFullScreenDialogFragment.Builder(VoucherActivity.this)
                                    .setTitle(R.string.map)
                                    .setContent(GoogleMapsFragment.class, bundle)
                                    .build();

                            mapDialogFragment.show(getSupportFragmentManager(), "destination_dialog");

                        } catch (final Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideCustomBar();
                                    ErrorHandler.throwError(VoucherActivity.this, e, findViewById(R.id.main));
                                }
                            });
                        }
                    }

                }, 1000);
            }
        });
    }

    /**
     * When the bookings holder has no list, this starts GetBookingsAsyncTask with true instead of
     * the normal back action. This branch does not finish the activity; the task takes over.
     */
    @Override
    public void onBackPressed() {

        if(BookingsDataHolder.getInstance().getbookings() == null){
            new GetBookingsAsyncTask(new WeakReference<Activity>(VoucherActivity.this), true).execute();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar home arrow goes through the same back logic, so both paths behave alike.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Public accessor for the held booking's hotel address. It reads the field set in onCreate, so
     * it depends on onCreate having found a booking.
     */
    public HotelAddress getBookingHotelAddress() {

        return booking.getHotel().getAddress();
    }

    /**
     * The null check covers the case where onCreate returned early, before any progress bar was
     * created.
     */
    public void hideCustomBar() {
        if(customProgressBar != null)
            customProgressBar.hide();
    }
}
