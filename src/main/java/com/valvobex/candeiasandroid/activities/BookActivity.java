/*
 * Shows the summary of a chosen hotel stay and collects what a booking needs: a membership
 * contract, the guests or one responsible guest, acceptance of the terms and, when the hosting
 * allows pets, a pet choice. onCreate copies search and hotel data from the SearchValuesHolder and
 * HotelDataHolder singletons into static fields, and fillFields renders them and builds one
 * tappable row per contract. Choices come back through the public methods and onActivityResult,
 * and each ends in validateAllFieldsFilled, which recolours the book button. Tapping book repeats
 * those checks with snackbar messages, then runs PostBookAsyncTask when online_sale is "vender"
 * and PostBookingRequestAsyncTask otherwise. Both tasks read the static fields, so the selection
 * state must be complete before the tap. On success the user is sent to ResumeActivity or
 * BookingRequestActivity and the task stack is finished; errorAlertBooking shows booking failures.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.fragments.AcceptTermFragment;
import com.valvobex.candeiasandroid.fragments.CustomFullScreenDialogFragment;
import com.valvobex.candeiasandroid.fragments.SelectGuestsFragment;
import com.valvobex.candeiasandroid.fragments.SelectResponsibleFragment;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.BookingRequestBooking;
import com.valvobex.candeiasandroid.models.ClassHotel;
import com.valvobex.candeiasandroid.models.ContractPolicie;
import com.valvobex.candeiasandroid.models.CustomerBookingRequest;
import com.valvobex.candeiasandroid.models.ErrorResponse;
import com.valvobex.candeiasandroid.models.Guest;
import com.valvobex.candeiasandroid.models.GuestPayload;
import com.valvobex.candeiasandroid.models.Hotel;
import com.valvobex.candeiasandroid.models.HotelBookingRequest;
import com.valvobex.candeiasandroid.models.HotelPayload;
import com.valvobex.candeiasandroid.models.Policie;
import com.valvobex.candeiasandroid.models.PostBookingPayload;
import com.valvobex.candeiasandroid.models.PostBookingRequestPayload;
import com.valvobex.candeiasandroid.models.RoomBookingRequest;
import com.valvobex.candeiasandroid.models.RoomClassBookingRequest;
import com.valvobex.candeiasandroid.models.RoomClassPayload;
import com.valvobex.candeiasandroid.models.RoomPayload;
import com.valvobex.candeiasandroid.net.BookRequest;
import com.valvobex.candeiasandroid.net.HTTPException;
import com.valvobex.candeiasandroid.net.PostRequestBookingRequest;
import com.valvobex.candeiasandroid.singletons.HotelDataHolder;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The nested task classes are static, so they read the selection state straight from the static
 * fields below and reach the activity only through a WeakReference.
 */
public class BookActivity extends AppCompatActivity {

    private Button btnBook;
    private TextView tvGuestsSelectedInfo;
    private ImageView ivAllGuestsSelectedIcon;
    private TextView tvGuestsDescription;
    /**
     * Hotel response from HotelDataHolder, read in onCreate. A null value sends the user back to
     * the splash screen before any view is filled, so every later method can dereference it.
     */
    private static Hotel mHotel;
    /**
     * Holds the same object as classHotel, since both come from getClassHotel. The tasks take the
     * room class id and name from here.
     */
    private static ClassHotel mClass;
    /**
     * Adult count from the search values, sent as adult_guests by PostBookAsyncTask.
     * PostBookingRequestAsyncTask uses the hotel's own counts instead.
     */
    private static Integer mGuests;
    private static Integer mChildrenGuests;
    private static List<Integer> mChildrenAges;
    /**
     * Contract whose all_guests list carries the isSelected flags that every guest count in this
     * class is computed from. Changing it changes the count.
     */
    private static ContractPolicie mSelectedContract;
    private LinearLayout llMemberships;
    private TextView tvHotelName;
    private TextView tvCityName;
    private TextView tvGuests;
    private TextView tvGuestsInfo;
    private TextView tvAdults;
    private TextView tvAdultsInfo;
    private TextView tvChild;
    private TextView tvChildInfo;
    private TextView tvClassClassCategory;
    private TextView tvStartDateEndDate;
    private TextView tvPrice;
    private TextView tvPoints;
    private TextView tvPointsInfo;
    private TextView tvUseInfo;
    private LinearLayout llPointsInfo;
    /**
     * Search policy holding the contracts shown as rows, plus the payment and cancellation data
     * that both tasks send.
     */
    private static Policie policie;
    private TextView tvAdultsSlashChildren;
    private LinearLayout llContent;
    private TextView tvPetPriceInfo;
    private LinearLayout llPetPrice;
    private TextView tvPetPrice;
    private TextView tvPetMessagePrice;
    private TextView tvCustomerName;
    private LinearLayout llAddGuests;

    //Terms
    private LinearLayout llTermsAndConditions;
    private ImageView ivTermsAndConditions;
    private TextView tvTermsAndConditionsStatus;

    /**
     * Guest chosen as responsible. setResponsibleGuest leaves it null when the guest has no id,
     * and a "vender" booking cannot be sent while it is null.
     */
    private static Guest responsibleGuest;

    /**
     * Result of BookRequest. PostBookAsyncTask.onPostExecute navigates to ResumeActivity only when
     * it is non-null.
     */
    private static Booking booking;

    /**
     * Drives the class name, period, price and points shown in fillFields, and the board
     * description sent with a booking.
     */
    private static ClassHotel classHotel;

    private View vTopGuestDivider;
    private View vBottomGuestDivider;

    /**
     * Pet choice returned by PetActivity, null until one is made. PostBookAsyncTask sends 0 for
     * null or the literal "Não vou levar" and parses any other value as an integer pet size.
     */
    private static String selectedValue;

    /**
     * Both values come back from PetActivity. Booking stays blocked while needTermToBeRead is true
     * and termRead is false.
     */
    private boolean termRead = false;
    private boolean needTermToBeRead = false;

    /**
     * Set to true only by setCheckTerm. The book tap and validateAllFieldsFilled both check it
     * first.
     */
    private static boolean swCheckTerm;

