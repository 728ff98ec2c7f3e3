/*
 * Edits My Account in two flows. In the first, the phones and then the address are changed, and a
 * CEP lookup fills the street before the number is typed. In the second, an old date stored in the
 * registration_update preferences forces an update that walks through the contact form, then the
 * address form, and finally moves the stored date 180 days ahead.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.util.DateUtils;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J38: contact and home address kept up to date from My Account, and the forced update. */
public class PersonalDataTest extends MyAccountJobTest {

    @Test
    public void contactAndAddressChangesShowOnMyAccount() {
        MyAccountActivity account = openMyAccount("ricardo.pereira@email.com.br", "Ferias#2024");
        click(account, R.id.tv_change_info);
        type(account, R.id.tie_cellphone, "(31) 99123-4567");
        type(account, R.id.tie_home_phone, "(31) 3222-1100");
        confirm(account);
        waitUntil(() -> text(account, R.id.tv_phones).equals("(31) 99123-4567 / (31) 3222-1100"));

        click(account, R.id.tv_address_change);
        type(account, R.id.et_cep, "40140110");
        // Typing the CEP starts a lookup, so the test waits for the street to be filled from it
        // before typing the number.
        waitUntil(() -> text(account, R.id.et_street).equals("Avenida Sete de Setembro"));
        type(account, R.id.et_number, "1500");
        // With an empty complement, the summary goes straight from the number to the district.
        type(account, R.id.et_complement, "");
        confirm(account);
        waitUntil(() -> text(account, R.id.tv_address).equals("Avenida Sete de Setembro, 1500 - Vitória, Salvador - BA"));
    }

    @Test
    public void dueRegistrationUpdateLeadsThroughContactThenAddress() {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the old date is already stored when logIn runs and
        // home decides whether an update is due.
        app.getSharedPreferences("registration_update", 0).edit().putString("date", "01/01/2020").commit();
        logIn("mariana.lima@email.com.br", "Candeias@2024");
        MyAccountActivity account = follow(MyAccountActivity.class);
        waitUntil(() -> account.findViewById(R.id.tie_cellphone) != null);
        confirm(account);
        waitUntil(() -> account.findViewById(R.id.et_cep) != null && account.findViewById(R.id.tie_cellphone) == null);
        confirm(account);
        waitUntil(() -> !account.isRegistrationUpdate() && account.findViewById(R.id.et_cep) == null);
        // The expected date is today plus 180 days, formatted dd/MM/yyyy the way the preference
        // holds it.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 180);
        waitUntil(() -> DateUtils.formatDate(due.getTime(), "dd/MM/yyyy")
                .equals(app.getSharedPreferences("registration_update", 0).getString("date", "")));
    }
}
