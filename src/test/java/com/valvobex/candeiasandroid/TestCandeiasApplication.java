package com.valvobex.candeiasandroid;

import com.google.firebase.FirebaseApp;

/**
 * The application as Robolectric starts it: Robolectric creates no content provider before
 * Application.onCreate, so this does what the manifest's FirebaseInitProvider does on a device
 * first, then runs the app's own onCreate.
 */
public class TestCandeiasApplication extends CandeiasApplication {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
