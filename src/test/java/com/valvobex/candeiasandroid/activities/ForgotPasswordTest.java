/*
 * Drives the login screen's forgot-password form under Robolectric. A shared helper opens the
 * form. Each test then enters a CPF or an e-mail, taps recover and reads the snackbar that the
 * reply produces. A known CPF closes the form, while an unknown e-mail leaves it open.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valvobex.candeiasandroid.JobTest;
import com.valvobex.candeiasandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J5: recover the password from the login screen, by CPF or e-mail. */
public class ForgotPasswordTest extends JobTest {

    private LoginActivity openForgotPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forgot_password);
        // The tap only starts showing the form, so the helper waits until the recover button is in
        // the view tree before returning it to the tests.
        waitUntil(() -> login.findViewById(R.id.btn_recover_password) != null);
        return login;
    }

    @Test
    public void knownCpfGetsTheServersMessageOnTheLoginScreen() {
        LoginActivity login = openForgotPassword();
        // Before anything is typed, the form's info text must already show the contact phone
        // number.
        assertTrue(((TextView) login.findViewById(R.id.tv_info)).getText().toString().contains("(71) 3555-0104"));
        type(login, R.id.et_cpf, "52998224725");
        click(login, R.id.btn_recover_password);
        // The snackbar appears only once the request has answered, so the test polls for it
        // instead of reading it right after the click.
        waitUntil(() -> snackbarText(login) != null);
        assertEquals("Enviamos as instruções para criar uma nova senha para o e-mail m*****@email.com.br.", snackbarText(login));
        // A missing recover button shows that the form was dismissed after the success message.
        assertNull(login.findViewById(R.id.btn_recover_password));
    }

    @Test
    public void unknownEmailGetsTheServersRefusal() {
        LoginActivity login = openForgotPassword();
        type(login, R.id.et_email, "ninguem@email.com.br");
        click(login, R.id.btn_recover_password);
        waitUntil(() -> snackbarText(login) != null);
        assertEquals("Não encontramos um acesso com o e-mail ou CPF informado.", snackbarText(login));
        // After a refusal the recover button is still present, so the form stays open.
        assertNotNull(login.findViewById(R.id.btn_recover_password));
    }
}
