/*
 * Drives the accredited-area login from the start screen against the test server, then checks the
 * screen that follows and the accredited flag kept in shared preferences. One helper walks from
 * the entry button to the submitted form, and the tests differ only in the credential pair and in
 * the server state set before it.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvobex.candeiasandroid.JobTest;
import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J4: a partner enters the accredited area with credential and CPF. */
public class AccreditedAreaTest extends JobTest {

    /**
     * Returns the login screen itself rather than the next one, so a test can read its snackbar
     * and use it as the context for the preference check.
     */
    private AccreditedLoginActivity access(String credential, String cpf) {
        InitScreenActivity entry = Robolectric.buildActivity(InitScreenActivity.class).setup().get();
        click(entry, R.id.btn_accredited_area);
        AccreditedLoginActivity screen = follow(AccreditedLoginActivity.class);
        type(screen, R.id.credential, credential);
        type(screen, R.id.cpf, cpf);
        click(screen, R.id.btn_access);
        return screen;
    }

    @Test
    public void credentialAndCpfOpenHomeAsAccredited() {
        AccreditedLoginActivity screen = access("40215", "740.318.265-08");
        nextStarted(MainActivity.class);
        assertTrue(SharedPreferencesUtil.isAccredited(screen));
    }

    @Test
    public void refusalsShowTheServersMessage() {
        AccreditedLoginActivity screen = access("40388", "529.982.247-25");
        // The refusal shows only after the server answers, so the text is awaited before it is
        // compared.
        waitUntil(() -> snackbarText(screen) != null);
        assertEquals("Credenciamento inativo. Procure a Central de Atendimento.", snackbarText(screen));
        assertFalse(SharedPreferencesUtil.isAccredited(screen));
    }

    @Test
    public void anOutdatedAppGetsTheUpdateNotice() {
        // Raising the server's minimum version turns away even the pair that succeeds in the first
        // test.
        server.state().addProperty("minimum_app_version", 105);
        AccreditedLoginActivity screen = access("40215", "740.318.265-08");
        waitUntil(() -> snackbarText(screen) != null);
        assertEquals("Esta versão do app não é mais aceita. Atualize o app para continuar.", snackbarText(screen));
        assertFalse(SharedPreferencesUtil.isAccredited(screen));
    }
}
