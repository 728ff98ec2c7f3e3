/*
 * Shows one stored notification in full, looked up by the "notification_id" extra of the launching
 * intent. Its JSON data decides the rest. An HTML "body_complete" replaces the plain body, and UTM
 * fields are stored. A labelled "click_action" enables a button that hands the data to
 * PushNotificationUtil.verifyPush, and an expiration date can hide that button. An "image_url"
 * loads a picture. If the extra, the stored notification or its data is missing, the screen keeps
 * its layout defaults.
 */
package com.valvobex.candeiasandroid.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Notification;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ImageUtil;
import com.valvobex.candeiasandroid.util.PushNotificationUtil;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;
import com.valvobex.candeiasandroid.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class NotificationActivity extends AppCompatActivity {
    private static final String LOG_TAG = NotificationActivity.class.getCanonicalName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // The extra is read with getSerializableExtra and cast, so the id must have been stored as
        // a String value.
        if (this.getIntent().hasExtra("notification_id")) {
            Notification notification = SharedPreferencesUtil.getNotificationByID(this,
                    (String) this.getIntent().getSerializableExtra("notification_id"));
            if (notification != null) {
                TextView tvTitle = findViewById(R.id.tv_title);
                tvTitle.setText(notification.getTitle());

                TextView tvBody = findViewById(R.id.tv_body_complete);
                final JSONObject jsonData = notification.getData();

                if (jsonData != null) {
                    // When "body_complete" exists it is rendered as HTML in place of the short
                    // body; a JSONException here leaves the body view unset and is only logged.
                    if (jsonData.has("body_complete")) {
                        try {
                            Utility.displayHTMLTextView(tvBody, jsonData.getString("body_complete"));
                        } catch (JSONException je) {
                            Log.e(LOG_TAG, je.getMessage());
                        }
                    } else {
                        tvBody.setText(notification.getBody());
                    }

                    // UTM values are stored before any button or image handling, so they are saved
                    // even if a later JSON read fails.
                    PushNotificationUtil.storeUtmInfos(jsonData, this);
                    // One try block covers the button, expiry and image steps: a JSONException at
                    // any read skips every step after it, e.g. a failing expiration read means the
                    // image is never loaded.
                    try {
                        final Button btnClickAction = findViewById(R.id.btn_click_action);
                        // Both keys must be present and non-empty for the button to be shown with
                        // the label as its text.
                        if (jsonData.has("click_action") && jsonData.has("click_action_label")
                            && !jsonData.getString("click_action").isEmpty()
                            && !jsonData.getString("click_action_label").isEmpty()) {

                            String btnText = jsonData.getString("click_action_label");
                            btnClickAction.setVisibility(View.VISIBLE);
                            btnClickAction.setText(btnText);
                            // The listener keeps jsonData and passes it to verifyPush with false
                            // on every tap.
                            btnClickAction.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    PushNotificationUtil.verifyPush(NotificationActivity.this, jsonData, false);
                                }
                            });

                        } else {
                            btnClickAction.setVisibility(View.GONE);
                        }

                        // When an expiration date is given, this check runs after the label check
                        // and sets the button's final visibility: visible if the label check showed
                        // it and the date is today or later, hidden otherwise.
                        if (jsonData.has("push_expiration_date") && !jsonData.getString("push_expiration_date").isEmpty()) {
                            Date expirationDate = DateUtils.stringDateToDate(jsonData.getString("push_expiration_date"));
                            boolean expired = !DateUtils.isDateGreaterThanOrEqualToToday(expirationDate);

                            if (!expired && btnClickAction.getVisibility() == View.VISIBLE)
                                btnClickAction.setVisibility(View.VISIBLE);
                            else
                                btnClickAction.setVisibility(View.GONE);
                        }

                        final ImageView imageView = findViewById(R.id.iv_image);
                        // With a non-empty "image_url" the image is loaded, with
                        // fallback_notificacao passed as the fallback drawable.
                        if (jsonData.has("image_url") && !jsonData.getString("image_url").isEmpty()) {
                            ImageUtil.displayImage(imageView, jsonData.getString("image_url"), R.drawable.fallback_notificacao);
                        }
                    } catch (JSONException je) {
                        Log.e(LOG_TAG, je.getMessage());
                    }

                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow goes through onBackPressed, so it follows the same back-stack
        // rule as the back key.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Uses the framework fragment manager: with entries on its back stack the top one is
        // popped and the activity stays; with none, the default back behavior runs.
        if (this.getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            this.getFragmentManager().popBackStack();
        }
    }
}
