/*
 * Binds cart items showing the capitalized type, the description and a price, which is the
 * increased price when the item has an increase. Each row's remove button opens a confirmation
 * dialog. On "yes", a static AsyncTask deletes the item remotely behind a progress bar. It then
 * shows a success snackbar and calls updateList on the hosting activity. The context is cast to
 * Activity when the task is built and to CartActivity after the deletion, so the adapter must be
 * created with a CartActivity.
 */
package com.valvobex.candeiasandroid.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.CartActivity;
import com.valvobex.candeiasandroid.models.ItemCheckout;
import com.valvobex.candeiasandroid.net.DeleteCheckoutItem;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Cart list with a per-row remove button. Deletion runs remotely, and CartActivity then reloads
 * the list.
 */
public class CartItemsAdapter extends RecyclerView.Adapter<CartItemsAdapter.ItemDisplayViewHolder> {

    private List<ItemCheckout> mList;
    private final Context mContext;
    private final LayoutInflater mlayoutInflater;

    public CartItemsAdapter(Context context, List<ItemCheckout> list) {
        mList = list;
        mContext = context;
        mlayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ItemDisplayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mlayoutInflater.inflate(R.layout.item_item_cart, parent, false);
        return new ItemDisplayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemDisplayViewHolder holder, final int position) {
        holder.tvType.setText(StringUtils.capitalize(mList.get(holder.getAdapterPosition()).getType_display()));
        holder.tvDescription.setText(mList.get(holder.getAdapterPosition()).getDescription());
        // Picks getPriceWithIncrease when hasIncrease is true and getPrice otherwise, before
        // formatting into the value_item_display resource.
        Double price = mList.get(holder.getAdapterPosition()).hasIncrease() ?
                mList.get(holder.getAdapterPosition()).getPriceWithIncrease() : mList.get(holder.getAdapterPosition()).getPrice();
        holder.tvValue.setText(String.format(mContext.getResources().getString(R.string.value_item_display),
                StringUtils.doubleToStringDecimalFormat(price)));

        // A new listener is set on every bind and replaces the previous one, so a recycled button
        // acts on the row it currently shows.
        holder.ibRemoveItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation message is the want_to_remove_item resource filled with the
                // item's description and rendered as HTML.
                new AlertDialog.Builder(mContext).setTitle(R.string.warning_customer)
                        .setMessage(Html.fromHtml(String.format(
                                mContext.getResources().getString(R.string.want_to_remove_item),
                                mList.get(holder.getAdapterPosition()).getDescription()))).
                        setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        int i = 0;

                                        // If the holder no longer has an adapter position
                                        // (getAdapterPosition returns -1), the position captured
                                        // at bind time is used instead. For example, a result of
                                        // -1 gives i = position. Otherwise the current position is
                                        // used, which stays correct after earlier rows shift.
                                        if (holder.getAdapterPosition() < 0)
                                            i = position;
                                        else
                                            i = holder.getAdapterPosition();

                                        // The checkout id and item id are read here on the UI
                                        // thread, so the task does not touch mList in the
                                        // background.
                                        new DeleteCheckoutItemAsyncTask(new WeakReference<>((Activity) mContext),
                                                mList.get(i).getCheckout_id(),
                                                mList.get(i).getId()).execute();
                                    }
                                }).setNegativeButton(R.string.no, null).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    class ItemDisplayViewHolder extends RecyclerView.ViewHolder {

        final TextView tvType;
        final TextView tvDescription;
        final TextView tvValue;
        final ImageButton ibRemoveItem;

        ItemDisplayViewHolder(View view) {
            super(view);
            tvType = view.findViewById(R.id.tv_type);
            tvDescription = view.findViewById(R.id.tv_description);
            tvValue = view.findViewById(R.id.tv_value);
            ibRemoveItem = view.findViewById(R.id.ib_remove_item);
        }
    }

    /**
     * Static, so it holds no reference to the adapter. The Activity is reached only through the
     * weak reference.
     */
    private static class DeleteCheckoutItemAsyncTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<Activity> weakReference;
        private final Integer checkoutID;
        private final Integer itemID;

        private CustomProgressBar customProgressBar;

        public DeleteCheckoutItemAsyncTask(WeakReference<Activity> weakReference, Integer checkoutID, Integer itemID) {
            this.weakReference = weakReference;
            this.checkoutID = checkoutID;
            this.itemID = itemID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Runs on a worker thread. On failure the progress bar is hidden, the error is
                // reported, and cancel(true) makes AsyncTask skip onPostExecute, so neither the
                // snackbar nor the reload happens.
                DeleteCheckoutItem.queryForEntries(weakReference.get(), checkoutID, itemID);
            } catch (Exception e) {
                customProgressBar.hide();
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Reached only after a successful deletion. It hides the progress bar, shows a fixed
            // success message in a snackbar, and asks CartActivity to reload the list.
            customProgressBar.hide();
            Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), "Item removido com sucesso!", true);

            ((CartActivity)weakReference.get()).updateList();

        }
    }
}
