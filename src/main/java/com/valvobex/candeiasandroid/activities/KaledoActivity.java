/*
 * "+Benefícios" partner club. PostKaledoAuthenticationAsyncTask signs the user in at the partner
 * and passes the result under "kaledo". On success the club's redirect URL is opened in a Custom
 * Tab, as the app opens server-given web pages elsewhere (Utility.redirectToWebsiteThreeDS), once
 * when the screen is created and again from the access button. Without success or without a
 * redirect, the server's message is shown instead.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.KaledoAuthentication;
import com.valvobex.candeiasandroid.util.Utility;

public class KaledoActivity extends AppCompatActivity {

    private static final String LOG_TAG = KaledoActivity.class.getCanonicalName();

    private KaledoAuthentication kaledoAuthentication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaledo);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.kaledo_title);
        }

        kaledoAuthentication = (KaledoAuthentication) getIntent().getSerializableExtra("kaledo");

        TextView tvMessage = findViewById(R.id.tv_kaledo_message);
        Button btnAccess = findViewById(R.id.btn_kaledo_access);

        if (kaledoAuthentication != null && kaledoAuthentication.isSuccess()
                && kaledoAuthentication.getRedirect() != null && !kaledoAuthentication.getRedirect().isEmpty()) {

            tvMessage.setText(R.string.kaledo_redirect_info);
            btnAccess.setVisibility(View.VISIBLE);
            btnAccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openKaledo();
                }
            });

            // Opened only on the first creation, so returning from the Custom Tab or recreating
            // the screen does not open the club again by itself.
            if (savedInstanceState == null) {
                openKaledo();
            }
        } else {
            // The server's message explains the failure; without one a generic text is shown.
            if (kaledoAuthentication != null && kaledoAuthentication.getMessage() != null
                    && !kaledoAuthentication.getMessage().isEmpty()) {
                tvMessage.setText(kaledoAuthentication.getMessage());
            } else {
                tvMessage.setText(R.string.kaledo_unavailable);
            }
            btnAccess.setVisibility(View.GONE);
        }
    }

    private void openKaledo() {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(null);
            builder.setToolbarColor(getResources().getColor(R.color.primary));
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse(kaledoAuthentication.getRedirect()));
        } catch (ActivityNotFoundException e) {
            // No browser on the device.
            Log.e(LOG_TAG, "Nenhum navegador para abrir o clube de vantagens", e);
            Utility.showInfoSnackbar(findViewById(R.id.main), R.string.kaledo_unavailable, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
