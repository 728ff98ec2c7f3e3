/*
 * Receives a deep-link URI and hands it straight to MainActivity in the "data_uri" extra,
 * finishing itself at once both on first launch and when a new intent arrives.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;

public class DeepLinkActivity extends AppCompatActivity {

    private static final String LOG_TAG = DeepLinkActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deep_link);

        Uri data = getIntent().getData();

        redirect(data);

    }

    private void redirect(Uri data) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("data_uri", data);
        startActivity(intent);
        finish();
    }
    /**
     * Covers the case where this activity is already running and a new link is delivered to it
     * instead of to onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        redirect(intent.getData());
    }
}
