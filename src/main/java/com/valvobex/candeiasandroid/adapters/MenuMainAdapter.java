/*
 * Shows a fixed list of six main-menu labels in a RecyclerView and opens a screen when one is
 * tapped. The labels are loaded from string resources in the constructor. Each MenuViewHolder is
 * its own row's click listener; on a tap it reads the label at the holder's current position. It
 * matches that label against literal texts to choose which Utility call to make with the stored
 * context, and a label with no matching case does nothing.
 */
package com.valvobex.candeiasandroid.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class MenuMainAdapter extends RecyclerView.Adapter {

    private List<String> menu = new ArrayList<>();
    private LayoutInflater mlayoutInflater;
    private Context context;

    public MenuMainAdapter(Context context) {
        // The order of these additions is the row order on screen, from my_plan at the top down to
        // favorite_destination at the bottom.
        menu.add(context.getString(R.string.my_plan));
        menu.add(context.getResources().getString(R.string.bookings));
        menu.add(context.getString(R.string.advantages));
        menu.add(context.getResources().getString(R.string.member_cards));
        menu.add(context.getResources().getString(R.string.points));
        menu.add(context.getString(R.string.favorite_destination));

        this.context = context;
        // The context must be an Activity, because the click handler casts it to one to post work
        // on its UI thread.
        mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mlayoutInflater.inflate(R.layout.item_menu_main, parent, false);
        return new MenuViewHolder(view);
    }

    /**
     * The label is looked up by the holder's adapter position rather than the position parameter.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((MenuViewHolder) holder).tvMenu.setText(menu.get(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return menu == null ? 0 : menu.size();
    }

    private class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        final TextView tvMenu;

        MenuViewHolder(View itemView) {
            super(itemView);
            tvMenu = itemView.findViewById(R.id.tv_menu);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap while the row has no adapter position, such as during a layout change, is
            // ignored so the lookup below cannot fail.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dispatch compares the resolved resource text with these literals, so a label
                    // whose resource text matches none of the cases triggers nothing.
                    switch (menu.get(getAdapterPosition())) {
                        case "Plano":
                            Utility.callShowMyPlan(context);
                            break;
                        case "Reservas":
                            Utility.callShowMyBookings(context, false);
                            break;
                        case "Carteirinhas":
                            Utility.callShowMembersCards(context);
                            break;
                        case "Pontos":
                            Utility.callShowPoints(context);
                            break;
                        case "Destinos Favoritos":
                            Utility.callShowCandeiasDestinations(context);
                            break;
                        // This case checks the text with its leading plus sign exactly.
                        case "+Benefícios":
                            Utility.callKaledoAuthentication(context);
                            break;
                    }
                }
            });
        }
    }
}
