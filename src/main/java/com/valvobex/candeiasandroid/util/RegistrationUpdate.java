/*
 * Periodically sends a logged-in user to the account data screen, with the interval in days taken
 * from the registration_update remote config value. callUpdate works off the main thread: it
 * configures remote config, fetches and activates it, and on completion passes the value to
 * verify. verify stores a due date on its first run and, on later runs, opens the screen once that
 * date is reached.
 */
package com.valvobex.candeiasandroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.valvobex.candeiasandroid.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class RegistrationUpdate {

    private static final String LOG_TAG = RegistrationUpdate.class.getCanonicalName();

    /**
     * Shared across calls; the completion listener reads the instance assigned just before the
     * fetch.
     */
    private static FirebaseRemoteConfig firebaseRemoteConfig;

    public static final String DATE = "date";

    public static void callUpdate(final Context context) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Users without a token are skipped entirely, so no fetch happens and no date
                    // is stored.
                    if (context != null && Utility.userHasToken(context)) {
                        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings
                                .Builder()
                                .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(24))
                                .build();
                        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
                        // The listener is tied to the context cast to Activity, so a non-Activity
                        // context throws here and is only logged below.
                        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener((Activity)context, new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(Task<Boolean> task) {
                                if (task.isSuccessful()) {
                                    boolean updated = task.getResult();
                                    Log.d(LOG_TAG, "Config params updated: " + updated);

                                } else {
                                    Log.w(LOG_TAG, "Não foi possível carregar as informações do Firebase.");
                                }

                                // verify runs whether or not the fetch succeeded. On failure the
                                // value comes from what was active before or from the bundled
                                // defaults.
                                verify(Integer.parseInt(firebaseRemoteConfig.getString("registration_update")), context);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d(LOG_TAG, e.getMessage() != null ? e.getMessage() : "");
                }
            }
        });
    }

    private static void verify(int days, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("registration_update", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String countCallDate = prefs.getString(DATE, "");
        if (countCallDate.isEmpty()) {
            Calendar calendar = Calendar.getInstance();
            // With days set to 30, the first call stores the date 30 days ahead and opens nothing.
            calendar.add(Calendar.DAY_OF_MONTH, days);

            editor.putString(DATE, DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
            editor.commit();
        } else {
            Date date = DateUtils.setTimeToMidnight(DateUtils.brazilianStringDateToDate(prefs.getString(DATE, "")));
            Date today = DateUtils.setTimeToMidnight(new Date());

            // verify never rewrites the date once it is stored, so after it falls due each later
            // call opens the screen.
            if (today.after(date) || today.equals(date)) {
                Utility.callShowMyAccount(context, "open_data_fragment");
            }
        }
    }

}
