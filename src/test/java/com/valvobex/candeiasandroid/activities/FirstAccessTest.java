/*
 * Runs first access across the screen's four pager pages, each found by its fragment class:
 * identity, contact and password, SMS code, and success. The fake server checks the identity
 * against a membership, records every SMS it sends in server.sms, and only accepts the latest
 * code. The happy path enters a wrong code first, asks for a resend, types the new code and then
 * logs in with the new password. The other test shows that a birth date one day off matches no
 * membership.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valvobex.candeiasandroid.JobTest;
import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.fragments.FirstAccessFirstStepFragment;
import com.valvobex.candeiasandroid.fragments.FirstAccessSecondStepFragment;
import com.valvobex.candeiasandroid.fragments.FirstAccessSuccessFragment;
import com.valvobex.candeiasandroid.fragments.FirstAccessThirdStepFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J6: first access, from the identity to the SMS code; then the new password logs in. */
public class FirstAccessTest extends JobTest {

    private FirstAccessActivity openFirstAccess() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_first_access);
        return follow(FirstAccessActivity.class);
    }

    /**
     * Returns the view of the first fragment that is an instance of the given step class; if none
     * is attached, it fails with that class's simple name.
     */
    private View page(FirstAccessActivity screen, Class<? extends Fragment> step) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (step.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(step.getSimpleName());
    }

    private void fill(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Only the birth date differs between callers; the series, number and CPF are fixed, and next
     * is pressed at once.
     */
    private void typeIdentity(View identity, String birthDate) {
        fill(identity, R.id.et_serie, "E");
        fill(identity, R.id.et_number, "51374");
        fill(identity, R.id.et_birth_date, birthDate);
        fill(identity, R.id.et_cpf, "07352961895");
        identity.findViewById(R.id.btn_next).performClick();
    }

    /** Clears the code's six fields and types the code, one digit a field, as the member would. */
    private void typeCode(View page, String code) {
        // The fields are listed from last to first, so the second loop writes fields[5 - i]: for
        // code 123456, et_first gets 1 and et_sixth gets 6.
        int[] fields = {R.id.et_sixth, R.id.et_fifth, R.id.et_fourth, R.id.et_third, R.id.et_second, R.id.et_first};
        for (int field : fields) {
            // Every field is cleared before typing, so digits left from an earlier attempt don't
            // mix with the new code.
            fill(page, field, "");
        }
        for (int i = 0; i < 6; i++) {
            fill(page, fields[5 - i], code.substring(i, i + 1));
        }
    }

    private String lastSmsCode() {
        // Each SMS is held as an array whose index 0 is the phone number and index 1 the text; the
        // first run of six digits in the latest message is taken as the code.
        Matcher matcher = Pattern.compile("\\d{6}").matcher(server.sms.get(server.sms.size() - 1)[1]);
        matcher.find();
        return matcher.group();
    }

    @Test
    public void memberCreatesAccessWithTheSmsCodeAndLogsIn() {
        FirstAccessActivity screen = openFirstAccess();
        ViewPager pager = screen.findViewById(R.id.pager);
        typeIdentity(page(screen, FirstAccessFirstStepFragment.class), "12/07/1991");
        waitUntil(() -> pager.getCurrentItem() == 1);

        View contact = page(screen, FirstAccessSecondStepFragment.class);
        assertEquals("(71) 98844-2177", text(contact, R.id.et_phone));
        fill(contact, R.id.et_email, "joana.carvalho@email.com.br");
        fill(contact, R.id.et_password, "Sol#2026");
        fill(contact, R.id.et_confirm_password, "Sol#2026");
        contact.findViewById(R.id.btn_next).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> pager.getCurrentItem() == 2);
        // The first SMS went to the phone number shown on the contact page.
        assertEquals("(71) 98844-2177", server.sms.get(0)[0]);

        View code = page(screen, FirstAccessThirdStepFragment.class);
        String first = lastSmsCode();
        // Any code other than the one sent works as the wrong code: 000000 is used unless that was
        // the real code, in which case 111111 is used.
        typeCode(code, first.equals("000000") ? "111111" : "000000");
        waitUntil(() -> snackbarText(screen) != null);
        assertEquals("Código inválido. Confira o código recebido por SMS.", snackbarText(screen));
        // A wrong code keeps the pager on the code page.
        assertEquals(2, pager.getCurrentItem());

        code.findViewById(R.id.tv_resend).performClick();
        // The resend produces a second SMS, and lastSmsCode then reads that newer code.
        waitUntil(() -> server.sms.size() == 2);
        typeCode(code, lastSmsCode());
        waitUntil(() -> pager.getCurrentItem() == 3);

        View success = page(screen, FirstAccessSuccessFragment.class);
        assertEquals("Joana Matos Carvalho", text(success, R.id.tv_holder_name));
        assertEquals("joana.carvalho@email.com.br", text(success, R.id.tv_email));
        LinearLayout memberships = success.findViewById(R.id.ll_memberships);
        // The success page lists the membership matching the series and number typed in the
        // identity step.
        assertEquals("Série E - Título 51374", text(memberships.getChildAt(0), R.id.tv_series_number));
        success.findViewById(R.id.btn_login).performClick();
        follow(LoginActivity.class);
        logIn("joana.carvalho@email.com.br", "Sol#2026");
    }

    @Test
    public void identityThatMatchesNoTitleIsRefused() {
        FirstAccessActivity screen = openFirstAccess();
        typeIdentity(page(screen, FirstAccessFirstStepFragment.class), "13/07/1991");
        waitUntil(() -> snackbarText(screen) != null);
        assertEquals("Os dados informados não conferem com os de nenhum título.", snackbarText(screen));
        // Refused identity data leaves the pager on its first page.
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
    }
}
