/*
 * Builds one swipeable hotel card for each entry of the hotel list shown in a ViewPager. Each
 * instantiateItem call inflates the item layout and fills in the name, location, contract badge,
 * rating, price and featured image. It also fills a period, guests and nights block whose bolding
 * and colours come from comparing the hotel with the current search held by the SearchValuesHolder
 * singleton. Tapping a card starts a HotelAvailabilitySearchAsyncTask with that search plus the
 * hotel's token and id. The inflated view is itself the page key, so destroyItem removes it and
 * isViewFromObject compares by identity.
 */
package com.valvobex.candeiasandroid.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Hotel;
import com.valvobex.candeiasandroid.models.Image;
import com.valvobex.candeiasandroid.models.SearchValues;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.tasks.HotelAvailabilitySearchAsyncTask;
import com.valvobex.candeiasandroid.util.Constants;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ImageUtil;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.util.List;

public class HotelsMapViewPagerAdapter extends PagerAdapter {

    // region Instance Variables
    private Context context;
    private final LayoutInflater mLayoutInflater;
    private List<Hotel> hotels;
    // region ui members
    private TextView tvHotelName, tvCityName, tvRatingHotel,
            tvRatingHotelText, tvRatingHotelConstant, tvPeriod, tvDailyPricePerGuest,tvContract;
    /**
     * These view fields are reassigned on every instantiateItem call, so they point at the views
     * of the page built most recently, not at any particular position.
     */
    private ImageView ivHotel;
    private LinearLayout llDailyPricePerGuest,llContract;
    private Button btnContract;
    // endregion
    // endregion

    // region Constructors
    public HotelsMapViewPagerAdapter(Context context, List<Hotel> hotels) {
        // The context must be an Activity, because the card click handler casts it to one before
        // starting the availability task.
        this.context = context;
        // The inflater is fetched once from the context and reused for every page.
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.hotels = hotels;
    }
    // endregion

    // region instantiateItem
    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false so the returned view is the item itself; it is added to the
        // container once at the end and also returned as the page key.
        View itemView = mLayoutInflater.inflate(R.layout.item_hotel, container, false);

        //region initialize UI
        ivHotel = itemView.findViewById(R.id.iv_hotel);
        tvHotelName = itemView.findViewById(R.id.tv_hotel_name);
        // Long hotel names are cut to a single line with an ellipsis at the end, and the location
        // line below is treated the same way.
        tvHotelName.setEllipsize(TextUtils.TruncateAt.END);
        tvHotelName.setMaxLines(1);
        tvCityName = itemView.findViewById(R.id.tv_city_name);
        tvRatingHotel = itemView.findViewById(R.id.tv_rating_hotel);
        tvRatingHotelText = itemView.findViewById(R.id.tv_rating_hotel_text);
        tvRatingHotelConstant = itemView.findViewById(R.id.tv_rating_hotel_constant);
        tvPeriod = itemView.findViewById(R.id.tv_period);
        tvDailyPricePerGuest = itemView.findViewById(R.id.tv_daily_price_per_guest);
        llDailyPricePerGuest = itemView.findViewById(R.id.ll_daily_price_per_guest);
        llContract = itemView.findViewById(R.id.ll_contract);
        btnContract = itemView.findViewById(R.id.btn_ic_contract);
        tvContract = itemView.findViewById(R.id.tv_contract);
        //endregion

        //region initialize hotel
        Hotel hotel = hotels.get(position);
        //endregion

        //region load data into UI components
        tvHotelName.setText(StringUtils.capitalize(hotel.getName()));

        tvCityName.setText(hotel.getLocationInfo());
        tvCityName.setEllipsize(TextUtils.TruncateAt.END);
        tvCityName.setMaxLines(1);

        // The rating description is substituted into the text_exclamation format string.
        tvRatingHotelText.setText(String
                .format(context.getResources().getString(R.string.text_exclamation), hotel
                        .getRating_description()));

        // getContract() must be non-null here and in the check below, or binding the page throws.
        tvContract.setText(hotel.getContract().getContract_display_info());

