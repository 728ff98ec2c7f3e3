/*
 * Checks logging out from two sides: the member taps logout on My Account, and the server ends the
 * session on its own. Both end on the login screen with no account of the app's type left in
 * AccountManager. The first test also reads the server state to see that the device's push token
 * stays registered but is no longer tied to a user, and that the device record loses its session
 * token. The push token given to the device is reset after each test.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;

import android.accounts.AccountManager;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.valvobex.candeiasandroid.JobTest;
import com.valvobex.candeiasandroid.PushTokenTest;
import com.valvobex.candeiasandroid.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J43: logging out removes the account and returns to the login screen. */
public class LogoutTest extends JobTest {

    /**
     * Counts the accounts of the app's account type on the Robolectric application; a logout is
     * expected to bring this to zero.
     */
    private static int accounts() {
        return AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.valvobex").length;
    }

    private static String storedToken() {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        // Reads the auth token of the first account of that type; with no account stored, the
        // index throws, so call it only while logged in.
        return manager.peekAuthToken(manager.getAccountsByType("com.valvobex")[0], "com.valvobex");
    }

    /** Ends the session of a token on the server, as another client of the server would. */
    private int endSession(String token) throws Exception {
        // Sends a POST straight to the test server, outside the app, so the app only learns of the
        // ended session on its next request.
        HttpURLConnection logout = (HttpURLConnection) new URL(server.baseUrl() + "/api/logout").openConnection();
        logout.setRequestMethod("POST");
        logout.setRequestProperty("token", "Authorization: Bearer " + token);
        // Returns the HTTP status; the caller expects 200.
        return logout.getResponseCode();
    }

    private MyAccountActivity openMyAccount(MainActivity home) {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.i_my_acccount, 0);
        return follow(MyAccountActivity.class);
    }

    /**
     * JUnit runs this after every test, failing ones included, so a push token set for the device
     * does not leak into other tests.
     */
    @After
    public void forgetPushToken() throws Exception {
        PushTokenTest.deviceHasNoPushToken();
    }

    @Test
    public void myAccountsLogoutRemovesTheAccountAndOpensLogin() throws Exception {
        PushTokenTest.deviceHasPushToken("fcm-aparelho-ricardo-1");
        MyAccountActivity account = openMyAccount(logIn("ricardo.pereira@email.com.br", "Ferias#2024"));
        // Logout asks for confirmation first, so the positive button of the newest dialog is
        // pressed to go on.
        click(account, R.id.tv_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextStarted(LoginActivity.class);
        assertEquals(0, accounts());
        // Polled because the push token is sent on a background call: the server must keep exactly
        // one token and its user_id must turn null.
        waitUntil(() -> server.state().getAsJsonArray("firebase_tokens").size() == 1
                && server.state().getAsJsonArray("firebase_tokens").get(0).getAsJsonObject().get("user_id").isJsonNull());
        // The kept token must be the same one the device was given before logging in.
        assertEquals("fcm-aparelho-ricardo-1", server.state().getAsJsonArray("firebase_tokens").get(0).getAsJsonObject().get("token").getAsString());
        JsonObject device = server.state().getAsJsonArray("devices").get(0).getAsJsonObject();
        // The device object is read once and then polled until its session token is null.
        waitUntil(() -> device.get("token").isJsonNull());
    }

    @Test
    public void aSessionTheServerEndedLogsOutOnTheNextCall() throws Exception {
        MainActivity home = logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        // Ends the stored session on the server while the app still holds the token.
        assertEquals(200, endSession(storedToken()));

        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.i_my_acccount, 0);
        // Opening My Account makes a call with the ended token, which must send the app back to
        // login and remove the account.
        nextStarted(LoginActivity.class);
        assertEquals(0, accounts());
    }
}
