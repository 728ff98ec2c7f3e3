package com.valvobex.candeiasandroid.activities;

import android.app.Activity;

import com.google.android.material.navigation.NavigationView;
import com.valvobex.candeiasandroid.JobTest;
import com.valvobex.candeiasandroid.R;

/** Base of the My Account job tests: logs in and opens My Account from the drawer. */
public abstract class MyAccountJobTest extends JobTest {

    protected MyAccountActivity openMyAccount(String email, String password) {
        MainActivity home = logIn(email, password);
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.i_my_acccount, 0);
        return follow(MyAccountActivity.class);
    }

    /** Taps the confirm button of the full-screen dialog that is open. */
    protected void confirm(Activity screen) {
        click(screen, R.id.btn_full_screen_dialog_confirm);
    }
}