    /**
     * A new fragment is built on each tap and kept here. errorAlertBooking reuses these fields
     * when it reopens the picker.
     */
    private static CustomFullScreenDialogFragment selectGuestsDialogFragment;
    private static CustomFullScreenDialogFragment selectResponsibleDialogFragment;
    /**
     * These fields are static, so their values are shared across instances and outlive the
     * activity. onCreate resets mSelectedContract, responsibleGuest and selectedValue for this
     * reason. swCheckTerm is reset in onCreate before the first validation.
     */
    private static CustomFullScreenDialogFragment acceptTermDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Search values may be absent, and then the static fields keep whatever an earlier
        // instance left in them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);

        if (SearchValuesHolder.getInstance().getSearchValues() != null) {
            classHotel = SearchValuesHolder.getInstance().getSearchValues().getClassHotel();
            mClass = SearchValuesHolder.getInstance().getSearchValues().getClassHotel();
            mChildrenAges = SearchValuesHolder.getInstance().getSearchValues().getChildrenAges();

            mGuests = SearchValuesHolder.getInstance().getSearchValues().getGuests();
            mChildrenGuests = SearchValuesHolder.getInstance().getSearchValues().getChildGuests();
            policie = SearchValuesHolder.getInstance().getSearchValues().getPolicie();
        }
        mSelectedContract = null;
        responsibleGuest = null;
        // These two views are looked up here rather than in fillFields. loadAcceptTerm needs the
        // terms row, and fillFields writes the customer name when it picks the default contract.
        llTermsAndConditions = findViewById(R.id.ll_terms_and_conditions);
        tvCustomerName = findViewById(R.id.tv_customer_name);
        selectedValue = null;

        termRead = false;
        needTermToBeRead = false;

        // The hotel must be read before fillFields, which returns early on null, and before every
        // later call that dereferences it.
        mHotel = HotelDataHolder.getInstance().getHotelResponse();

        if(mHotel == null) {
            try {
                // finishAffinity clears this activity and the ones below it in the task. If it
                // throws, only this activity is finished. Either way the splash screen starts and
                // onCreate returns before any view setup.
                BookActivity.this.finishAffinity();
            } catch (Exception ex) {
                BookActivity.this.finish();
            }
            Intent intent = new Intent(BookActivity.this, SplashScreenActivity.class);
            startActivity(intent);
            return;
        }

