/*
 * Shows a list of bookings as item_booking rows in a RecyclerView and reacts to taps on them.
 * onBindViewHolder reads the booking at the bound position from mBookings and fills the row: hotel
 * and city, payment text, date range, optional room class, id, price, a colour-coded status badge,
 * and either an adult/child split or one guest count. The inner MyViewHolder reads the same list
 * again when tapped. Depending on the booking's action string, it starts one of two async tasks,
 * opens NfseActivity or shows a snackbar. setData only replaces the list reference, so the owner
 * must call a notify method for rows to redraw.
 */
package com.valvobex.candeiasandroid.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.NfseActivity;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.tasks.GetBookingVoucherAsyncTask;
import com.valvobex.candeiasandroid.tasks.RedirectToBookingResumeAsyncTask;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.util.List;

public class MyBookingsAdapter extends RecyclerView.Adapter<MyBookingsAdapter.MyViewHolder> {

    private final LayoutInflater mlayoutInflater;
    /**
     * Not final because setData replaces it. It may be null, in which case getItemCount reports
     * zero rows.
     */
    private List<Booking> mBookings;
    /**
     * Used for resources and inflation, and cast to Activity when a row is tapped, so the adapter
     * must be built with an Activity for clicks to work.
     */
    private final Context mContext;

    public MyBookingsAdapter(Context context, List<Booking> bookings){
        mBookings = bookings;
        mContext = context;
        // The inflater is taken once from the context and reused for every row created in
        // onCreateViewHolder.
        mlayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public MyBookingsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent gives the row its layout params, while attachToRoot false leaves the
        // attaching to the RecyclerView.
        View view = mlayoutInflater.inflate(R.layout.item_booking, parent, false);
        return new MyBookingsAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyBookingsAdapter.MyViewHolder holder, int position) {
        holder.tvHotelName.setText(mBookings.get(position).getHotel().getName());
        holder.tvCityName.setText(mBookings.get(position).getHotel().getAddress().getCity());

        // This view shows the booking's payment_information string unchanged; no date formatting
        // happens here.
        holder.tvSolicitationDate.setText(mBookings.get(position).getPayment_information());
        // Both dates are parsed from strings with stringDateToDate. The start is then formatted
        // without the year and the end with it, and the two are placed into the
        // start_date_end_date_hyphen template.
        String startDateEndDate = String.format(mContext.getResources().getString(R.string.start_date_end_date_hyphen),
                        DateUtils.formatDateToCompleteNewPatternDate(DateUtils.stringDateToDate(mBookings.get(position).getStart_date())),
                        DateUtils.formatDateToCompleteNewPatternDateWithYear(DateUtils.stringDateToDate(mBookings.get(position).getEnd_date()))
                        );
        holder.tvStartDateEndDate.setText(startDateEndDate);

        // The class and category are optional. The views are cleared first, so a recycled holder
        // does not keep the text from the booking it showed before.
        holder.tvClass.setText("");
        holder.tvClassCategory.setText("");
        if(mBookings.get(position).getHotel() != null && mBookings.get(position).getHotel().getRoom() != null && mBookings.get(position).getHotel().getRoom().getRoom_class() != null){
            holder.tvClass.setText(mBookings.get(position).getHotel().getRoom().getRoom_class().getName());

            if(mBookings.get(position).getHotel().getRoom().getRoom_class().getCategory() != null && mBookings.get(position).getHotel().getRoom().getRoom_class().getCategory().getName() != null){
                holder.tvClassCategory.setText(String.format(mContext.getResources().getString(R.string.in_parentheses), mBookings.get(position).getHotel().getRoom().getRoom_class().getCategory().getName()));
            }
        }

        holder.tvIdBooking.setText(String.valueOf(mBookings.get(position).getId()));
        // The raw status is shown first; the switch below may replace it with the
        // status_with_invoice text when the booking has an nfse.
        holder.tvStatus.setText(mBookings.get(position).getStatus_visible());

        holder.tvPrice.setText(StringUtils.doubleToStringDecimalFormat(mBookings.get(position).getPayment().getPrice()));

        // Switching on a String calls its hashCode, so a null status_visible throws here. Every
        // branch sets both the tint and the text colour, so a recycled row never keeps the colours
        // of the booking it showed before.
        switch (mBookings.get(position).getStatus_visible()){
            case "Cancelada":
                holder.tvStatus.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.error)));
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.monochromaticLightest));
            break;

            case "Confirmada":
            case "Utilizada":
            case "Check-in":
                // Only these three statuses get the invoice wording. For example, a "Confirmada"
                // booking with an nfse shows status_with_invoice filled with "Confirmada", while
                // "Fazer Check-in" rows keep the plain text even with an nfse.
                if(mBookings.get(position).getNfse() != null){
                    holder.tvStatus.setText(mContext.getString(R.string.status_with_invoice, mBookings.get(position).getStatus_visible()));
                }
                holder.tvStatus.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.success)));
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.monochromaticLightest));
            break;

            case "Fazer Check-in":
            case "Check-in Confirmado":
                holder.tvStatus.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.success)));
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.monochromaticLightest));
            break;
            default:
                holder.tvStatus.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.accentLight)));
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.accentDark));
                break;
        }

        // A non-null, non-zero child count selects the split layout; for example, 2 adults and 1
        // child fills the adults and children views. Null or 0 children shows only the guests
        // view, holding the adult count. Both branches unbox adult_guests with intValue, so it
        // must not be null. Both set the visibility of all seven views, so recycled rows do not
        // mix the two layouts.
        if(mBookings.get(position).getChildren_guests() != null && mBookings.get(position).getChildren_guests() != 0 ){
            holder.tvAdults.setText(StringUtils.formatDisplayNumber(mBookings.get(position).getAdult_guests()));
            // The plural form is chosen from the adult count, so counts of 1 and 2 can pick
            // different adults_message strings.
            holder.tvAdultsInfo.setText(mContext.getResources().getQuantityString(R.plurals.adults_message, mBookings.get(position).getAdult_guests().intValue()));
            holder.tvChildren.setText(StringUtils.formatDisplayNumber(mBookings.get(position).getChildren_guests()));
            holder.tvChildrenInfo.setText(mContext.getResources().getQuantityString(R.plurals.children_message, mBookings.get(position).getChildren_guests().intValue()));

            holder.tvAdults.setVisibility(View.VISIBLE);
            holder.tvAdultsInfo.setVisibility(View.VISIBLE);
            holder.tvAdultsSlashChildren.setVisibility(View.VISIBLE);
            holder.tvChildren.setVisibility(View.VISIBLE);
            holder.tvChildrenInfo.setVisibility(View.VISIBLE);

            holder.tvGuests.setVisibility(View.GONE);
            holder.tvGuestsInfo.setVisibility(View.GONE);
        } else {
            holder.tvGuests.setText(StringUtils.formatDisplayNumber(mBookings.get(position).getAdult_guests()));
            holder.tvGuestsInfo.setText(mContext.getResources().getQuantityString(R.plurals.guests_message, mBookings.get(position).getAdult_guests().intValue()));

            holder.tvGuests.setVisibility(View.VISIBLE);
            holder.tvGuestsInfo.setVisibility(View.VISIBLE);

            holder.tvAdults.setVisibility(View.GONE);
            holder.tvAdultsInfo.setVisibility(View.GONE);
            holder.tvAdultsSlashChildren.setVisibility(View.GONE);
            holder.tvChildren.setVisibility(View.GONE);
            holder.tvChildrenInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the list reference only; nothing is copied and no change is signalled to the
     * RecyclerView.
     */
    public void setData(List<Booking> bookings){
        mBookings = bookings;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be created before data arrives.
        return mBookings == null ? 0 : mBookings.size();
    }

    /**
     * Non-static, so each holder reads the adapter's current mBookings and mContext when tapped
     * rather than values captured at bind time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView tvHotelName;
        private final TextView tvCityName;
        private final TextView tvSolicitationDate;
        private final TextView tvStartDateEndDate;

        private final TextView tvClass;
        private final TextView tvClassCategory;

        private final TextView tvAdults;
        private final TextView tvChildren;
        private final TextView tvGuests;

        private final TextView tvAdultsSlashChildren;
        private final TextView tvAdultsInfo;
        private final TextView tvChildrenInfo;
        private final TextView tvGuestsInfo;

        private final TextView tvIdBooking;
        private final TextView tvStatus;
        private final TextView tvPrice;


        MyViewHolder(View itemView) {
            super(itemView);

            tvHotelName = itemView.findViewById(R.id.tv_hotel_name);
            tvCityName = itemView.findViewById(R.id.tv_city_name);
            tvSolicitationDate = itemView.findViewById(R.id.tv_solicitation_date);
            tvStartDateEndDate = itemView.findViewById(R.id.tv_start_date_end_date);

            tvClass = itemView.findViewById(R.id.tv_class);
            tvClassCategory = itemView.findViewById(R.id.tv_class_category);

            tvAdults = itemView.findViewById(R.id.tv_adults);
            tvChildren = itemView.findViewById(R.id.tv_children);
            tvGuests = itemView.findViewById(R.id.tv_guests);

            tvAdultsSlashChildren = itemView.findViewById(R.id.tv_adults_slash_children);
            tvAdultsInfo = itemView.findViewById(R.id.tv_adults_info);
            tvChildrenInfo = itemView.findViewById(R.id.tv_children_info);
            tvGuestsInfo = itemView.findViewById(R.id.tv_guests_info);

            tvIdBooking = itemView.findViewById(R.id.tv_id_booking);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvPrice = itemView.findViewById(R.id.tv_price);

            // The whole row is the click target; onClick below handles it.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns -1 (NO_POSITION) while the holder is being removed or
            // before layout, so taps in that window are ignored. The booking is looked up at tap
            // time from whatever list setData last installed.
            if(getAdapterPosition() >= 0 && mBookings.get(getAdapterPosition()) != null) {
                if (mBookings.get(getAdapterPosition()).getAction() != null && mBookings.get(getAdapterPosition()).getAction().equals("add_checkout")) {
                    // The activity is passed inside a WeakReference so the running task does not
                    // keep it from being garbage collected.
                    RedirectToBookingResumeAsyncTask task = new RedirectToBookingResumeAsyncTask(new WeakReference<Activity>((Activity) mContext), mBookings.get(getAdapterPosition()).getId());
                    task.execute();
                } else if (mBookings.get(getAdapterPosition()).getAction() != null && mBookings.get(getAdapterPosition()).getAction().equals("open_voucher")) {
                    // An "open_voucher" action hands the booking id to GetBookingVoucherAsyncTask,
                    // again holding the activity weakly.
                    GetBookingVoucherAsyncTask task = new GetBookingVoucherAsyncTask(new WeakReference<Activity>((Activity) mContext), mBookings.get(getAdapterPosition()).getId());
                    task.execute();
                } else if (mBookings.get(getAdapterPosition()).getAction() != null && mBookings.get(getAdapterPosition()).getAction().equals("open_nfse")) {
                    // Both the nfse and its pdf_url must be present. The PDF url and the invoice
                    // number travel to NfseActivity as the "pdf_url" and "numero_nota" extras.
                    if(mBookings.get(getAdapterPosition()).getNfse() != null && mBookings.get(getAdapterPosition()).getNfse().getPdf_url() != null){
                        Intent intent = new Intent(mContext, NfseActivity.class);
                        intent.putExtra("pdf_url", mBookings.get(getAdapterPosition()).getNfse().getPdf_url());
                        intent.putExtra("numero_nota", mBookings.get(getAdapterPosition()).getNfse().getNumber());
                        mContext.startActivity(intent);
                    } else {
                        // The snackbar is anchored to the view with id main in the hosting
                        // activity.
                        Utility.showInfoSnackbar(((Activity) mContext).findViewById(R.id.main), "Nota fiscal não disponível", true);
                    }
                } else {
                    // Any other action, including a null one, shows the booking's action_message
                    // in a snackbar.
                    Utility.showInfoSnackbar(((Activity) mContext).findViewById(R.id.main), mBookings.get(getAdapterPosition()).getAction_message(), true);
                }
            }
        }
    }
}
