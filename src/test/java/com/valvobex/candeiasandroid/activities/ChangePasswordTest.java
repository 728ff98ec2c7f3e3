/*
 * Drives a password change on the account screen and checks the outcome at login and on the fake
 * server's accounts. changePassword always opens the account with the same member and types the
 * same new password twice, so the only difference between the tests is whether the
 * current-password field is right. On success the app is expected to land on LoginActivity with a
 * confirmation snackbar. After that, a fresh login screen must refuse the old password and accept
 * the new one. On failure the account screen must stay, with its form still present.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.valvobex.candeiasandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J41: change the password on My Account; then only the new one logs in. */
public class ChangePasswordTest extends MyAccountJobTest {

    /**
     * The new password goes into both the new and confirmed fields, so a mismatch there can never
     * be the reason for a refusal; only the current value passed in decides the result.
     */
    private MyAccountActivity changePassword(String current) {
        MyAccountActivity account = openMyAccount("ricardo.pereira@email.com.br", "Ferias#2024");
        click(account, R.id.tv_initclick);
        type(account, R.id.old_password, current);
        type(account, R.id.new_password, "Verao#2026");
        type(account, R.id.confirmed_password, "Verao#2026");
        confirm(account);
        return account;
    }

    @Test
    public void newPasswordLogsInAndTheOldIsRefused() {
        changePassword("Ferias#2024");
        LoginActivity login = follow(LoginActivity.class);
        waitUntil(() -> snackbarText(login) != null);
        assertEquals(login.getString(R.string.change_password_successfully), snackbarText(login));
        // The confirmation snackbar has to be gone before the second login attempt, whose own
        // snackbar is read next.
        waitForSnackbarToGo(login);

        // A new LoginActivity is built instead of reusing the redirected one, so the refused
        // attempt starts from empty fields.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.email, "ricardo.pereira@email.com.br");
        type(again, R.id.password, "Ferias#2024");
        click(again, R.id.email_sign_in_button);
        waitUntil(() -> snackbarText(again) != null);
        assertEquals("E-mail ou senha incorretos.", snackbarText(again));
        // The test ends by logging in through the shared helper with the new password.
        logIn("ricardo.pereira@email.com.br", "Verao#2026");
    }

    @Test
    public void wrongCurrentPasswordIsRefused() {
        MyAccountActivity account = changePassword("Errada#2024");
        waitUntil(() -> snackbarText(account) != null);
        assertEquals("A senha atual está incorreta.", snackbarText(account));
        // Finding the old-password field again shows the refusal left the member on the change
        // form.
        assertNotNull(account.findViewById(R.id.old_password));
    }
}
