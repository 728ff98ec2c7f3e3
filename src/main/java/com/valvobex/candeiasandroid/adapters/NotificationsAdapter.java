/*
 * Binds a list of Notification objects to rows that show the title, the body, a relative received
 * time and a checkbox whose visibility the model decides, with read rows on a lighter background.
 * A tap marks the notification read through SharedPreferencesUtil, reloads the list from
 * preferences, refreshes the drawer counter and opens NotificationActivity with the notification's
 * id. Deleting removes the item from both the list and preferences and offers an undo Snackbar
 * that reinserts the item using two remembered fields. The context is cast to both
 * NavDrawerActivity and NotificationsActivity, so it must be an activity that passes both casts.
 */
package com.valvobex.candeiasandroid.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.NavDrawerActivity;
import com.valvobex.candeiasandroid.activities.NotificationActivity;
import com.valvobex.candeiasandroid.activities.NotificationsActivity;
import com.valvobex.candeiasandroid.models.Notification;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    private List<Notification> notifications;
    private Context context;
    /**
     * Together with mRecentlyDeletedItemPosition, this holds the last item removed by deleteItem
     * so that undoDelete can put it back; a second delete before undo overwrites both.
     */
    private Notification notification;
    private int mRecentlyDeletedItemPosition;

    public NotificationsAdapter(Context context, List<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final CheckBox checkBox;
        private final TextView tvTitle;
        private final TextView tvMessage;
        private final TextView tvDate;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvMessage = itemView.findViewById(R.id.tv_message);
            tvDate = itemView.findViewById(R.id.tv_date);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION (-1) while the holder is detached or pending
            // a layout refresh, and such taps are ignored.
            if (getAdapterPosition() >= 0) {
                // The item is captured before updateData swaps the list, so the intent below
                // carries the id of the row that was actually tapped.
                Notification notification = notifications.get(getAdapterPosition());
                SharedPreferencesUtil.markAsRead(context, notification.getId());
                // Reloading from preferences makes the row pick up the read state that markAsRead
                // just stored.
                updateData(SharedPreferencesUtil.getNotifications(context));
                NavDrawerActivity.checkNotificationsCounter((NavDrawerActivity) context);
                notifyDataSetChanged();
                Intent intent = new Intent(context, NotificationActivity.class);
                intent.putExtra("notification_id", notification.getId());
                context.startActivity(intent);
            }
        }
    }


    @NonNull
    @Override
    public NotificationsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationsAdapter.ViewHolder holder, int position) {
        // Holders are recycled, so the checkbox is reset to unchecked on every bind instead of
        // keeping a previous item's state.
        holder.checkBox.setVisibility(notifications.get(position).isCheckBoxVisible() ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(false);
        // The listener reports the item at the position passed to this bind, and
        // NotificationsActivity tracks the selection.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((NotificationsActivity) context).setCheckedNotifications(notifications.get(position));
            }
        });
        holder.tvTitle.setText(notifications.get(position).getTitle());
        holder.tvMessage.setText(notifications.get(position).getBody());
        // Read items use monochromaticLightest and unread items use monochromaticLighten.
        holder.itemView.setBackgroundColor(notifications.get(position).isRead() ? context.getResources().getColor(R.color.monochromaticLightest) :
                context.getResources().getColor(R.color.monochromaticLighten));
        SimpleDateFormat id = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        id.setLenient(true);
        // The time is shown relative to now with second granularity; for example, a notification
        // received 90 seconds ago shows as "1 minute ago" in an English locale.
        holder.tvDate.setText(DateUtils.getRelativeTimeSpanString(notifications.get(position).getReceivedAt().getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString());
    }

    /**
     * Keeps the given list itself rather than a copy, so deleteItem and undoDelete later change
     * that same list, and every row is redrawn.
     */
    public void updateData(List<Notification> notifications) {
        List<Notification> actualNotifications = new ArrayList<>();
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return notifications != null ? notifications.size() : 0;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The item and its index are saved before removal so undo can restore them. Preferences are
     * updated before the counter is refreshed so the counter reads the new state. The position
     * must be a valid index, or get throws.
     */
    public void deleteItem(int position) {
        notification = notifications.get(position);
        mRecentlyDeletedItemPosition = position;
        notifications.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
        SharedPreferencesUtil.deleteNotification(context, notification);
        NavDrawerActivity.checkNotificationsCounter((NavDrawerActivity) context);
        showUndoSnackbar();
    }

    private void showUndoSnackbar() {
        // The Snackbar is anchored to the activity's R.id.main view and stays up for LENGTH_LONG;
        // its undo action calls undoDelete.
        Snackbar snackbar = Snackbar.make(((NotificationsActivity) context).findViewById(R.id.main), context.getResources().getString(R.string.deleted_item), Snackbar.LENGTH_LONG);
        snackbar.setAction(context.getResources().getString(R.string.undo), v -> undoDelete());
        snackbar.show();
    }

    private void undoDelete() {
        // Restores the item to the list, then to preferences, then refreshes the counter, and
        // redraws only the reinserted row.
        notifications.add(mRecentlyDeletedItemPosition, notification);
        SharedPreferencesUtil.setNotification(context, notification);
        NavDrawerActivity.checkNotificationsCounter((NavDrawerActivity) context);
        notifyItemInserted(mRecentlyDeletedItemPosition);
    }
}
