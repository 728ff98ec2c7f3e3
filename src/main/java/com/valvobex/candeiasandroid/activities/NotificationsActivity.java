/*
 * Lists the notifications kept in shared preferences and lets the user remove them, either one at
 * a time by swiping a row or in bulk through an edit mode. The menu item toggles the click flag,
 * which shows checkboxes on every row and swaps Edit for Undo. Rows passed to
 * setCheckedNotifications collect in checkedNotifications, and the floating button is shown while
 * that list is non-empty. Confirming the button's dialog deletes the selection from storage,
 * reloads the list into the adapter and refreshes the drawer counter. Pull-to-refresh also reloads
 * from storage and leaves edit mode. An empty list after loading or bulk deletion opens a dialog
 * that leaves the screen.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.NotificationsAdapter;
import com.valvobex.candeiasandroid.adapters.SwipeToDeleteNotificationCallback;
import com.valvobex.candeiasandroid.models.Notification;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class NotificationsActivity extends NavDrawerActivity {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NotificationsAdapter notificationsAdapter;
    private FloatingActionButton floatingActionButton;
    /**
     * Reassigned on each reload from storage and handed to the adapter through updateData each
     * time.
     */
    private List<Notification> notifications = new ArrayList<>();
    /**
     * Edit-mode flag: true while checkboxes are shown and the menu offers Undo instead of Edit.
     */
    private boolean click = false;
    /**
     * Rows picked in edit mode; replaced with a new empty list whenever edit mode is entered or
     * left through the menu.
     */
    private List<Notification> checkedNotifications = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        initToolbar();
        setupDrawerLayout(true);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        floatingActionButton = findViewById(R.id.fab);
        floatingActionButton.setVisibility(View.GONE);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 new AlertDialog.Builder(view.getContext())
                        .setTitle(getResources().getString(R.string.warning_customer))
                        .setMessage(R.string.do_u_really_want_to_exclude_selected_notifications)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each selected notification is deleted from storage first, then
                                // the whole list is reread, so the adapter shows what storage now
                                // holds rather than a patched copy.
                                if (checkedNotifications != null){
                                    for (Notification checkedNotification : checkedNotifications){
                                        SharedPreferencesUtil.deleteNotification(NotificationsActivity.this, checkedNotification);
                                    }

                                    notifications = SharedPreferencesUtil.getNotifications(NotificationsActivity.this);
                                    notificationsAdapter.updateData(notifications);

                                    notificationsAdapter.notifyDataSetChanged();

                                    // Refreshes the drawer's notification count now that stored
                                    // entries have changed.
                                    NavDrawerActivity.checkNotificationsCounter(NotificationsActivity.this);

                                    if(notifications == null || notifications.size() == 0)
                                        openNoNotificationsAlert();
                                }
                                // After a confirmed or skipped deletion, edit mode ends: the flag
                                // is reset and invalidateOptionsMenu brings back the Edit item.
                                click = false;
                                NotificationsActivity.this.invalidateOptionsMenu();
                                floatingActionButton.setVisibility(View.GONE);
                            }})
                        .setNegativeButton(R.string.no, null).show();
            }
        });

        setupRecyclerView();

        swipeRefreshLayout = findViewById(R.id.swipe);
        swipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.accent)
        );
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh rereads storage and drops edit mode, hiding the floating button and
                // restoring the Edit item.
                notifications = SharedPreferencesUtil.getNotifications(NotificationsActivity.this);
                notificationsAdapter.updateData(notifications);
                notificationsAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                floatingActionButton.setVisibility(View.INVISIBLE);
                click = false;
                NotificationsActivity.this.invalidateOptionsMenu();
            }
        });
    }

    private void setupRecyclerView() {
        // The progress bar spans the synchronous load from storage and the adapter setup.
        CustomProgressBar cPB = new CustomProgressBar(null, this);
        cPB.show();

        notifications = SharedPreferencesUtil.getNotifications(this);

        // With nothing stored the alert opens at once, but the setup below still runs.
        if (notifications == null || notifications.size() == 0)
            openNoNotificationsAlert();

        this.notificationsAdapter = new NotificationsAdapter(this, notifications);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(notificationsAdapter);

        // Swipe-to-delete works through the same adapter instance, passed to
        // SwipeToDeleteNotificationCallback.
        ItemTouchHelper.Callback callback = new SwipeToDeleteNotificationCallback(notificationsAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        cPB.hide();
    }

    private void openNoNotificationsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.warning_customer));
        builder.setMessage(R.string.dont_have_any_notification);
        // The dialog is not cancelable, so the only way out is OK, which calls the superclass back
        // handling to leave the screen.
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                NotificationsActivity.super.onBackPressed();
            }
        });
        builder.show();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu: with click true it adds Undo, otherwise Edit,
        // both always shown in the action bar. The earlier item is removed first.
        menu.removeItem(R.id.action_undo);
        menu.removeItem(R.id.action_edit);
        if(click)
            menu.add(Menu.FIRST, R.id.action_undo, 0, R.string.undo).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        else
            menu.add(Menu.FIRST, R.id.action_edit, 0, getString(R.string.edit)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Edit flips click and shows every row's checkbox; the menu is only invalidated when the
        // flip made click true. Example: click is false, the user taps Edit, click becomes true,
        // and the menu is rebuilt with Undo.
        if (itemId == R.id.action_edit) {
            click = !click;
            for (Notification notification : notifications) {
                notification.setCheckBoxVisible(true);
            }
            notificationsAdapter.updateData(notifications);
            checkedNotifications = new ArrayList<>();

            if(click)
                NotificationsActivity.this.invalidateOptionsMenu();
            return true;
        }else if(itemId == R.id.action_undo){
            click = !click;
            for (Notification notification : notifications) {
                notification.setCheckBoxVisible(false);
            }
            notificationsAdapter.updateData(notifications);
            checkedNotifications = new ArrayList<>();
            if(!click)
                NotificationsActivity.this.invalidateOptionsMenu();
            floatingActionButton.setVisibility(View.GONE);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles one notification in the selection, so a second call with an equal notification
     * removes it. Example: select A, size becomes 1 and the button shows; select A again, size
     * drops to 0 and the button is hidden.
     */
    public void setCheckedNotifications(Notification notification){
        if(checkedNotifications.contains(notification)){
            checkedNotifications.remove(notification);
        }else{
            checkedNotifications.add(notification);
        }

        if(checkedNotifications.size() > 0)
            floatingActionButton.setVisibility(View.VISIBLE);
        else
            floatingActionButton.setVisibility(View.GONE);
    }
}
