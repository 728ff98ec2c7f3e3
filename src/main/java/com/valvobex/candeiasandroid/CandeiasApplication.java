/*
 * Turns on Crashlytics crash reporting once the application process is created, before any
 * activity or service runs.
 */
package com.valvobex.candeiasandroid;

import android.app.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CandeiasApplication extends Application {
    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }
}
