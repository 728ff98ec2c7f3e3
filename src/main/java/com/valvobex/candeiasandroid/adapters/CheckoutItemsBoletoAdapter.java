/*
 * Binds checkout items to a read-only list, with no click handling. Each row shows the item's type
 * label, with its background tinted by the item's colour reference, and the description. The list
 * is held by reference and read at the bound position.
 */
package com.valvobex.candeiasandroid.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.ItemCheckout;

import java.util.List;

public class CheckoutItemsBoletoAdapter extends RecyclerView.Adapter<CheckoutItemsBoletoAdapter.ViewHolder> {

    private Context context;
    private List<ItemCheckout> items;
    private LayoutInflater layoutInflater;

    public CheckoutItemsBoletoAdapter(List<ItemCheckout> list, Context context) {
        this.context = context;
        items = list;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.item_item_checkout_boleto, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tvType.setText(items.get(position).getType_display());
        // getColorReference must return a colour resource id, which getColor resolves before it
        // becomes the tint of the type label's background.
        holder.tvType.setBackgroundTintList(ColorStateList.valueOf(context.getResources().
                getColor(items.get(position).getColorReference())));
        holder.tvDescription.setText(items.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return items != null ? items.size() : 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvType, tvDescription;

        public ViewHolder(View itemView) {
            super(itemView);

            tvType = itemView.findViewById(R.id.tv_type);
            tvDescription = itemView.findViewById(R.id.tv_description);
        }
    }
}
