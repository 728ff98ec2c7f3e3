/*
 * Binds ExtractBenefit entries to rows showing an HTML-formatted description with the entry type
 * description, an optional subtitle and a balance. Whether the entry type equals "crédito" picks
 * the row icon and the success or error colour for both subtitle and balance. The list is held by
 * reference, so changes made to it outside the adapter show once the adapter is notified.
 */
package com.valvobex.candeiasandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.ExtractBenefit;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.List;

public class BenefitExtractAdapter extends RecyclerView.Adapter<BenefitExtractAdapter.MyViewHolder> {

    private final Context mContext;
    private final List<ExtractBenefit> mList;
    private final LayoutInflater mlayoutInflater;

    public BenefitExtractAdapter(Context context, List<ExtractBenefit> list) {
        mContext = context;
        mList = list;
        mlayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mlayoutInflater.inflate(R.layout.item_benefit_extract, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BenefitExtractAdapter.MyViewHolder holder, int position) {
        // Every read uses getAdapterPosition rather than the position argument. The
        // extract_display_info resource is filled with the description and the entry type
        // description, and the result is rendered as HTML by Utility.
        Utility.displayHTMLTextView(holder.tvDescription,
                String.format(mContext.getResources().getString(R.string.extract_display_info),
                        mList.get(holder.getAdapterPosition()).getDescription(),
                        mList.get(holder.getAdapterPosition()).getEntry_type_description()));

        // The comparison is exact and case-sensitive, so any other value, including a different
        // capitalisation, gets the error icon. getEntry_type must not be null.
        Utility.changeTextViewDrawable(holder.tvDescription, mList.get(holder.getAdapterPosition()).getEntry_type().equals("crédito") ?
                R.drawable.ic_award_success : R.drawable.ic_award_error);

        // Rows with a subtitle show it again, so a recycled holder does not keep a hidden subtitle.
        if (mList.get(holder.getAdapterPosition()).getSub_title() != null) {
            holder.tvSubtitle.setText(mList.get(holder.getAdapterPosition()).getSub_title());
            holder.tvSubtitle.setVisibility(View.VISIBLE);
        } else
            holder.tvSubtitle.setVisibility(View.GONE);

        holder.tvBalance.setText(mList.get(holder.getAdapterPosition()).getBalance_display());

        // Both branches set both colours on every bind, so a recycled holder never keeps the
        // colour of the row it showed before.
        if (mList.get(holder.getAdapterPosition()).getEntry_type().equals("crédito")) {
            holder.tvSubtitle.setTextColor(mContext.getResources().getColor(R.color.success));
            holder.tvBalance.setTextColor(mContext.getResources().getColor(R.color.success));
        } else {
            holder.tvSubtitle.setTextColor(mContext.getResources().getColor(R.color.error));
            holder.tvBalance.setTextColor(mContext.getResources().getColor(R.color.error));
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return mList != null ? mList.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvDescription;
        private final TextView tvBalance;
        private final TextView tvSubtitle;

        /**
         * The three TextViews are looked up once per holder and reused on every bind.
         */
        MyViewHolder(View view) {
            super(view);
            tvDescription = view.findViewById(R.id.tv_description);
            tvBalance = view.findViewById(R.id.tv_balance);
            tvSubtitle = view.findViewById(R.id.tv_sub_title);
        }
    }
}
