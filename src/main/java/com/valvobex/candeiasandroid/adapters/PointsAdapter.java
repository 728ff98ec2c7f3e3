/*
 * Shows one row per MembershipBalance with its display text and a points message chosen by the
 * balance total. A tap on a row whose balance allows an extract starts
 * GetMembershipBenefitBalanceAsyncTask with that membership's id; otherwise an "unavailable"
 * dialog appears. The context is cast to Activity when a row is tapped.
 */
package com.valvobex.candeiasandroid.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.MembershipBalance;
import com.valvobex.candeiasandroid.tasks.GetMembershipBenefitBalanceAsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

public class PointsAdapter extends RecyclerView.Adapter<PointsAdapter.MyViewHolder> {

    private final List<MembershipBalance> mPoints;
    private final LayoutInflater mlayoutInflater;
    private final Context mContext;

    public PointsAdapter(Context context, List<MembershipBalance> descrition) {
        mPoints = descrition;
        mContext = context;
        mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = mlayoutInflater.inflate(R.layout.item_points, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.tvSeriesNumber.setText(mPoints.get(position).getMembership_display());
        // A zero total gets its own string instead of going through the plural resource. Any other
        // total, truncated by intValue, picks the plural form and is also the format argument; for
        // example, 1 selects the "one" form and 5 the "other" form in English.
        if (mPoints.get(position).getBalance().getTotal().intValue() == 0) {
            holder.tvPointsInfo.setText(mContext.getResources().getString(R.string.points_info_message_zero));
        } else {
            holder.tvPointsInfo.setText(mContext.getResources().getQuantityString(R.plurals.points_info_message, mPoints.get(position).getBalance().getTotal().intValue()
                    , mPoints.get(position).getBalance().getTotal()));
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        if (mPoints == null) {
            return 0;
        } else {
            return mPoints.size();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView tvSeriesNumber;
        private final TextView tvPointsInfo;

        MyViewHolder(View view) {
            super(view);
            tvSeriesNumber = (TextView) view.findViewById(R.id.tv_series_number);
            tvPointsInfo = (TextView) view.findViewById(R.id.tv_points_info);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps on a holder without an adapter position, such as during removal or a pending
            // layout, are ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (mPoints.get(getAdapterPosition()).isExtract()) {
                // Only balances flagged with isExtract start the balance task, passing the
                // membership id and a true flag.
                new GetMembershipBenefitBalanceAsyncTask(new WeakReference<Activity>((Activity) mContext), mPoints.get(getAdapterPosition()).getId(), true).execute();
            }else {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(mContext).setTitle(R.string.attention_customer).setMessage(R.string.unavailable_points).setNeutralButton(R.string.close, null).show();
                    }
                });
            }
        }


    }
}
