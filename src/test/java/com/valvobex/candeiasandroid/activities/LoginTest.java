/*
 * Covers e-mail and password login. The right password leaves one account of type com.valvobex and
 * a stored token. A wrong password shows the reply in a snackbar and adds no account. Empty fields
 * are stopped on the form itself.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;

import com.google.android.material.textfield.TextInputLayout;
import com.valvobex.candeiasandroid.JobTest;
import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.util.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J3: log in with the member's e-mail and password. */
public class LoginTest extends JobTest {

    @Test
    public void rightPasswordStoresTheAccountAndOpensHome() {
        logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        // Exactly one account of the app's type must exist afterwards.
        assertEquals(1, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.valvobex").length);
        assertTrue(Utility.userHasToken(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, "ricardo.pereira@email.com.br");
        type(login, R.id.password, "errada123");
        click(login, R.id.email_sign_in_button);
        waitUntil(() -> snackbarText(login) != null);
        assertEquals("E-mail ou senha incorretos.", snackbarText(login));
        // No account is added after a refused login.
        assertEquals(0, AccountManager.get(login).getAccountsByType("com.valvobex").length);
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyCall() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.email_sign_in_button);
        // The required-field error is read from the TextInputLayout that wraps the field, not from
        // the EditText.
        assertEquals(login.getString(R.string.error_field_required),
                String.valueOf(((TextInputLayout) login.findViewById(R.id.textInputLayout)).getError()));
        // No recorded request headers means the server received no request.
        assertNull(server.lastHeaders());
    }
}
