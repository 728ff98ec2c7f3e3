/*
 * Shows saved favorite searches as rows of destination, dates and guest counts. Tapping a row
 * starts a hotel availability search built from that favorite's stored values. deleteItem removes
 * a row locally and sends an "inativo" status for it in a background task. It then shows a
 * snackbar and asks the activity to refresh its list. Deleting casts the context to
 * CandeiasDestinationsActivity, and tapping casts it to Activity.
 */
package com.valvobex.candeiasandroid.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.CandeiasDestinationsActivity;
import com.valvobex.candeiasandroid.models.AutocompleteEntry;
import com.valvobex.candeiasandroid.models.FavoriteSearch;
import com.valvobex.candeiasandroid.net.PutFavoriteSearchesRequest;
import com.valvobex.candeiasandroid.tasks.HotelAvailabilitySearchAsyncTask;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class FavoriteSearchAdapter extends RecyclerView.Adapter<FavoriteSearchAdapter.MyViewHolder> {

    private List<FavoriteSearch> favoriteSearches;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Last favorite taken out by deleteItem, kept after it leaves the list.
     */
    private FavoriteSearch favoriteSearch;
    private int recentlyDeletedItemPosition;

    public FavoriteSearchAdapter(Context context, List<FavoriteSearch> list) {
        this.context = context;
        this.favoriteSearches = list;
        layoutInflater = (LayoutInflater)this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView tvDestinationName;
        private TextView tvContent;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvDestinationName = itemView.findViewById(R.id.tv_destination_name);
            tvContent = itemView.findViewById(R.id.tv_content);
            // The holder itself handles taps on the whole row.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Every read goes through getAdapterPosition at click time, so the row's current
            // position is used after removals. A tap while the row has no position is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Integer guests = favoriteSearches.get(getAdapterPosition()).getGuests();
            Integer childGuests;
            String destination = favoriteSearches.get(getAdapterPosition()).getDestination();
            AutocompleteEntry search = new AutocompleteEntry();
            search.setValue(destination);
            search.setId(favoriteSearches.get(getAdapterPosition()).getDestination_id());
            // The hotel id is only passed on when the search has no destination id
            Integer hotelId = null;
            if (favoriteSearches.get(getAdapterPosition()).getDestination_id() == null) {
                hotelId = favoriteSearches.get(getAdapterPosition()).getHotel_id();
            }
            // The entry always carries the hotel id, while the separate hotelId argument is set
            // only in the case above.
            search.setHotel_id(favoriteSearches.get(getAdapterPosition()).getHotel_id());
            // Stored dates are strings and are converted to Date for the search task.
            Date check_in = DateUtils.stringDateToDate(favoriteSearches.get(getAdapterPosition()).getStart_date());
            Date check_out = DateUtils.stringDateToDate(favoriteSearches.get(getAdapterPosition()).getEnd_date());
            List<Integer> children_ages = favoriteSearches.get(getAdapterPosition()).getChild_guests_ages();
            childGuests = favoriteSearches.get(getAdapterPosition()).getChild_guests();
            // The task gets only a weak reference to the activity. Destination, guests, children
            // and dates come from the favorite, and the other literal arguments are the same for
            // every row.
            HotelAvailabilitySearchAsyncTask hotelAvailabilitySearchAsyncTask = new HotelAvailabilitySearchAsyncTask(new WeakReference<Activity>((Activity)context), null, check_in, check_out,
                    destination, guests, childGuests, true, children_ages , search, true, 4, 3,
                    null, hotelId, false, true, null);
            hotelAvailabilitySearchAsyncTask.execute();
        }
    }

    @Override
    public FavoriteSearchAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for layout params, but not attached, because
        // RecyclerView adds it itself.
        View view = layoutInflater.inflate(R.layout.item_favorite_search, parent, false);
        return new FavoriteSearchAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavoriteSearchAdapter.MyViewHolder holder, int position) {
        holder.tvDestinationName.setText(favoriteSearches.get(position).getDestination());
        Utility.changeTextviewDrawableColor(context, R.drawable.ic_heart_selected, R.color.accent, holder.tvDestinationName);

        String childGuestsMessage = "";
        String message = "";

        // The child text is built only when the child count is present and positive; a null or 0
        // count leaves it empty.
        if (favoriteSearches.get(position).getChild_guests() != null && favoriteSearches.get(position).getChild_guests() > 0) {
            childGuestsMessage = context.getResources().getQuantityString(R.plurals.child_message,
                    favoriteSearches.get(position).getChild_guests(),
                    favoriteSearches.get(position).getChild_guests());
        }

        // Example: 2 guests and 1 child gives the adults plural for 2 followed by the child plural
        // for 1. With no children the general guests plural is used instead. getGuests is unboxed
        // here, so it must not be null.
        if (!childGuestsMessage.isEmpty()) {
            message = context.getResources().getQuantityString(R.plurals.adults_plurals,
                    favoriteSearches.get(position).getGuests(),
                    StringUtils.formatDisplayNumber(favoriteSearches.get(position).getGuests())).concat(childGuestsMessage);
        } else {
            message = context.getResources().getQuantityString(R.plurals.guests_number_messages,
                    favoriteSearches.get(position).getGuests(),
                    StringUtils.formatDisplayNumber(favoriteSearches.get(position).getGuests()));
        }

        // Start and end dates are shown as "dd MMM yyyy" and placed with the guest text into the
        // item template.
        holder.tvContent.setText(String.format(context.getResources().getString(R.string.favorite_searches_item_message),
                    DateUtils.formatDate(DateUtils.stringDateToDate(favoriteSearches.get(position).getStart_date()), "dd MMM yyyy"),
                    DateUtils.formatDate(DateUtils.stringDateToDate(favoriteSearches.get(position).getEnd_date()), "dd MMM yyyy"),
                    message));
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return favoriteSearches != null ? favoriteSearches.size() : 0;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void updateList(List<FavoriteSearch> list) {
        this.favoriteSearches = list;
        notifyDataSetChanged();
    }

    /**
     * The position must be inside the list, since get throws otherwise. The removal is animated
     * with notifyItemRemoved. Whatever happens, the activity's forceUpdateList runs at the end.
     */
    public void deleteItem(int position) {
        favoriteSearch = favoriteSearches.get(position);
        if (favoriteSearch != null && !favoriteSearches.isEmpty()) {
            favoriteSearches.remove(position);
            notifyItemRemoved(position);

            WeakReference<CandeiasDestinationsActivity> weakReference = new WeakReference<CandeiasDestinationsActivity>((CandeiasDestinationsActivity)context);
            // The server is told to mark this favorite's id with the "inativo" status, off the
            // main thread.
            UpdateFavoriteSearchAsyncTask updateFavoriteSearchAsyncTask = new UpdateFavoriteSearchAsyncTask(weakReference, favoriteSearch.getId(), "inativo");
            updateFavoriteSearchAsyncTask.execute();

            showSnackbar();
        }
        ((CandeiasDestinationsActivity)context).forceUpdateList();
    }

    private void showSnackbar() {
        String message = context.getResources().getString(R.string.deleted_item);
        // The snackbar is anchored to the activity's view with id main.
        View coordinatorLayout = ((CandeiasDestinationsActivity)context).findViewById(R.id.main);
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    private void undoDelete() {
        favoriteSearches.add(recentlyDeletedItemPosition, favoriteSearch);

        WeakReference<CandeiasDestinationsActivity> weakReference = new WeakReference<CandeiasDestinationsActivity>((CandeiasDestinationsActivity)context);
        UpdateFavoriteSearchAsyncTask updateFavoriteSearchAsyncTask = new UpdateFavoriteSearchAsyncTask(weakReference, favoriteSearch.getId(), "ativo");
        updateFavoriteSearchAsyncTask.execute();

        notifyItemInserted(recentlyDeletedItemPosition);
    }

    /**
     * Static, so it keeps no reference to the adapter; the activity is reached only through the
     * weak reference.
     */
    private static class UpdateFavoriteSearchAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<CandeiasDestinationsActivity> weakReference;
        private Integer id;
        private String status;

        UpdateFavoriteSearchAsyncTask(WeakReference<CandeiasDestinationsActivity> weakReference, Integer id, String status) {
            this.weakReference = weakReference;
            this.id = id;
            this.status = status;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The activity may already be collected, in which case get returns null and that
                // null is passed on.
                PutFavoriteSearchesRequest.queryForEntries(weakReference.get(), id, status);
            } catch (Exception e) {
                // A closed and collected screen has nowhere to show the error.
                CandeiasDestinationsActivity activity = weakReference.get();
                if (activity != null) {
                    ErrorHandler.throwError(activity, e, activity.findViewById(R.id.main));
                }
                // After a failure the task is marked cancelled; it produces no result either way.
                this.cancel(true);
            }
            return null;
        }
    }
}
