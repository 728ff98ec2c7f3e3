/*
 * Wraps two platform calls in static methods: building a notification channel from an id, a name
 * and an importance, and registering a broadcast receiver with flags on the given activity,
 * returning any sticky intent it matches.
 */
package com.valvobex.candeiasandroid.util;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.valvobex.candeiasandroid.activities.NfseActivity;

public final class ApiCompatHelper {

    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static Intent registerReceiverWithFlags(NfseActivity context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }
}
