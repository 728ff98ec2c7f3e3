/*
 * Shows one ExtractBenefit per row: expiry date, guest count, daily count and a colored status
 * badge. It also builds a nested list of the benefit's hotels. The nested hotel views are inflated
 * and added by hand in each bind, after the container is cleared. Context, list and inflater are
 * set once in the constructor and never replaced.
 */
package com.valvobex.candeiasandroid.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.ExtractBenefit;
import com.valvobex.candeiasandroid.models.HotelFreeDaily;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.List;

public class FreeDailyExtractAdapter extends RecyclerView.Adapter<FreeDailyExtractAdapter.MyViewHolder> {

    private final Context mContext;
    private final List<ExtractBenefit> mList;
    private final LayoutInflater mlayoutInflater;

    public FreeDailyExtractAdapter(Context mContext, List<ExtractBenefit> mList) {
        this.mContext = mContext;
        this.mList = mList;
        this.mlayoutInflater = (LayoutInflater) this.mContext.getSystemService(this.mContext.LAYOUT_INFLATER_SERVICE);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvValidUntil;
        private TextView tvGuests;
        private TextView tvDaily;
        private TextView tvStatus;
        private TextView tvHotels;
        private LinearLayout llHotels;

        MyViewHolder(View itemView) {
            super(itemView);
            tvValidUntil = itemView.findViewById(R.id.tv_valid_until);
            tvGuests = itemView.findViewById(R.id.tv_guests);
            tvDaily = itemView.findViewById(R.id.tv_daily);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvHotels = itemView.findViewById(R.id.tv_hotels);
            llHotels = itemView.findViewById(R.id.ll_hotels);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mlayoutInflater.inflate(R.layout.item_free_daily_extract, parent, false);
        return new FreeDailyExtractAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The item is read by the holder's adapter position rather than the position argument.
        final ExtractBenefit extractBenefit = mList.get(holder.getAdapterPosition());
        // The expiration string is parsed and formatted as dd/MM/yyyy inside the valid_until
        // template.
        holder.tvValidUntil.setText(String.format(mContext.getString(R.string.valid_until),
                DateUtils.formatDate(DateUtils.stringDateToDate(extractBenefit.getExpiration_date()), "dd/MM/yyyy")));
        // The plural form is chosen by the guest count, and the resulting text is lowercased.
        holder.tvGuests.setText(mContext.getResources().getQuantityString(R.plurals.guests_number_messages, extractBenefit.getGuests(),
                StringUtils.formatDisplayNumber(extractBenefit.getGuests())).toLowerCase());
        Utility.changeTextviewDrawableColor(mContext, R.drawable.ic_person, R.color.primaryDark, holder.tvGuests);
        holder.tvDaily.setText(mContext.getResources().getQuantityString(R.plurals.daily_plurals, extractBenefit.getDaily(),
                StringUtils.formatDisplayNumber(extractBenefit.getDaily())));
        Utility.changeTextviewDrawableColor(mContext, R.drawable.ic_suitcase, R.color.primaryDark, holder.tvDaily);
        Utility.changeTextviewDrawableColor(mContext, R.drawable.ic_building, R.color.primaryDark, holder.tvHotels);
        // Only the displayed text is capitalized. The switch below compares the raw status
        // exactly, so "Disponível" with a capital D would fall to the default colors.
        holder.tvStatus.setText(StringUtils.capitalize(extractBenefit.getStatus()));

        switch (extractBenefit.getStatus()) {
            // Every branch sets both text color and badge tint, so a recycled row never keeps the
            // previous item's colors. "disponível" gets the success tint, "cancelado" the error
            // tint, and any other status dark text on the background tint.
            case "disponível":
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.monochromaticLightest));
                holder.tvStatus.setBackgroundTintList(ColorStateList.valueOf(holder.tvStatus.getContext().getResources().getColor(R.color.success)));
                break;
            case "cancelado":
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.monochromaticLightest));
                holder.tvStatus.setBackgroundTintList(ColorStateList.valueOf(holder.tvStatus.getContext().getResources().getColor(R.color.error)));
                break;
            default:
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.monochromaticDark));
                holder.tvStatus.setBackgroundTintList(ColorStateList.valueOf(holder.tvStatus.getContext().getResources().getColor(R.color.background)));
                break;
        }

        // Hotel rows from a previous binding are removed before this item's hotels are appended.
        holder.llHotels.removeAllViews();
        // getHotels must not be null. Each hotel row is inflated without a parent, so layout
        // params are set explicitly; setMargins takes pixels, not dp.
        for (HotelFreeDaily hotel : extractBenefit.getHotels()) {
            TextView textView = (TextView)mlayoutInflater.inflate(R.layout.item_hotel_free_daily, null);
            textView.setText(String.format(mContext.getResources().getString(R.string.hotel_class_free_daily),
                    hotel.getName(), hotel.getClass_name()));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(68, 13, 0, 13);
            textView.setLayoutParams(layoutParams);
            holder.llHotels.addView(textView);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return mList != null ? mList.size() : 0;
    }
}
