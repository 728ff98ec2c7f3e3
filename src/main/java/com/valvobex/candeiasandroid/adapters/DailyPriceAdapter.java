/*
 * Lists one row per day with its date and its price. When the day has a benefit with id 1, the row
 * shows the price together with that benefit's points amount. The adapter only displays data; it
 * handles no clicks and keeps no selection.
 */
package com.valvobex.candeiasandroid.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Benefit;
import com.valvobex.candeiasandroid.models.Daily;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.Date;
import java.util.List;

public class DailyPriceAdapter extends RecyclerView.Adapter {
    private List<Daily> daily;
    private Context context;
    private LayoutInflater mlayoutInflater;

    public DailyPriceAdapter(List<Daily> daily, Context context) {
        this.daily = daily;
        this.context = context;
        this.mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = mlayoutInflater.inflate(R.layout.item_price_day, parent, false);
        return new DailyPriceViewHolder(view);
    }

    /**
     *  Renders the item content
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The row's item is read through the holder's adapter position, which during a normal bind
        // equals the position argument.
        Date date = DateUtils.stringDateToDate(daily.get(holder.getAdapterPosition()).getDate());
        String mMessage = DateUtils.formatDateToCompleteNewPatternDate(date);

        DailyPriceViewHolder dailyPriceViewHolder = (DailyPriceViewHolder) holder;
        Utility.displayHTMLTextView(dailyPriceViewHolder.tvDate, mMessage);

        Benefit benefit =  null;
        // A null benefits list leaves benefit null. Otherwise the first benefit whose id is 1 is
        // used, and any later duplicates are ignored.
        if (daily.get(holder.getAdapterPosition()).getBenefits()!=null)
            for (Benefit item : daily.get(holder.getAdapterPosition()).getBenefits()) {
                if (item.getId() == 1) {
                    benefit = item;
                    break;
                }
            }

        if (benefit != null) {
            // The benefit amount is truncated by intValue to pick the plural form, for example
            // 1500.7 picks the form for 1500, while the displayed amount is formatted with
            // "#,###". Without such a benefit, the row shows only the formatted price.
            mMessage = context.getResources().getQuantityString(R.plurals.in_real_or_in_points_message,
                    benefit.getAmount().intValue(),
                    StringUtils.doubleToStringDecimalFormat(daily.get(holder.getAdapterPosition()).getPrice()),
                    StringUtils.toDecimal(benefit.getAmount(), "#,###"));
        }
        else
            mMessage = StringUtils.doubleToStringDecimalFormat(daily.get(holder.getAdapterPosition()).getPrice());

        dailyPriceViewHolder.tvPricePoints.setText(mMessage);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return daily == null ? 0 : daily.size();
    }

    /**
     * Holds a daily price item
     */
    private class DailyPriceViewHolder extends RecyclerView.ViewHolder {
        final TextView tvDate;
        final TextView tvPricePoints;


        DailyPriceViewHolder(View view) {
            super(view);
            tvDate = view.findViewById(R.id.tv_date);
            tvPricePoints = view.findViewById(R.id.tv_price_points);
        }
    }
}
