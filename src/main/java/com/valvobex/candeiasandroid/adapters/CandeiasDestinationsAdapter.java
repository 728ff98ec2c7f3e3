/*
 * Shows destinations as cards with a featured image and a title built from the capitalized name
 * and the upper-cased state code. Tapping a card starts a background task that fetches that
 * destination's hotels while a progress bar is shown. The task then opens
 * CandeiasDestinationsHotelsActivity with the destination and the hotel list as extras. The task
 * reaches the Activity only through a WeakReference, and it is static, so it keeps no reference to
 * the adapter or its holders.
 */
package com.valvobex.candeiasandroid.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.CandeiasDestinationsHotelsActivity;
import com.valvobex.candeiasandroid.models.Destination;
import com.valvobex.candeiasandroid.models.HotelDestination;
import com.valvobex.candeiasandroid.net.GetDestinationsHotelsRequest;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.ImageUtil;
import com.valvobex.candeiasandroid.util.StringUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Each adapter instance binds and handles clicks against its own mList.
 */
public class CandeiasDestinationsAdapter extends RecyclerView.Adapter<CandeiasDestinationsAdapter.MyViewHolder> {

    private List<Destination> mList;
    private final Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Size of the list at construction, or 0 for a null list. It does not follow later changes to
     * mList.
     */
    private final int totalSize;

    public CandeiasDestinationsAdapter(List<Destination> list, Context mContext) {
        mList = list;
        this.mContext = mContext;
        totalSize = list == null ? 0 : list.size();
        layoutInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_destination, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The two-argument resource joins the capitalized name and the upper-cased state code.
        // getState_code must be non-null for toUpperCase.
        String s = String.format(mContext.getString(R.string.start_date_end_date_hyphen),
                StringUtils.capitalize(mList.get(position).getName()), mList.get(position).getState_code().toUpperCase());
        holder.tvName.setText(s);

        // ImageUtil loads the destination's featured image into the card.
        ImageUtil.displayImage(holder.ivFeaturedImage, mList.get(position).getFeatured_image());
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView ivFeaturedImage;
        final TextView tvName;

        MyViewHolder(View itemView) {
            super(itemView);
            // The holder itself is the listener, attached once at creation, so rebinding does not
            // add listeners.
            itemView.setOnClickListener(this);
            ivFeaturedImage = itemView.findViewById(R.id.iv_featured_image);
            tvName = itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void onClick(View v) {
            // Needs mContext to be an Activity. The position is read at click time; a click
            // during a removal animation (position -1) is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            new GetDestinationHotelsAsyncTask(new WeakReference<>((Activity) mContext), mList.get(getAdapterPosition())).execute();
        }
    }

    private static class GetDestinationHotelsAsyncTask extends AsyncTask<Void, Void, Void> {

        private CustomProgressBar customProgressBar;
        private WeakReference<Activity> weakReference;
        private Destination destination;
        /**
         * Starts as an empty list, so the intent extra is never null when the request does not
         * replace it.
         */
        private List<HotelDestination> hotels = new ArrayList<>();

        public GetDestinationHotelsAsyncTask(WeakReference<Activity> weakReference, Destination destination) {
            this.weakReference = weakReference;
            this.destination = destination;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, and needs the Activity to still be
            // reachable through the weak reference.
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Runs on a worker thread. On failure, cancel(true) marks the task cancelled, and
                // AsyncTask then calls onCancelled instead of onPostExecute, so the hotels screen
                // is not opened.
                hotels = GetDestinationsHotelsRequest.queryForEntries(weakReference.get(), destination.getId());
            } catch (Exception e) {
                cancel(true);
                customProgressBar.hide();
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The hotel list is passed as a Serializable extra, so its runtime list type must be
            // serializable.
            Intent intent = new Intent(weakReference.get(), CandeiasDestinationsHotelsActivity.class);
            intent.putExtra("destination", destination);
            intent.putExtra("hotels", (Serializable) hotels);

            // A Handler built without a looper uses the current thread's looper, which here is the
            // main thread. The progress bar is hidden 1000 ms later, so it stays visible while the
            // next activity starts.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    customProgressBar.hide();
                }
            }, 1000);
            weakReference.get().startActivity(intent);
        }
    }
}