        // Order matters here. fillFields finds btnBook, which validateAllFieldsFilled and book()
        // both use, so it has to run before them.
        fillFields();
        loadAcceptTerm();
        loadGuests();
        // This is cleared before validateAllFieldsFilled runs, so the first validation does not
        // see the previous instance's term value.
        swCheckTerm = false;
        validateAllFieldsFilled();
        book();
    }


    /**
     * Marks the terms as accepted, re-runs validation with the new flag, then turns the terms row
     * to the success colour and check icon. Nothing shown here sets the flag back to false.
     */
    public void setCheckTerm() {
        swCheckTerm = true;
        validateAllFieldsFilled();
        ivTermsAndConditions.setColorFilter(getResources().getColor(R.color.success));
        ivTermsAndConditions.setImageDrawable(getResources().getDrawable(R.drawable.ic_check, getTheme()));
        tvTermsAndConditionsStatus.setTextColor(getResources().getColor(R.color.success));
        tvTermsAndConditionsStatus.setText(R.string.read_and_accepted);
    }

    /**
     * Only changes the book button's tint and never disables it; book() re-checks the same rules
     * on tap. Checks run in this order: guest count and responsible guest (only when online_sale
     * is "vender"), then terms, then pet. The first failure leaves the button light grey. Example:
     * "vender", check-in "não", 3 total guests and 2 selected gives grey at the first check.
     */
    private void validateAllFieldsFilled() {
        if(mHotel.getHosting().getOnline_sale().equals("vender")){
            if(mHotel.getCheckin_online().equals("não") && getSizeOfGuestsAdded() != mHotel.getTotal_guests()) {
                btnBook.setBackgroundTintList(getResources().getColorStateList(R.color.monochromaticLight));
                return;
            }
            if(responsibleGuest == null) {
                btnBook.setBackgroundTintList(getResources().getColorStateList(R.color.monochromaticLight));
                return;
            }
        }
        if(!swCheckTerm) {
            btnBook.setBackgroundTintList(getResources().getColorStateList(R.color.monochromaticLight));
            return;
        }

        // With pets allowed, a choice must exist. When PetActivity reported that a term must be
        // read, it must also have been read.
        if((mHotel.getHosting().isPet_allowed() && selectedValue == null) || (needTermToBeRead && !termRead)) {
            btnBook.setBackgroundTintList(getResources().getColorStateList(R.color.monochromaticLight));
            return;
        }

        btnBook.setBackgroundTintList(getResources().getColorStateList(R.color.accent));
    }

    /**
     * Fills every view from the static fields and caches the views that later methods restyle. It
     * must run before any method that touches btnBook, tvGuestsSelectedInfo or llContent.
     */
    private void fillFields() {
        if(mHotel != null) {
            TextView tvSelectGuestsLabel = findViewById(R.id.tv_select_guest_label);
            // "sim" relabels the guest row for choosing one responsible guest. The rest of the
            // class treats any value other than "não" the same way.
            if(mHotel.getCheckin_online().equals("sim")) {
                tvSelectGuestsLabel.setText(R.string.responsible_selection);
            }
            llAddGuests =  findViewById(R.id.ll_add_guests);

            tvHotelName = findViewById(R.id.tv_hotel_name);
            tvHotelName.setText(mHotel.getName());

            tvCityName = findViewById(R.id.tv_city_name);
            tvCityName.setText(mHotel.getLocationInfo());

            tvGuests = findViewById(R.id.tv_guests);
            tvGuests.setText(StringUtils.formatDisplayNumber(mHotel.getTotal_guests()));

            tvGuestsInfo = findViewById(R.id.tv_guests_info);
            tvGuestsInfo.setText(getResources().getQuantityString(R.plurals.guests_message, mHotel.getTotal_guests()));

            tvAdults = findViewById(R.id.tv_adults);
            tvAdults.setText(StringUtils.formatDisplayNumber(mHotel.getGuests()));

            tvAdultsInfo = findViewById(R.id.tv_adults_info);
            tvAdultsInfo.setText(getResources().getQuantityString(R.plurals.adults_message, mHotel.getGuests()));

            tvAdultsSlashChildren = findViewById(R.id.tv_adults_slash_children);

            tvChild = findViewById(R.id.tv_child);
            tvChild.setText(StringUtils.formatDisplayNumber(mHotel.getChild_guests()));

            tvChildInfo = findViewById(R.id.tv_child_info);
            tvChildInfo.setText(getResources().getQuantityString(R.plurals.children_message, mHotel.getChild_guests()));

            tvTermsAndConditionsStatus = findViewById(R.id.tv_terms_and_conditions_status);
            tvTermsAndConditionsStatus.setText(R.string.pendent);

            tvGuestsSelectedInfo = findViewById(R.id.tv_guests_selected_info);
            // The format gets the selected count and a target: the hotel's total guests when
            // check-in is "não", otherwise 1. For example, 0 selected of 4 total passes (0, 4).
            tvGuestsSelectedInfo.setText(String.format(getResources().getString(R.string.current_guest_from_guest), getSizeOfGuestsAdded(), mHotel.getCheckin_online().equals("não") ? mHotel.getTotal_guests() : 1));

            tvGuestsDescription = findViewById(R.id.tv_guests_description);
            ivAllGuestsSelectedIcon = findViewById(R.id.iv_all_guests_selected);
            ivTermsAndConditions = findViewById(R.id.iv_terms_and_conditions);

            tvPetPriceInfo = findViewById(R.id.tv_pet_price_info);
            tvPetPriceInfo.setText(getResources().getString(R.string.pet_total_value_by_pet));
            btnBook = findViewById(R.id.btn_book);

            vTopGuestDivider = findViewById(R.id.v_top_guest_divider);
            vBottomGuestDivider = findViewById(R.id.v_bottom_guest_divider);

            // Only the "vender" mode shows the guest picker and its dividers. The request mode
            // relabels the button and hides guest selection entirely.
            btnBook.setText(getResources().getString(mHotel.getHosting().getOnline_sale().equals("vender") ? R.string.book : R.string.request_booking));
            llAddGuests.setVisibility(mHotel.getHosting().getOnline_sale().equals("vender") ? View.VISIBLE : View.GONE);
            vTopGuestDivider.setVisibility(mHotel.getHosting().getOnline_sale().equals("vender") ? View.VISIBLE : View.GONE);
            vBottomGuestDivider.setVisibility(mHotel.getHosting().getOnline_sale().equals("vender") ? View.VISIBLE : View.GONE);

            // With no children only the total count is shown. Otherwise the adults/children
            // breakdown is shown and the total is hidden.
            if(mHotel.getChild_guests() == 0) {
                tvAdults.setVisibility(View.GONE);
                tvAdultsInfo.setVisibility(View.GONE);
                tvAdultsSlashChildren.setVisibility(View.GONE);
                tvChild.setVisibility(View.GONE);
                tvChildInfo.setVisibility(View.GONE);
            } else {
                tvGuests.setVisibility(View.GONE);
                tvGuestsInfo.setVisibility(View.GONE);
            }

            if(classHotel != null) {
                tvClassClassCategory = findViewById(R.id.tv_class_class_category);

                String className = classHotel.getName();

                if(classHotel.getCategory() != null && classHotel.getCategory().getName() != null) {
                    // Appends the category name, formatted by the in_parentheses string, when the
                    // class has one.
                    className += String.format(getResources().getString(R.string.in_parentheses), classHotel.getCategory().getName());
                }

                tvClassClassCategory.setText(className);

                tvStartDateEndDate = findViewById(R.id.tv_start_date_end_date);

                // A null or empty price list, or a null first element, leaves the period unset.
                if(classHotel.getPrice() != null && !classHotel.getPrice().isEmpty() && classHotel.getPrice().get(0) != null) {
                    tvStartDateEndDate.setText(
                            String.format(getResources().getString(R.string.start_date_end_date_hyphen),
                                    DateUtils.formatDateToCompleteNewPatternDate(DateUtils.stringDateToDate(classHotel.getPrice().get(0).getStart_date())),
                                    DateUtils.formatDateToCompleteNewPatternDateWithYear(DateUtils.stringDateToDate(classHotel.getPrice().get(0).getEnd_date()))));

                    tvPrice = findViewById(R.id.tv_price);
                    tvPrice.setText(StringUtils.doubleToStringDecimalFormat(classHotel.getPrice().get(0).getTotal()));

                    // Points are shown only when the first price carries bonifications.
                    if(classHotel.getPrice().get(0).getBonifications() != null) {
                        tvPoints = findViewById(R.id.tv_points);
                        tvPoints.setText(StringUtils.toDecimal(classHotel.getPrice().get(0).getBonifications().getTotal(), "#,###"));

                        tvPointsInfo = findViewById(R.id.tv_points_info);
                        // The plural is chosen from the total truncated by intValue, so a total of
                        // 12.7 picks the form for 12.
                        tvPointsInfo.setText(getResources().getQuantityString(R.plurals.points_message, classHotel.getPrice().get(0).getBonifications().getTotal().intValue()));

                        tvUseInfo = findViewById(R.id.tv_use_info);
                        // Type "ganhe" selects the earn label. Any other type selects the use
                        // label.
                        String mUseInfo = classHotel.getPrice().get(0).getBonifications().getType().equals("ganhe") ? getResources().getString(R.string.earn_up_to) : getResources().getString(R.string.use_up_to);
                        tvUseInfo.setText(mUseInfo);

                        llPointsInfo = findViewById(R.id.ll_points_info);
                        // INVISIBLE rather than GONE hides the points row for a zero total but
                        // keeps its space in the layout.
                        llPointsInfo.setVisibility(classHotel.getPrice().get(0).getBonifications().getTotal() != 0 ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }

            if(policie != null) {
                llContent = findViewById(R.id.ll_content);
                // onCreate cleared the contract first, so on creation this always selects the
                // first contract in the list, not necessarily the one flagged as main membership.
                if(mSelectedContract == null && policie.getContracts() != null && policie.getContracts().size() > 0) {
                    mSelectedContract = policie.getContracts().get(0);
                    tvCustomerName.setText(mSelectedContract.getMember().getPerson().getName());
                }
                // Inflates one row per contract and tags it with the contract id. selectContract
                // later matches rows by that tag.
                for(ContractPolicie contract : policie.getContracts()) {
                    View v = getLayoutInflater().inflate(R.layout.item_membership_multiple, null);
                    // The selection marker starts on the main membership, and only when there is
                    // more than one contract.
                    v.findViewById(R.id.v_selected).setVisibility((contract.isMain_membership() && policie.getContracts().size() != 1) ? View.VISIBLE : View.INVISIBLE);
                    TextView tvContractInfo = v.findViewById(R.id.tv_contract_info);
                    tvContractInfo.setBackgroundTintList(ColorStateList.valueOf(policie.getContracts().size() == 1 || contract.isMain_membership() ? getResources().getColor(R.color.accentLight) : getResources().getColor(R.color.background)));
                    tvContractInfo.setText(String.format(getResources().getString(R.string.serie_number), contract.getSerie(), contract.getNumber().toString()));
                    tvContractInfo.setTextColor(policie.getContracts().size() == 1 || contract.isMain_membership() ? getResources().getColor(R.color.accentDark) : getResources().getColor(R.color.monochromatic));
                    v.setTag(contract.getId());
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Switching to a different contract changes the guest count, because
                            // it is computed from that contract's guest list. When guests are
                            // already selected, the switch waits for the user to confirm;
                            // answering no leaves the current contract.
                            if(policie.getContracts().size() > 1 && !mSelectedContract.getId().equals(contract.getId())) {
                                if (getSizeOfGuestsAdded() > 0) {
                                    new AlertDialog.Builder(v.getContext())
                                            .setTitle(getResources().getString(R.string.warning_customer))
                                            .setMessage(R.string.change_mebership_info)
                                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
                                                public void onClick(DialogInterface dialog, int whichButton){
                                                    selectContract(contract);
                                                    tvContractInfo.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.accentLight)));
                                                    tvContractInfo.setTextColor(getResources().getColor(R.color.accentDark));
                                                }
                                            })
                                            .setNegativeButton(R.string.no, null).show();
                                } else {
                                    selectContract(contract);
                                    tvContractInfo.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.accentLight)));
                                    tvContractInfo.setTextColor(getResources().getColor(R.color.accentDark));
                                }
                            } else {
                                selectContract(contract);
                                tvContractInfo.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.accentLight)));
                                tvContractInfo.setTextColor(getResources().getColor(R.color.accentDark));
                            }
                        }
                    });
                    llContent.addView(v);
                }
                // With a single contract, the memberships block wraps its content and lays out
                // horizontally.
                if(policie.getContracts().size() == 1) {
                    llMemberships = findViewById(R.id.ll_memberships);
                    llMemberships.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    llMemberships.setOrientation(LinearLayout.HORIZONTAL);
                }
            }

            View vGuests = findViewById(R.id.v_guest_divider);
            LinearLayout llPet = findViewById(R.id.ll_pet);
            // The pet row appears only when the hosting allows pets. Its status starts as pending.
            if(mHotel.getHosting().isPet_allowed()) {
                vGuests.setVisibility(View.VISIBLE);
                llPet.setVisibility(View.VISIBLE);
                TextView tvPetAndConditionsStatus = findViewById(R.id.tv_pet_and_conditions_status);
                tvPetAndConditionsStatus.setText(getResources().getString(R.string.pendent));
                llPet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), PetActivity.class);
                        // The earlier choice and term state are sent only once a choice exists, so
                        // PetActivity can show them again. The result arrives in onActivityResult
                        // under the same request code, 999.
                        if(selectedValue != null) {
                            intent.putExtra("selected_value", selectedValue);
                            intent.putExtra("term_read", termRead);
                            intent.putExtra("need_term_to_be_read", needTermToBeRead);
                        }
                        startActivityForResult(intent, 999);
                    }
                });
            } else {
                vGuests.setVisibility(View.GONE);
                llPet.setVisibility(View.GONE);
            }
            // The pet price views always start hidden, and only displayPetValue(true) shows them.
            llPetPrice = findViewById(R.id.ll_pet_price);
            llPetPrice.setVisibility(View.GONE);
            tvPetPrice = findViewById(R.id.tv_pet_price);
            tvPetPrice.setVisibility(View.GONE);
            tvPetMessagePrice = findViewById(R.id.tv_pet_message_price);
            tvPetMessagePrice.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the pet price block only when asked to and the hosting has a pet_price. The amount
     * shown is total_price_per_pet, not pet_price. Every other case hides all three views.
     */
    public void displayPetValue(boolean show) {
        if(show && mHotel != null && mHotel.getHosting() != null && mHotel.getHosting().getPet_price() != null) {
            llPetPrice.setVisibility(View.VISIBLE);
            tvPetPrice.setVisibility(View.VISIBLE);

            tvPetPrice.setText(StringUtils.doubleToStringDecimalFormat(mHotel.getHosting().getTotal_price_per_pet()));
            tvPetMessagePrice.setVisibility(View.VISIBLE);
        } else {
            llPetPrice.setVisibility(View.GONE);
            tvPetMessagePrice.setVisibility(View.GONE);
            tvPetPrice.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the contract, updates the customer name when the member and person are present, then
     * restyles every row. The row whose tag equals the contract id is highlighted and gets the
     * marker, and all other rows are dimmed. The guest summary is then recounted against the new
     * contract's list and revalidated.
     */
    private void selectContract(ContractPolicie contract) {
        mSelectedContract = contract;
        if(mSelectedContract.getMember() != null && mSelectedContract.getMember().getPerson() != null) {
            tvCustomerName.setText(mSelectedContract.getMember().getPerson().getName());
        }
        int count = llContent.getChildCount();
        for(int i=0;i<count;i++) {
            View view = llContent.getChildAt(i);
            View v = view.findViewById(R.id.v_selected);
            TextView tvContractInfo = view.findViewById(R.id.tv_contract_info);
            if(!view.getTag().equals(contract.getId())) {
                v.setVisibility(View.INVISIBLE);
                tvContractInfo.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.background)));
                tvContractInfo.setTextColor(getResources().getColor(R.color.monochromatic));
            } else {
                tvContractInfo.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.accentLight)));
                tvContractInfo.setTextColor(getResources().getColor(R.color.accentDark));
                v.setVisibility(View.VISIBLE);
            }
        }
        updateGuestsInfo();
    }

    /**
     * Each tap builds a new full-screen dialog hosting AcceptTermFragment, with an empty argument
     * bundle.
     */
    private void loadAcceptTerm() {
        llTermsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptTermDialogFragment = new CustomFullScreenDialogFragment.Builder(BookActivity.this)
                        .setTitle(R.string.terms_and_conditions)
                        .setConfirmButton(R.string.accept)
                        .setContent(AcceptTermFragment.class, new Bundle())
                        .build();
                acceptTermDialogFragment.show(BookActivity.this.getSupportFragmentManager(), "cancell_fee_tag");
            }
        });
    }

    /**
     * With check-in "não" the tap opens the multi-guest picker; any other value opens the single
     * responsible picker. Both are shown under the tag "book_tag".
     */
    private void loadGuests() {
        llAddGuests = findViewById(R.id.ll_add_guests);
        llAddGuests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mHotel.getCheckin_online().equals("não")) {
                    selectGuestsDialogFragment = new CustomFullScreenDialogFragment.Builder(BookActivity.this)
                            .setTitle(R.string.select_guests)
                            .setConfirmButton(R.string.confirm)
                            .setContent(SelectGuestsFragment.class, new Bundle())
                            .build();
                    selectGuestsDialogFragment.show(BookActivity.this.getSupportFragmentManager(), "book_tag");
                } else {
                    selectResponsibleDialogFragment = new CustomFullScreenDialogFragment.Builder(BookActivity.this)
                            .setTitle(R.string.select_responsible)
                            .setConfirmButton(R.string.confirm)
                            .setContent(SelectResponsibleFragment.class, new Bundle())
                            .build();
                    selectResponsibleDialogFragment.show(BookActivity.this.getSupportFragmentManager(), "book_tag");
                }
            }
        });
    }

    /**
     * On tap the rules are checked in order and the first failure shows a snackbar and stops:
     * terms, then in "vender" mode the exact guest count and the responsible guest, then the pet
     * choice. Only when all pass does it start the task matching the sale mode, with a new
     * WeakReference for each tap.
     */
    private void book() {
        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!swCheckTerm) {
                    Utility.showInfoSnackbar(findViewById(R.id.main), R.string.accept_term_message, true);
                    return;
                } else if(mHotel.getHosting().getOnline_sale().equals("vender")) {
                    if(!BookActivity.this.isAddedGuestsEqualsToGuests()) {
                        Utility.showInfoSnackbar(findViewById(R.id.main), R.string.fill_all_guests_message, true);
                        return;
                    } else if(responsibleGuest == null) {
                        Utility.showInfoSnackbar(findViewById(R.id.main), R.string.select_responsible_message, true);
                        return;
                    }
                }
                if((mHotel.getHosting().isPet_allowed() && selectedValue == null) || (needTermToBeRead && !termRead)) {
                    Utility.showInfoSnackbar(findViewById(R.id.main), R.string.assign_pet_or_not, true);
                    return;
                }
                if(mHotel.getHosting().getOnline_sale().equals("vender")) {
                    new BookActivity.PostBookAsyncTask(new WeakReference<>(BookActivity.this)).execute();
                } else {
                    new BookActivity.PostBookingRequestAsyncTask(new WeakReference<>(BookActivity.this)).execute();
                }
            }
        });
    }

    /**
     * The context must be a BookActivity, because it is cast for views, the fragment manager and
     * finishing. btnBook is looked up first so the retry button below can repeat the tap.
     */
    private static void errorAlertBooking(final ErrorResponse errorResponse, final Context context) {
        Button btnBook = ((BookActivity) context).findViewById(R.id.btn_book);
        if(errorResponse != null && errorResponse.getCategory() != null) {
            switch (errorResponse.getCategory()) {
                // A non-cancellable dialog whose only button clears the task and starts a new
                // availability search.
                case "indisponibilidade":
                    new AlertDialog.Builder(context)
                            .setMessage(errorResponse.getError())
                            .setCancelable(false)
                            .setNeutralButton(R.string.new_research, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    try {
                                        ((BookActivity)context).finishAffinity();
                                    } catch (Exception ex) {
                                        ((BookActivity)context).finish();
                                    }
                                    Intent intent = new Intent(context, HotelAvailabilitySearchActivity.class);
                                    context.startActivity(intent);
                                }
                            })
                            .show();
                    break;
                // Continue opens the pending-items screen unless the error text contains the
                // literal "Título com pendência de cadastro". Exit clears the task and returns to
                // MainActivity.
                case "pendência":
                    new AlertDialog.Builder(context)
                            .setMessage(errorResponse.getError())
                            .setPositiveButton(R.string.continue_action, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(!errorResponse.getError().contains("Título com pendência de cadastro")) {
                                        Utility.callShowPendencies(context);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.exit_action, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    try {
                                        ((BookActivity)context).finishAffinity();
                                    } catch (Exception ex) {
                                        ((BookActivity)context).finish();
                                    }
                                    Intent intent = new Intent(context, MainActivity.class);
                                    context.startActivity(intent);
                                }
                            })
                            .show();
                    break;
                // Reopens the same picker as loadGuests, chosen by the check-in value, so the
                // guest selection can be edited.
                case "hóspedes":
                    new AlertDialog.Builder(context)
                            .setMessage(errorResponse.getError())
                            .setNeutralButton(R.string.edit_guests, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    if(mHotel.getCheckin_online().equals("não")) {
                                        selectGuestsDialogFragment = new CustomFullScreenDialogFragment.Builder(context)
                                                .setTitle(R.string.select_guests)
                                                .setConfirmButton(R.string.confirm_button)
                                                .setContent(SelectGuestsFragment.class, new Bundle())
                                                .build();
                                        selectGuestsDialogFragment.show(((BookActivity)context).getSupportFragmentManager(), "book_tag");
                                    } else {
                                        selectResponsibleDialogFragment = new CustomFullScreenDialogFragment.Builder(context)
                                                .setTitle(R.string.select_guests)
                                                .setConfirmButton(R.string.confirm_button)
                                                .setContent(SelectResponsibleFragment.class, new Bundle())
                                                .build();
                                        selectResponsibleDialogFragment.show(((BookActivity)context).getSupportFragmentManager(), "book_tag");
                                    }
                                }
                            })
                            .show();
                    break;
                // An unknown category shows the generic message. Try again only closes the dialog,
                // and new research restarts the search.
                default:
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.error_while_booking)
                            .setPositiveButton(R.string.try_again, null)
                            .setNegativeButton(R.string.new_research, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    try {
                                        ((BookActivity)context).finishAffinity();
                                    } catch (Exception ex) {
                                        ((BookActivity)context).finish();
                                    }
                                    Intent intent = new Intent(context, HotelAvailabilitySearchActivity.class);
                                    context.startActivity(intent);
                                }
                            })
                            .show();
                    break;
            }
        } else {
            // Without a category, the server's message is shown when present, otherwise the
            // generic one.
            String errorMessage = errorResponse != null && errorResponse.getError() != null ? errorResponse.getError() : context.getResources().getString(R.string.error_while_booking);
            new AlertDialog.Builder(context)
                    .setMessage(errorMessage)
                    .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retrying simulates the book tap, so every check runs again before a
                            // new task starts.
                            btnBook.callOnClick();
                        }
                    })
                    .setNegativeButton(R.string.new_research, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            try {
                                ((BookActivity)context).finishAffinity();
                            } catch (Exception ex) {
                                ((BookActivity)context).finish();
                            }
                            Intent intent = new Intent(context, HotelAvailabilitySearchActivity.class);
                            context.startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    /**
     * Counts the guests flagged as selected in the current contract's list. It returns 0 when no
     * contract is chosen or its list is null.
     */
    public int getSizeOfGuestsAdded() {
        int size = 0;
        if(mSelectedContract != null && mSelectedContract.getAll_guests() != null) {
            for(Guest g : mSelectedContract.getAll_guests()) {
                if(g.isSelected()) {
                    size++;
                }
            }
        }
        return size;
    }

    /**
     * Appends the guest to the current contract's list and does nothing when there is no contract
     * or list. The new guest adds to the count only if its selected flag is set.
     */
    public void addOtherGuestList(Guest guest){
        if(mSelectedContract != null && mSelectedContract.getAll_guests() != null) {
            mSelectedContract.getAll_guests().add(guest);
        }
    }

    /**
     * The count must match exactly, not just reach the target: check-in "não" with 3 total guests
     * needs exactly 3 selected, and any other value needs exactly 1.
     */
    public boolean isAddedGuestsEqualsToGuests() {
        if(mHotel.getCheckin_online().equals("não")) {
            return getSizeOfGuestsAdded() == mHotel.getTotal_guests();
        } else {
            return getSizeOfGuestsAdded() == 1;
        }
    }

    /**
     * A guest without an id counts as no choice, so responsibleGuest becomes null, just as it does
     * for a null argument.
     */
    public void setResponsibleGuest(Guest guest) {
        if(guest != null && guest.getId() == null) {
            responsibleGuest = null;
        } else {
            responsibleGuest = guest;
        }
    }

    /**
     * Rewrites the count text with the same target used in fillFields. It colours the summary
     * green with a check icon on an exact match, otherwise grey with an alert icon, then
     * revalidates the button.
     */
    public void updateGuestsInfo() {
        // The target is the total guest count without online check-in, otherwise 1, as in
        // fillFields.
        tvGuestsSelectedInfo.setText(String.format(getResources().getString(R.string.current_guest_from_guest), getSizeOfGuestsAdded(), mHotel.getCheckin_online().equals("não") ? mHotel.getTotal_guests() : 1));
        // The alert branch below leaves the icon's visibility as it was.
        tvGuestsSelectedInfo.requestFocus();

        if(isAddedGuestsEqualsToGuests()) {
            tvGuestsSelectedInfo.setTextColor(getResources().getColor(R.color.success));
            tvGuestsDescription.setTextColor(getResources().getColor(R.color.success));
            ivAllGuestsSelectedIcon.setColorFilter(getResources().getColor(R.color.success));
            ivAllGuestsSelectedIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check, getTheme()));
            ivAllGuestsSelectedIcon.setContentDescription(getResources().getString(R.string.success_guests));
            ivAllGuestsSelectedIcon.setVisibility(View.VISIBLE);
        } else {
            tvGuestsSelectedInfo.setTextColor(getResources().getColor(R.color.monochromaticLight));
            tvGuestsDescription.setTextColor(getResources().getColor(R.color.monochromaticLight));
            ivAllGuestsSelectedIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_alert, getTheme()));
            ivAllGuestsSelectedIcon.setContentDescription(getResources().getString(R.string.alert_guests));
            ivAllGuestsSelectedIcon.setColorFilter(getResources().getColor(R.color.monochromaticLight));
        }

        validateAllFieldsFilled();
    }

    /**
     * Shows a fixed 1 of 1 in the success style without counting selected guests, then
     * revalidates. Whether booking is allowed still depends on responsibleGuest and the other
     * checks.
     */
    public void updateResponsibleInfo() {
        tvGuestsSelectedInfo.setText(String.format(getResources().getString(R.string.current_guest_from_guest), 1, 1));
        tvGuestsSelectedInfo.requestFocus();

        tvGuestsSelectedInfo.setTextColor(getResources().getColor(R.color.success));
        tvGuestsDescription.setTextColor(getResources().getColor(R.color.success));
        ivAllGuestsSelectedIcon.setColorFilter(getResources().getColor(R.color.success));
        ivAllGuestsSelectedIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check, getTheme()));
        ivAllGuestsSelectedIcon.setContentDescription(getResources().getString(R.string.success_guests));
        ivAllGuestsSelectedIcon.setVisibility(View.VISIBLE);

        validateAllFieldsFilled();
    }

    public Integer getTotalNumberOfGuests() {
        return mHotel.getTotal_guests();
    }

    public Guest getResponsibleGuest() {
        return responsibleGuest;
    }

    public Policie getPolicie() {
        return policie;
    }

    public ContractPolicie getContractSelected() {
        return mSelectedContract;
    }

    /**
     * The toolbar home button takes the same route as the back key, so the guest summary is
     * refreshed first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Refreshes the guest summary from the current selection before the default back handling
        // runs.
        updateGuestsInfo();
        super.onBackPressed();
    }

    /**
     * Only the PetActivity request code is handled. A result is applied only when it is RESULT_OK
     * and carries all three extras; otherwise the previous pet state stays.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999) {
            if (resultCode == RESULT_OK && data.hasExtra("selected_value") && data.hasExtra("term_read") && data.hasExtra("need_term_to_be_read")) {
                selectedValue = data.getStringExtra("selected_value");
                // The price block is hidden when there is no value or the value equals the
                // not_going_pet string resource.
                displayPetValue(!(selectedValue == null || selectedValue.equals(getResources().getString(R.string.not_going_pet))));

                termRead = data.getBooleanExtra("term_read", false);
                needTermToBeRead = data.getBooleanExtra("need_term_to_be_read", false);
                TextView tvPetAndConditionsStatus = findViewById(R.id.tv_pet_and_conditions_status);
                ImageView ivPet = findViewById(R.id.iv_pet);
                // Example: a choice with needTermToBeRead true and termRead false falls to
                // pending. The same choice with no term required shows the not_going_pet text in
                // the success colour.
                if(selectedValue != null && ((needTermToBeRead && termRead) || !needTermToBeRead)) {
                    tvPetAndConditionsStatus.setText(getResources().getString(needTermToBeRead ? R.string.read_and_accepted : R.string.not_going_pet));
                    tvPetAndConditionsStatus.setTextColor(getResources().getColor(R.color.success));
                    ivPet.setColorFilter(getResources().getColor(R.color.success));
                    ivPet.setImageDrawable(getResources().getDrawable(R.drawable.ic_check, getTheme()));
                } else {
                    tvPetAndConditionsStatus.setTextColor(getResources().getColor(R.color.monochromaticLight));
                    tvPetAndConditionsStatus.setText(getResources().getString(R.string.pendent));
                    ivPet.setColorFilter(getResources().getColor(R.color.monochromaticLight));
                    ivPet.setImageDrawable(getResources().getDrawable(R.drawable.ic_alert, getTheme()));
                }
                validateAllFieldsFilled();
            }
        }
    }

    /**
     * The three steps share state through the instance fields. onPreExecute builds the payload on
     * the UI thread from the static fields, doInBackground posts it, and onPostExecute or
     * onCancelled then finishes the work.
     */
    private static class PostBookAsyncTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<BookActivity> weakReference;

        private CustomProgressBar customProgressBar;

        private PostBookingPayload postBookingPayload;

        PostBookAsyncTask(final WeakReference<BookActivity> weakReference){
            this.weakReference = weakReference;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();

            // The guest count sent is the payment's biggest_pax_retaining_price when present,
            // otherwise the hotel's adult count. For example, 2 with a hotel count of 3 sends 2.
            Integer guests = policie != null && policie.getPayment() != null && policie.getPayment().getBiggest_pax_retaining_price() != null ? policie.getPayment().getBiggest_pax_retaining_price() : mHotel.getGuests();
            postBookingPayload = new PostBookingPayload();
            postBookingPayload.setGuests(guests);
            postBookingPayload.setHotel_id(mHotel.getId());
            postBookingPayload.setClass_id(mClass.getId());
            // This path runs only in "vender" mode, where book() has already required a
            // responsible guest and an exact guest count from the selected contract.
            postBookingPayload.setCustomer_id(mSelectedContract.getMember().getPerson().getId());
            postBookingPayload.setResponsible_id(responsibleGuest.getId());
            postBookingPayload.setAgreed_with_tos(swCheckTerm);
            postBookingPayload.setContract_id(mSelectedContract.getId());
            postBookingPayload.setContract_number(String.valueOf(mSelectedContract.getNumber()));
            postBookingPayload.setContract_serie(mSelectedContract.getSerie());
            postBookingPayload.setStart_date(mHotel.getStart_date());
            postBookingPayload.setEnd_date(mHotel.getEnd_date());
            postBookingPayload.setChild_guests_ages(mChildrenAges);
            postBookingPayload.setAdult_guests(mGuests);
            postBookingPayload.setChild_guests(mChildrenGuests);
            postBookingPayload.setPrice(policie.getPayment().getPrice());
            postBookingPayload.setPolicies(policie.getCancellation());
            postBookingPayload.setSearch_token(mHotel.getToken());
            postBookingPayload.setBoard_description(classHotel.getDescription());
            // Example: "2" gives a pet size of 2, while null or "Não vou levar" gives 0. Any other
            // value must be an integer string for parseInt.
            int petSize = selectedValue != null && !selectedValue.equals("Não vou levar") ? Integer.parseInt(selectedValue) : 0;
            postBookingPayload.setPet_size(petSize);

            // Only guests flagged as selected are sent, each mapped field by field, with the
            // foreign document going into the document field.
            List<GuestPayload> selectedGuestsPayload = new ArrayList<>();
            for(Guest g : mSelectedContract.getAll_guests()) {
                if(g.isSelected()) {
                    GuestPayload guestPayload = new GuestPayload();
                    guestPayload.setCpf(g.getCpf());
                    guestPayload.setDocument(g.getForeign());
                    guestPayload.setCountry(g.getCountry());
                    guestPayload.setBirthdate(g.getBirth_date());
                    guestPayload.setId(g.getId());
                    guestPayload.setName(g.getName());
                    selectedGuestsPayload.add(guestPayload);
                }
            }
            postBookingPayload.setAdded_guests(selectedGuestsPayload);

            // The hotel is sent as nested objects: hotel holds room, and room holds the room class
            // id and name.
            RoomClassPayload roomClassPayload = new RoomClassPayload();
            roomClassPayload.setId(mClass.getId());
            roomClassPayload.setName(mClass.getName());

            RoomPayload roomPayload = new RoomPayload();
            roomPayload.setRoom_class(roomClassPayload);


            HotelPayload hotelPayload = new HotelPayload();
            hotelPayload.setAddress(mHotel.getAddress());
            hotelPayload.setId(mHotel.getId());
            hotelPayload.setRoom(roomPayload);
            hotelPayload.setName(mHotel.getName());

            postBookingPayload.setHotel(hotelPayload);

            // Sends the first featured image URL only when the list exists and is not empty.
            if(mHotel.getImages() != null && mHotel.getImages().getFeatured()!= null && mHotel.getImages().getFeatured().size() > 0) {
                postBookingPayload.setCangooroo_featured_image(mHotel.getImages().getFeatured().get(0).getUrl());
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The contract display info from the hotel is passed along with the payload. A
                // successful response is kept in the static booking field for onPostExecute.
                booking = BookRequest.queryForEntries(weakReference.get(), mHotel.getContract().getContract_display_info(), postBookingPayload);
            } catch (Exception ex) {
                customProgressBar.hide();
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so a
                // failed request never navigates away.
                cancel(true);
                if (ex instanceof HTTPException) {
                    try {
                        // For an HTTPException the response body is parsed into an ErrorResponse.
                        // The dialog is posted to the UI thread and shown only while the activity
                        // still exists and is not finishing.
                        final ErrorResponse errorResponse = new ErrorResponse().buildFromJson(((HTTPException) ex).getData());
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(weakReference.get() != null && !weakReference.get().isFinishing()) {
                                    BookActivity.errorAlertBooking(errorResponse, weakReference.get());
                                }
                            }
                        });
                    } catch (Exception exx) {
                        // This fallback posts the generic error dialog to the UI thread.
                        final BookActivity activity = weakReference.get();
                        if(activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BookActivity.errorAlertBooking(null, activity);
                                }
                            });
                        }
                    }
                } else {
                    // Other exceptions go to ErrorHandler together with the root view of the
                    // layout.
                    ErrorHandler.throwError(weakReference.get(), ex, weakReference.get().findViewById(R.id.main));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // On success the booking is stored in the search values and the UTM preferences are
            // cleared. The static contract and responsible guest are reset, the progress bar is
            // hidden, ResumeActivity starts and the task stack is finished.
            if(booking != null) {
                if(SearchValuesHolder.getInstance().getSearchValues() != null) {
                    SearchValuesHolder.getInstance().getSearchValues().setBooking(booking);
                }

                SharedPreferencesUtil.setUtmInfos(weakReference.get(), null);
                SharedPreferencesUtil.setUtmDate(weakReference.get(), null);

                mSelectedContract = null;
                responsibleGuest = null;
                customProgressBar.hide();
                weakReference.get().startActivity(new Intent(weakReference.get(), ResumeActivity.class));
                try {
                    weakReference.get().finishAffinity();
                } catch (Exception ex) {
                    weakReference.get().finish();
                }
            }
        }

        /**
         * Runs in place of onPostExecute after the cancel in doInBackground, and hides the
         * progress bar.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            customProgressBar.hide();
        }
    }

    /**
     * Sends a booking request instead of a booking when online_sale is not "vender". It has no
     * guest or pet data and no per-category error dialog.
     */
    private static class PostBookingRequestAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<BookActivity> weakReference;
        private CustomProgressBar customProgressBar;
        private PostBookingRequestPayload postBookingRequestPayload;

        public PostBookingRequestAsyncTask(WeakReference<BookActivity> weakReference)
        {
            this.weakReference = weakReference;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();

            postBookingRequestPayload = new PostBookingRequestPayload();
            // The user field is the fixed literal "candeias.android". The customer comes from the
            // selected contract plus the portal user id read from Utility.
            postBookingRequestPayload.setUser("candeias.android");
            CustomerBookingRequest customer = new CustomerBookingRequest();
            customer.setContract_number(mSelectedContract.getNumber());
            customer.setContract_serie(mSelectedContract.getSerie());
            customer.setId(mSelectedContract.getMember().getPerson().getId());
            customer.setPortal_user_id(Utility.getUserID(weakReference.get()));
            postBookingRequestPayload.setCustomer(customer);

            BookingRequestBooking booking = new BookingRequestBooking();
            // The counts and dates come from the hotel response, not from the search values used
            // by PostBookAsyncTask.
            booking.setAdult_guests(mHotel.getGuests());
            booking.setChild_guests(mHotel.getChild_guests());
            booking.setEnd_date(mHotel.getEnd_date());
            booking.setStart_date(mHotel.getStart_date());
            booking.setPrice(policie.getPayment().getPrice());
            HotelBookingRequest hotel = new HotelBookingRequest();
            hotel.setId(mHotel.getId());
            booking.setHotel(hotel);
            RoomBookingRequest room = new RoomBookingRequest();
            RoomClassBookingRequest roomClass = new RoomClassBookingRequest();
            roomClass.setId(mClass.getId());
            room.setRoom_class(roomClass);
            booking.setRoom(room);

            postBookingRequestPayload.setBooking(booking);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The response is not read. The request counts as successful when no exception is
                // thrown.
                PostRequestBookingRequest.queryForEntries(weakReference.get(), postBookingRequestPayload);
            } catch (Exception ex) {
                customProgressBar.hide();
                cancel(true);
                // Every failure, HTTP or not, goes to ErrorHandler. The cancel above keeps
                // onPostExecute from running, and this task has no onCancelled override.
                ErrorHandler.throwError(weakReference.get(), ex, weakReference.get().findViewById(R.id.main));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Reached only when the request did not throw. It hides the progress bar, opens
            // BookingRequestActivity and finishes the task stack, falling back to finishing only
            // this activity.
            customProgressBar.hide();
            weakReference.get().startActivity(new Intent(weakReference.get(), BookingRequestActivity.class));
            try {
                weakReference.get().finishAffinity();
            } catch (Exception ex) {
                weakReference.get().finish();
            }
        }
    }
}
