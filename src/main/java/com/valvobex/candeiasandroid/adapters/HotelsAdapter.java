/*
 * Shows a list of Hotel items as RecyclerView cards of four kinds, chosen by each item's type.
 * getItemViewType turns that type into a view type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills in data only for hotel cards; the other three layouts are
 * static. The list and the context are shared with the inner holders. Their click handlers read
 * the tapped row from the list, take the current search from the SearchValuesHolder singleton, and
 * start a HotelAvailabilitySearchAsyncTask. An unavailable hotel shows an alert first.
 */
package com.valvobex.candeiasandroid.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Hotel;
import com.valvobex.candeiasandroid.models.HotelSearchResponse;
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
import java.util.Objects;

public class HotelsAdapter extends RecyclerView.Adapter{

    /**
     * Backing rows, read by binding, by the row count and by the click handlers in the inner
     * holders through the holder's adapter position. It may be null, which yields zero rows.
     */
    private List<Hotel> mList;
    /**
     * Used for resources, for the alert dialog, and as the Activity handed to the search task.
     * Clicks cast it to Activity, so it must be one when a card is tapped.
     */
    private final Context mContext;
    private final int totalSize;

    public HotelsAdapter(List<Hotel> mList,  Context context) {
        this.mList = mList;
        this.mContext = context;
        // Snapshot of the size at construction; later changes to the list do not update it.
        this.totalSize = (mList == null) ? 0 : mList.size();
    }

