package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.valvobex.candeiasandroid.CustomFirebaseMessagingService;
import com.valvobex.candeiasandroid.JobTest;
import com.valvobex.candeiasandroid.R;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drawer, list-row and dialog steps shared by the help and inbox job tests. */
public abstract class HelpJobTest extends JobTest {

    private static int messages;

    /**
     * Hands the messaging service a data message (key, value, ...) as FCM would, and returns the
     * intent that a tap on the system notification it posts starts (the one-shot tap is spent).
     */
    protected Intent push(String... data) {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < data.length; i += 2) {
            values.put(data[i], data[i + 1]);
        }
        CustomFirebaseMessagingService service = Robolectric.buildService(CustomFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage.Builder("candeias@fcm.googleapis.com")
                .setMessageId("msg-" + (++messages)).setData(values).build());
        PendingIntent tap = shadowOf(manager).getAllNotifications().get(0).contentIntent;
        Intent intent = shadowOf(tap).getSavedIntent();
        tap.cancel();
        return intent;
    }

    /** Opens the screen that the intent resolves to, as the system does on a notification tap. */
    protected MainActivity tap(Intent intent) {
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals(MainActivity.class.getName(), target.name);
        return Robolectric.buildActivity(MainActivity.class, new Intent(intent)).setup().get();
    }

    /** Taps a drawer entry of the screen. */
    protected void drawer(Activity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the list that shows the text given, or null. */
    protected View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog on screen. */
    protected void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog on screen. */
    protected String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
