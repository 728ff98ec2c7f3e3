/*
 * Start screen with a background video and three buttons. One opens an external link whose URL is
 * read from Firebase Remote Config; the other two open the member and accredited login screens.
 * onCreate wires the listeners before initializeFirebaseConfig assigns firebaseRemoteConfig. That
 * order works because the link listener reads the field only when clicked, after onCreate has
 * finished.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.VideoUtility;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class InitScreenActivity extends AppCompatActivity {

    private Button btnAssociate;
    private Button btnLogin;
    private Button btnAccreditedArea;

    private FirebaseRemoteConfig firebaseRemoteConfig;

    private static final String LOG_TAG = InitScreenActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_screen);

        btnAssociate = findViewById(R.id.btn_associate);
        btnLogin = findViewById(R.id.btn_login);
        btnAccreditedArea = findViewById(R.id.btn_accredited_area);

        redirectNavigate();
        redirectLogin();

        VideoUtility.displayVideo((VideoView) findViewById(R.id.vv_video));

        initializeFirebaseConfig();
    }


    /**
     * Cached config younger than 86400 seconds (24 hours) is reused instead of fetched again.
     * Until a fetch succeeds, values come from the remote_config_defaults XML.
     */
    public void initializeFirebaseConfig() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(86400L)
                .build();

        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        CustomProgressBar customProgressBar = new CustomProgressBar(null, this);
        // Shown while the fetch runs; the completion listener below hides it.
        customProgressBar.show();

        // The listener is not Activity-scoped, so it still runs if this screen stops before the
        // fetch completes. The progress bar is hidden on success and on failure alike.
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // The result tells whether this call activated newly fetched values; a
                            // successful fetch can still return false.
                            boolean updated = task.getResult();
                            Log.d(LOG_TAG, "Config params updated: " + updated);
                        } else {
                            Log.w(LOG_TAG, "Não foi possível carregar as informações do Firebase.");
                        }

                        // A listener added without an executor already runs on the main thread,
                        // where this runs the hide at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                customProgressBar.hide();
                            }
                        });
                    }
                });
    }

    private void redirectNavigate() {
        btnAssociate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read at click time, so it reflects whichever config, default or
                // fetched, is active at that moment.
                Intent viewIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse(firebaseRemoteConfig.getString("associate_url")));
                startActivity(viewIntent);
            }
        });
    }

    private void redirectLogin() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InitScreenActivity.this, LoginActivity.class));
            }
        });

        // The second listener is set here as well, so redirectLogin wires both login buttons.
        btnAccreditedArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InitScreenActivity.this, AccreditedLoginActivity.class));
            }
        });
    }


}
