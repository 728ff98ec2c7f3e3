/*
 * Checks what happens to the session stored in the AccountManager as members log in and move
 * between drawer screens. Tokens are read straight from the account store and compared with the
 * fake server's JSON list of devices. Three cases are covered: a reported OS release change renews
 * the token, a dependent whose holder is inactive is logged out with a notice, and a membership
 * awaiting confirmation opens its confirmation while keeping the token.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.valvobex.candeiasandroid.JobTest;
import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** J8: the checks every drawer screen runs on the member's session. */
public class SessionChecksTest extends JobTest {

    private static AccountManager accounts() {
        return AccountManager.get(RuntimeEnvironment.getApplication());
    }

    private static String storedToken() {
        Account[] found = accounts().getAccountsByType("com.valvobex");
        // Returns null when no account of the type exists; otherwise the first account's token,
        // read with the same string as the token type.
        return found.length == 0 ? null : accounts().peekAuthToken(found[0], "com.valvobex");
    }

    private String serverTokenOfDevice(int deviceId) {
        for (JsonElement e : server.state().getAsJsonArray("devices")) {
            if (e.getAsJsonObject().get("id").getAsInt() == deviceId) {
                return e.getAsJsonObject().get("token").getAsString();
            }
        }
        // Returns null when no device has that id.
        return null;
    }

    @Test
    public void aSystemUpdateRenewsTheTokenOnTheNextDrawerScreen() {
        MainActivity home = logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        String first = storedToken();
        // Reporting another OS release is what prompts the next drawer screen to renew the token.
        ShadowBuild.setVersionRelease("16");
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.ic_contact, 0);
        follow(ContactActivity.class);
        // first must be non-null here, or the lambda throws; the renewal ends when the stored
        // token changes.
        waitUntil(() -> !first.equals(storedToken()));
        // The new stored token must be the one the server holds for this device's id.
        assertEquals(serverTokenOfDevice(SharedPreferencesUtil.getDeviceID(home)), storedToken());
    }

    @Test
    public void aDependentOfAnInactiveHolderIsSentToLoginWithTheNotice() {
        logIn("beatriz.nogueira@email.com.br", "Beatriz2020");
        LoginActivity login = follow(LoginActivity.class);
        assertEquals(0, accounts().getAccountsByType("com.valvobex").length);
        boolean shown = false;
        // Every shown dialog is scanned, as the notice need not be the latest; dialogs without a
        // message view are skipped by the null check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            shown |= message != null && login.getString(R.string.inactive_user).equals(message.getText().toString());
        }
        assertTrue(shown);
    }

    @Test
    public void aMembershipAwaitingConfirmationOpensTheConfirmation() {
        logIn("fernanda.ribeiro@email.com.br", "Praia2025!");
        assertTrue(nextStarted(MembershipOnlineConfirmationFirstStepActivity.class).hasExtra("membership_online_confirmation"));
        // Unlike the inactive case, the member's token stays stored.
        assertNotEquals(null, storedToken());
    }
}