    /**
     * Returns null for a view type outside the four handled ones, including the -1 from
     * getItemViewType, and also when inflating or building the holder throws.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder;
        // Each case wraps inflation in its own try, so a failing layout yields a null holder for
        // that type instead of an exception.
        switch (i) {
            case HotelSearchResponse.HOTEL_CARD_VIEW_TYPE:
                try {
                    View hotelView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hotel, viewGroup, false);
                    viewHolder = new HotelDisplayViewHolder(hotelView);
                } catch (Exception e) {
                    viewHolder = null;
                }
                break;
            case HotelSearchResponse.SUGGESTION_NEXT_PERIOD_CARD_VIEW_TYPE:
                try {
                    View nextPeriodSuggestion = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_suggestion_next_period, viewGroup, false);
                    viewHolder = new SuggestionNextPeriodViewHolder(nextPeriodSuggestion);
                } catch (Exception e) {
                    viewHolder = null;
                }
                break;
            case HotelSearchResponse.NOT_AVAILABLE_HOTELS_CARD_VIEW_TYPE:
                try {
                    View noAvailableHotels = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_not_available_hotel, viewGroup, false);
                    viewHolder = new NotAvailableHotelsViewHolder(noAvailableHotels);
                } catch (Exception e) {
                    viewHolder = null;
                }
                break;
            case HotelSearchResponse.PARTNER_HOTELS_CARD_VIEW_TYPE:
                try {
                    View partnerHotelsView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_partner_hotel, viewGroup, false);
                    viewHolder = new PartnerHotelsViewHolder(partnerHotelsView);
                } catch (Exception e) {
                    viewHolder = null;
                }
                break;
            default:
                viewHolder = null;
                break;
        }
        return viewHolder;
    }

    /**
     * Maps the item's type to the same constant when it is one of the four card types; any other
     * value gives -1, which onCreateViewHolder answers with null.
     */
    @Override
    public int getItemViewType(int position) {
        switch (mList.get(position).getType()) {
            case HotelSearchResponse.HOTEL_CARD_VIEW_TYPE:
                return HotelSearchResponse.HOTEL_CARD_VIEW_TYPE;
            case HotelSearchResponse.SUGGESTION_NEXT_PERIOD_CARD_VIEW_TYPE:
                return HotelSearchResponse.SUGGESTION_NEXT_PERIOD_CARD_VIEW_TYPE;
            case HotelSearchResponse.NOT_AVAILABLE_HOTELS_CARD_VIEW_TYPE:
                return HotelSearchResponse.NOT_AVAILABLE_HOTELS_CARD_VIEW_TYPE;
            case HotelSearchResponse.PARTNER_HOTELS_CARD_VIEW_TYPE:
                return HotelSearchResponse.PARTNER_HOTELS_CARD_VIEW_TYPE;
            default:
                return -1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Reads the holder's current adapter position instead of the position argument. Both index
        // this adapter's list, so that list must still hold this row when the bind runs.
        Hotel hotel = mList.get(holder.getAdapterPosition());

        // Only hotel-card rows are filled; suggestion, not-available and partner rows keep their
        // inflated layouts as they are.
        if (hotel != null) {
            if (hotel.getType() == HotelSearchResponse.HOTEL_CARD_VIEW_TYPE) {
                HotelDisplayViewHolder hotelDisplayViewHolder = (HotelDisplayViewHolder) holder;
                hotelDisplayViewHolder.tvHotelName.setText(StringUtils.capitalize(hotel.getName()));
                hotelDisplayViewHolder.tvCityName.setText(hotel.getLocationInfo());

                // The rating description is placed into the text_exclamation format string.
                hotelDisplayViewHolder.tvRatingHotelText.setText(String.format(mContext.getResources().getString(R.string.text_exclamation), hotel.getRating_description()));
                hotelDisplayViewHolder.tvContract.setText(hotel.getContract().getContract_display_info());

                // Exact, case-sensitive match on the display text: this value gets the accent tint
                // and the own-unit icon; any other contract text gets the primary tint and the
                // partner icon.
                if (hotel.getContract().getContract_display_info().equals("Unidade Própria")) {
                    hotelDisplayViewHolder.llContract.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.accent)));
                    hotelDisplayViewHolder.btnContract.setBackgroundResource(R.drawable.ic_unidade_candeias);
                } else {
                    hotelDisplayViewHolder.llContract.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.primary)));
                    hotelDisplayViewHolder.btnContract.setBackgroundResource(R.drawable.ic_unidade_parceira);
                }

                hotelDisplayViewHolder.tvHotelName.setText(StringUtils.capitalize(hotel.getName()));

                // A null or zero rating clears both rating texts. Holders are recycled, so without
                // this a card could keep an earlier hotel's rating.
                if (hotel.getRating() != null && hotel.getRating() != 0) {
                    hotelDisplayViewHolder.tvRatingHotelConstant.setText(String.format(mContext.getResources().getString(R.string.bar_text), String.valueOf(Constants.GET_MAX_RATING)));
                    // Decimal point becomes a comma for display, e.g. a rating of 8.5 shows as
                    // "8,5" beside the max-rating label.
                    String rating = hotel.getRating().toString().replace(".", ",");
                    hotelDisplayViewHolder.tvRatingHotel.setText(rating);
                } else {
                    hotelDisplayViewHolder.tvRatingHotel.setText(null);
                    hotelDisplayViewHolder.tvRatingHotelConstant.setText(null);
                }

                // INVISIBLE keeps the price block's space in the card, so the layout does not
                // shift between rows with and without a price. The test is on the lowest daily
                // price, while the text shown is the per-guest value.
                if (hotel.getLowest_daily_price() == null) {
                    hotelDisplayViewHolder.llDailyPricePerGuest.setVisibility(View.INVISIBLE);
                } else {
                    hotelDisplayViewHolder.llDailyPricePerGuest.setVisibility(View.VISIBLE);
                    hotelDisplayViewHolder.tvDailyPricePerGuest.setText(StringUtils.doubleToStringDecimalFormat(
                            hotel.getLowest_daily_price_per_guest()));
                }

                // Uses the first featured image when there is one; otherwise null is passed to
                // ImageUtil.displayImage.
                String imageUrl = null;
                if (hotel.getImages() != null && hotel.getImages().getFeatured() != null && hotel.getImages().getFeatured().size() > 0) {
                    imageUrl = hotel.getImages().getFeatured().get(0).getUrl();
                }

                ImageUtil.displayImage(hotelDisplayViewHolder.ivHotel, imageUrl);

                // The last row gets enlarged margins (8, 24, 8, 76 px, as setMargins takes
                // pixels), giving extra space below the final card. Any other row gets the margins
                // copied in the holder's constructor. Holders are recycled, so without that reset
                // a card that was once last would keep the large bottom margin.
                if (mList.size() == position + 1) {
                    CardView cardView = hotelDisplayViewHolder.card;
                    ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams()).setMargins(8, 24, 8, 76);
                    cardView.requestLayout();
                } else {
                    ViewGroup.MarginLayoutParams defaults = hotelDisplayViewHolder.cardMargins;
                    ((ViewGroup.MarginLayoutParams) hotelDisplayViewHolder.card.getLayoutParams()).setMargins(defaults.leftMargin, defaults.topMargin, defaults.rightMargin, defaults.bottomMargin);
                    hotelDisplayViewHolder.card.requestLayout();
                }

                // The period/price text is built only when the vacancy type is neither
                // "unavailable" nor "queue"; for those two the switch below sets a fixed text
                // instead.
                if (!hotel.getVacancy_type().equals("unavailable") && !hotel.getVacancy_type().equals("queue")) {

                    // Guest count shown is the largest party that keeps the listed price, falling
                    // back to the hotel's guest count when the item gives none.
                    Integer biggest_pax_retaining_price;
                    if (hotel.getBiggest_pax_retaining_price() != null) {
                        biggest_pax_retaining_price = hotel.getBiggest_pax_retaining_price();
                    } else {
                        biggest_pax_retaining_price = hotel.getGuests();
                    }
                    // Both stored date strings are parsed and reformatted, then joined by the
                    // start_date_end_date_hyphen template.
                    String checkinCheckoutFormatted = String.format(mContext.getResources().getString(R.string.start_date_end_date_hyphen),
                            DateUtils.formatDateToCompleteNewPatternDate(DateUtils.stringDateToDate(hotel.getStart_date())),
                            DateUtils.formatDateToCompleteNewPatternDate(DateUtils.stringDateToDate(hotel.getEnd_date())));

                    // getQuantityString picks the plural form from the count, e.g. 1 gives the
                    // singular guest message and 3 the plural, each with the formatted number.
                    String guestCountFormatted = mContext.getResources().getQuantityString(R.plurals.guests_number_messages_downcase, biggest_pax_retaining_price, StringUtils.formatDisplayNumber(biggest_pax_retaining_price));

                    String NightsCountFormatted = mContext.getResources().getQuantityString(R.plurals.night_plurals, hotel.getNumber_of_nights(), StringUtils.formatDisplayNumber(hotel.getNumber_of_nights()));

                    // The current search from the singleton supplies the guest count the user
                    // asked for, compared below with the shown count.
                    SearchValues searchValues = SearchValuesHolder.getInstance().getSearchValues();
                    Integer selectedGuestCount = searchValues.getGuests();
                    String originalPrice = "";
                    String newLine = "<br/>";

                    // The original price appears struck through in parentheses only when the item
                    // carries one; otherwise that slot stays empty.
                    if (hotel.getOriginal_lowest_price() != null){
                        originalPrice = "(<strike>" + StringUtils.doubleToStringDecimalFormat(hotel.getOriginal_lowest_price()) + "</strike>)";
                    }

                    // Builds HTML of the form "dates<br/>[<b>]N guests[</b>] | M nights<br/>
                    // (<strike>old</strike>) <b>lowest</b>". The guest part is bold only when a
                    // guest count was searched and it differs from the shown count, e.g. a search
                    // for 4 against a price kept for 2.
                    String text = checkinCheckoutFormatted
                            .concat(newLine)
                            .concat((selectedGuestCount != null && !selectedGuestCount.equals(biggest_pax_retaining_price)) ? "<b>" : "")
                            .concat(guestCountFormatted)
                            .concat((selectedGuestCount != null && !selectedGuestCount.equals(biggest_pax_retaining_price)) ? "</b>" : "")
                            .concat(mContext.getResources().getString(R.string.white_space)
                                    .concat(mContext.getResources().getString(R.string.pipe))
                                    .concat(mContext.getResources().getString(R.string.white_space))
                                    .concat(NightsCountFormatted)
                                    .concat(newLine.concat(mContext.getResources().getString(R.string.white_space))
                                            .concat(originalPrice)
                                            .concat(mContext.getResources().getString(R.string.white_space))
                                            .concat("<b>" + StringUtils.doubleToStringDecimalFormat(hotel.getLowest_price()) + "</b>")));
                    // Renders the markup so the <b>, <strike> and <br/> tags take effect.
                    Utility.displayHTMLTextView(hotelDisplayViewHolder.tvPeriod, text);

                }


                // Sets the period label's tint and text color by vacancy type. "unavailable" and
                // "queue" also replace the text with the search-next-period message; "next
                // available", "available" and other values keep the text built above.
                switch (hotel.getVacancy_type()) {
                    case "unavailable":
                        hotelDisplayViewHolder.tvPeriod.setText(R.string.search_next_period);
                        hotelDisplayViewHolder.tvPeriod.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.primaryLight)));
                        hotelDisplayViewHolder.tvPeriod.setTextColor(mContext.getResources().getColor(R.color.monochromaticLightest));
                        break;
                    case "next available":
                        hotelDisplayViewHolder.tvPeriod.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.secondary)));
                        hotelDisplayViewHolder.tvPeriod.setTextColor(mContext.getResources().getColor(R.color.monochromaticLightest));
                        break;
                    case "available":
                        SearchValues searchValues = SearchValuesHolder.getInstance().getSearchValues();
                        // Compares the searched start and end dates, formatted as yyyy-MM-dd, with
                        // the hotel's stored date strings. A mismatch gets the accent-light tint
                        // and inactive text; matching dates get the light neutral tint and primary
                        // text.
                        if (searchValues != null && !DateUtils.formatDate(searchValues.getStartDate(), "yyyy-MM-dd").equals(hotel.getStart_date())
                                || !DateUtils.formatDate(searchValues.getEndDate(), "yyyy-MM-dd").equals(hotel.getEnd_date())) {
                            hotelDisplayViewHolder.tvPeriod.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.accentLight)));
                            hotelDisplayViewHolder.tvPeriod.setTextColor(mContext.getResources().getColor(R.color.inactive));
                        } else {
                            hotelDisplayViewHolder.tvPeriod.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.monochromaticLighten)));
                            hotelDisplayViewHolder.tvPeriod.setTextColor(mContext.getResources().getColor(R.color.primary));
                        }
                        break;
                    case "queue":
                        hotelDisplayViewHolder.tvPeriod.setText(R.string.search_next_period);
                        hotelDisplayViewHolder.tvPeriod.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.primaryLight)));
                        hotelDisplayViewHolder.tvPeriod.setTextColor(mContext.getResources().getColor(R.color.monochromaticLightest));
                        break;
                    default:
                        hotelDisplayViewHolder.tvPeriod.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.inactive)));
                        hotelDisplayViewHolder.tvPeriod.setTextColor(mContext.getResources().getColor(R.color.monochromaticLightest));
                        break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView asks for no holders to bind.
        return (mList==null) ? 0 : mList.size();
    }

    /**
     * Looks up each child view once at construction so binding only sets values; the whole item
     * view is the click target.
     */
    class HotelDisplayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView ivHotel;
        final TextView tvHotelName;
        final TextView tvCityName;
        final TextView tvRatingHotel;
        final TextView tvRatingHotelText;
        final TextView tvRatingHotelConstant;
        final TextView tvPeriod;
        final TextView tvDailyPricePerGuest;
        final LinearLayout llDailyPricePerGuest;
        final LinearLayout llContract;
        final Button btnContract;
        final TextView tvContract;
        private CardView card;
        private ViewGroup.MarginLayoutParams cardMargins;

        HotelDisplayViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ivHotel = itemView.findViewById(R.id.iv_hotel);
            tvHotelName = itemView.findViewById(R.id.tv_hotel_name);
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
            card = itemView.findViewById(R.id.card_view_hotel);
            // Copies the card's layout params when the holder is built, so its original margins
            // survive the setMargins calls in onBindViewHolder and can be restored on rebind.
            cardMargins = new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) card.getLayoutParams());
        }

        @Override
        public void onClick(View view) {
            // The holder has no position while its row is being removed or before layout settles;
            // ignoring the tap avoids indexing the list with NO_POSITION.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            final Hotel hotel = mList.get(getAdapterPosition());

            // Objects.equals accepts a null vacancy type. An unavailable hotel first shows a
            // dialog; its OK button still runs the same search, so the dialog only delays it.
            if (Objects.equals(hotel.getVacancy_type(), "unavailable")) {
                new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.ic_attention_accent)
                        .setTitle(Html.fromHtml("<b>"+mContext.getResources().getString(R.string.attention_no_availability)+"</b>"))
                        .setMessage(Html.fromHtml(mContext.getResources().getString(R.string.no_availability_message)))
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                executeHotelAvailabilitySearch(hotel);
                            }
                        })
                        .show();

            } else {
                executeHotelAvailabilitySearch(hotel);
            }
        }

        /**
         * Passes the current search's dates, destination, guest counts, children's ages and
         * autocomplete entry, plus this hotel's token and id, to the task. The Activity is wrapped
         * in a WeakReference so the task does not keep it alive.
         */
        private void executeHotelAvailabilitySearch(Hotel hotel) {
            SearchValues searchValues = SearchValuesHolder.getInstance().getSearchValues();

            new HotelAvailabilitySearchAsyncTask(new WeakReference<Activity>((Activity) mContext),
                    null,
                    searchValues.getStartDate(),
                    searchValues.getEndDate(),
                    searchValues.getDestination(),
                    searchValues.getGuests(),
                    searchValues.getChildGuests(),
                    true,
                    searchValues.getChildrenAges(),
                    searchValues.getAutocompleteEntry(),
                    true,
                    4,
                    3,
                    hotel.getToken(),
                    hotel.getId(),
                    false,
                    true,
                    null).execute();
        }
    }

    /**
     * No fields or binding; the row shows only its inflated layout.
     */
    static class NotAvailableHotelsViewHolder extends RecyclerView.ViewHolder {

        NotAvailableHotelsViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds only the inflated suggestion layout; nothing is bound to it.
     */
    static class SuggestionNextPeriodViewHolder extends RecyclerView.ViewHolder {

        SuggestionNextPeriodViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Tapping this card runs the same availability search from the current search values, but with
     * no hotel token or id and one more trailing true argument than the hotel-card search passes.
     */
    class PartnerHotelsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        PartnerHotelsViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the search values at click time, so the task gets whatever search is current
            // when the card is tapped, not when it was bound.
            SearchValues searchValues = SearchValuesHolder.getInstance().getSearchValues();
            new HotelAvailabilitySearchAsyncTask(new WeakReference<Activity>((Activity) mContext),
                    null,
                    searchValues.getStartDate(),
                    searchValues.getEndDate(),
                    searchValues.getDestination(),
                    searchValues.getGuests(),
                    searchValues.getChildGuests(),
                    true,
                    searchValues.getChildrenAges(),
                    searchValues.getAutocompleteEntry(),
                    true,
                    4,
                    3,
                    null,
                    null,
                    false,
                    true,
                    null,
                    true).execute();
        }
    }

}