        // Only an exact match of the display info with this literal picks the accent tint and its
        // icon; any other text, including a difference in case, gets the primary tint and the
        // other icon.
        if(hotel.getContract().getContract_display_info().equals("Unidade Pr\u00f3pria")){
            llContract.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.accent)));
            btnContract.setBackgroundResource(R.drawable.ic_unidade_candeias);
        }else{
            llContract.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.primary)));
            btnContract.setBackgroundResource(R.drawable.ic_unidade_parceira);
        }

        // The score is shown only when it is present and non-zero; for example 4.5 becomes "4,5"
        // with a comma separator, next to the bar_text built from the maximum rating constant.
        if (hotel.getRating() != null && hotel.getRating() != 0.0) {
            tvRatingHotelConstant.setText(String
                    .format(context.getResources().getString(R.string.bar_text),
                            String.valueOf(Constants.GET_MAX_RATING)));

            String rating = hotel.getRating().toString().replace(".", ",");
            tvRatingHotel.setText(rating);
        } else {
            // With no usable rating both the score and the "out of" text are left empty, so no
            // zero or bare maximum is shown.
            tvRatingHotel.setText(null);
            tvRatingHotelConstant.setText(null);
        }

        // INVISIBLE rather than GONE keeps the price row's space, so cards with and without a
        // price keep the same layout.
        if (hotel.getLowest_daily_price() == null) {
            llDailyPricePerGuest.setVisibility(View.INVISIBLE);
        } else {
            llDailyPricePerGuest.setVisibility(View.VISIBLE);
            tvDailyPricePerGuest.setText(StringUtils.doubleToStringDecimalFormat(hotel
                    .getLowest_daily_price_per_guest()));
        }

        // Only the first featured image is used; with no images or an empty featured list the URL
        // stays null when handed to ImageUtil.
        String featuredImageUrl = null;
        if (hotel.getImages() != null && hotel.getImages().getFeatured() != null && hotel.getImages().getFeatured().size() > 0 ) {
            featuredImageUrl = ((Image) hotel.getImages().getFeatured().get(0)).getUrl();
        }
        ImageUtil.displayImage(ivHotel, featuredImageUrl);

        Integer biggestPaxRetainingPrice;
        // The guest count shown is the largest party size that keeps the price when the hotel
        // supplies one, otherwise the hotel's own guest count.
        if (hotel.getBiggest_pax_retaining_price() != null) {
            biggestPaxRetainingPrice = hotel.getBiggest_pax_retaining_price();
        } else {
            biggestPaxRetainingPrice = hotel.getGuests();
        }

        // Start and end date strings are parsed and reformatted, then joined through the
        // start_date_end_date_hyphen format string.
        String periodFormatted = String.format(
                context.getResources().getString(R.string.start_date_end_date_hyphen),
                (DateUtils.formatDateToCompleteNewPatternDate(
                        DateUtils.stringDateToDate(hotel.getStart_date()))),
                (DateUtils.formatDateToCompleteNewPatternDate(
                        DateUtils.stringDateToDate(hotel.getEnd_date()))));

        // The plural form is chosen from the raw count, while the number text itself goes through
        // formatDisplayNumber.
        String guestNumber = context.getResources().getQuantityString(R.plurals.guests_number_messages_downcase, biggestPaxRetainingPrice, StringUtils.formatDisplayNumber(biggestPaxRetainingPrice));

        String nightsNumber = context.getResources().getQuantityString(R.plurals.night_plurals, hotel.getNumber_of_nights(), StringUtils.formatDisplayNumber(hotel.getNumber_of_nights()));

        // When the searched guest count is known and differs from the count shown, the guest text
        // is bolded; for example, a search for 2 against a price kept for 4 shows the 4-guest text
        // in bold.
        Integer queryGuests = SearchValuesHolder.getInstance().getSearchValues().getGuests();

        // The HTML has three lines: the period; then guests, a pipe and nights; then an optional
        // struck-through original price in parentheses followed by the bold lowest price.
        Utility.displayHTMLTextView(tvPeriod, periodFormatted.concat("<br/>")
                .concat((queryGuests != null && !queryGuests.equals(biggestPaxRetainingPrice)) ? "<b>" : "")
                .concat(guestNumber)
                .concat((queryGuests != null && !queryGuests.equals(biggestPaxRetainingPrice)) ? "</b>" : "")
                .concat(context.getResources().getString(R.string.white_space))
                .concat(context.getResources().getString(R.string.pipe))
                .concat(context.getResources().getString(R.string.white_space))
                .concat(nightsNumber)
                .concat("<br/>".concat(context.getResources().getString(R.string.white_space)))
                .concat((hotel.getOriginal_lowest_price() != null)
                        ? "(<strike>" + StringUtils.doubleToStringDecimalFormat(hotel.getOriginal_lowest_price()) + "</strike>)"
                        : "")
                .concat(context.getResources().getString(R.string.white_space))
                .concat("<b>" + StringUtils.doubleToStringDecimalFormat(hotel.getLowest_price()) + "</b>"));

        // A switch on a String throws NullPointerException for null, so the vacancy type must be
        // set for every hotel.
        switch (hotel.getVacancy_type()) {

            case "next available":
                tvPeriod.setBackgroundTintList(
                        ColorStateList.valueOf(context.getResources().getColor(R.color.secondary)));
                tvPeriod.setTextColor(context.getResources().getColor(R.color.monochromaticLightest));
                break;
            case "available":
                // The search values are read again here because the "available" colours depend on
                // whether the hotel's dates equal the searched dates in yyyy-MM-dd form.
                SearchValues searchValues = SearchValuesHolder.getInstance().getSearchValues();
                if(DateUtils.formatDate(searchValues.getStartDate(), "yyyy-MM-dd")
                        .equals(hotel.getStart_date())
                        && DateUtils.formatDate(searchValues.getEndDate(), "yyyy-MM-dd")
                        .equals(hotel.getEnd_date())) {
                    // Dates exactly matching the search get the light background with primary
                    // text.
                    tvPeriod.setBackgroundTintList(
                            ColorStateList.valueOf(context.getResources()
                                    .getColor(R.color.monochromaticLighten)));
                    tvPeriod.setTextColor(context.getResources().getColor(R.color.primary));
                } else {
                    // Available but on other dates than searched gets the accentLight background
                    // with inactive text.
                    tvPeriod.setBackgroundTintList(
                            ColorStateList.valueOf(context.getResources().getColor(R.color.accentLight)));
                    tvPeriod.setTextColor(context.getResources().getColor(R.color.inactive));
                }
                break;
            // Any other vacancy type gets the inactive background with the lightest text.
            default:
                tvPeriod.setBackgroundTintList(
                        ColorStateList.valueOf(context.getResources().getColor(R.color.inactive)));
                tvPeriod.setTextColor(context.getResources().getColor(R.color.monochromaticLightest));
                break;
        }
        //endregion

        //region onClick
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Search values are read when the card is tapped, not when it was bound, so the
                // task uses the search as it stands at click time.
                SearchValues searchValues = SearchValuesHolder.getInstance().getSearchValues();

                // The Activity is wrapped in a WeakReference so the running task does not keep it
                // strongly reachable; the hotel's token and id pin the search to this hotel.
                new HotelAvailabilitySearchAsyncTask(new WeakReference<>((Activity) context),
                        null,
                        searchValues.getStartDate(), searchValues.getEndDate(),
                        searchValues.getDestination(), searchValues.getGuests(),
                        searchValues.getChildGuests(), true, searchValues.getChildrenAges(),
                        searchValues.getAutocompleteEntry(), true,
                        Integer.valueOf(4), Integer.valueOf(3),
                        hotel.getToken(), hotel.getId(), true, true,
                        null).execute();
            }
        });
        //endregion

        container.addView(itemView);

        // This same view object is what isViewFromObject later compares against and what
        // destroyItem receives.
        return itemView;
    }
    // endregion

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that instantiateItem added for this position.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than a NullPointerException.
        return hotels != null ? hotels.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
