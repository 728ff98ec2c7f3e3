/*
 * Verifies that giving data-sharing consent on My Account is saved, and that it clears the pending
 * badge on the navigation menu. Reopening the section must then show the switch already on.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;

import com.google.android.material.navigation.NavigationView;
import com.valvobex.candeiasandroid.R;

import org.junit.Test;

/** J42: the consent to share data with partners, kept by the server and shown on My Account. */
public class PrivacyDataProtectionTest extends MyAccountJobTest {

    /**
     * Reads the visibility of tv_clock inside the action view of the My Account menu item: VISIBLE
     * while consent is pending, GONE once it is given.
     */
    private int badge(MyAccountActivity account) {
        return ((NavigationView) account.findViewById(R.id.navigation_view)).getMenu()
                .findItem(R.id.i_my_acccount).getActionView().findViewById(R.id.tv_clock).getVisibility();
    }

    @Test
    public void consentGivenIsKeptAndClearsTheAlert() {
        MyAccountActivity account = openMyAccount("ricardo.pereira@email.com.br", "Ferias#2024");
        assertEquals(View.VISIBLE, badge(account));
        click(account, R.id.tv_privacy_and_data_protection);
        // The test waits for the legal text to load before touching the switch, which starts
        // unchecked for this account.
        waitUntil(() -> text(account, R.id.tv_description).startsWith("Em conformidade com a Lei Geral"));
        Switch consent = account.findViewById(R.id.zswitch);
        assertFalse(consent.isChecked());
        consent.performClick();
        confirm(account);
        waitUntil(() -> account.findViewById(R.id.zswitch) == null);
        assertEquals(View.GONE, badge(account));

        click(account, R.id.tv_privacy_and_data_protection);
        // The section is reopened after its form closed, so a checked switch shows the choice was
        // read back.
        assertTrue(((Switch) account.findViewById(R.id.zswitch)).isChecked());
    }
}
