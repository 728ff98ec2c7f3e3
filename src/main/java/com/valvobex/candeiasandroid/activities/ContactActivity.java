/*
 * Contact screen inside the navigation drawer: once the toolbar and drawer are set up, it
 * configures Firebase Remote Config and passes it to Utility.displayContactInfos, which fills the
 * contact views.
 */
package com.valvobex.candeiasandroid.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class ContactActivity extends NavDrawerActivity {

    private static final String LOG_TAG = ContactActivity.class.getName();

    private TextView tvWhatsapp;
    private TextView tvPhone;
    private TextView tvPhone0800;
    private TextView tvSaturdayServiceHours;
    private TextView tvBusinessHours;
    private TextView tvVersion;
    private FirebaseRemoteConfig firebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because the toolbar and drawer setup look up views in it.
        setContentView(R.layout.activity_contact);

        //Toolbar
        initToolbar();
        setupDrawerLayout(true);

        loadInfos();
    }

    public void loadInfos() {

        //Initializing firebase remote config
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Remote values are fetched again at most once every 86400 seconds, that is once a day;
        // until a fetch succeeds, the defaults from remote_config_defaults apply.
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(86400)
                .build();
        // The settings and defaults are applied asynchronously and not awaited, so
        // displayContactInfos runs right after both are scheduled.
        firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);

        //Setting defaults for values
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        Utility.displayContactInfos(this, firebaseRemoteConfig);
    }
}
