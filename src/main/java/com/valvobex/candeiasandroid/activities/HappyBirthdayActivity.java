/*
 * Shows a birthday greeting screen inside the navigation drawer layout, filling one text view from
 * a string resource.
 */
package com.valvobex.candeiasandroid.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.util.Utility;

public class HappyBirthdayActivity extends NavDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_happy_birthday);
        initToolbar();
        setupDrawerLayout(true);

        TextView tv_message = (TextView) findViewById(R.id.tv_message);
        // The resource goes through Utility.displayHTMLTextView rather than setText, so any markup
        // it contains is handled by that helper.
        Utility.displayHTMLTextView(tv_message, getResources().getString(R.string.birthday_message));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
