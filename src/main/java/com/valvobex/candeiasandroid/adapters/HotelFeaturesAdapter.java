/*
 * Lists hotel features, each row showing the feature name and an icon button. The button text is
 * the feature's formatted unicode value drawn with the bundled Candeias.ttf font.
 */
package com.valvobex.candeiasandroid.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Feature;

import java.util.List;

public class HotelFeaturesAdapter extends RecyclerView.Adapter<HotelFeaturesAdapter.MyViewHolder> {

    private final Context mContext;
    /**
     * Held per instance, so each adapter reads only the list it was created with.
     */
    private final List<Feature> mList;
    private final LayoutInflater mlayoutInflater;

    public HotelFeaturesAdapter(Context mContext, List<Feature> mList) {
        this.mList = mList;
        this.mContext = mContext;
        this.mlayoutInflater = (LayoutInflater) this.mContext.getSystemService(this.mContext.LAYOUT_INFLATER_SERVICE);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final Button btnFeature;
        private final TextView tvFeature;

        MyViewHolder(View itemView) {
            super(itemView);
            btnFeature = itemView.findViewById(R.id.btn_icon);
            tvFeature = itemView.findViewById(R.id.tv_feature_name);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mlayoutInflater.inflate(R.layout.item_hotel_feature, parent, false);
        return new HotelFeaturesAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.tvFeature.setText(mList.get(position).getName());
        // The typeface is created from the asset file on every bind and applied to the button, so
        // its text is drawn with that font.
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "Candeias.ttf");
        holder.btnFeature.setText(mList.get(position).getUnicodeFormatted());
        holder.btnFeature.setTypeface(font);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return mList != null ? mList.size(): 0;
    }
}
