/*
 * Logs in and checks each member field that My Account, opened from the drawer, shows.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;

import com.valvobex.candeiasandroid.R;

import org.junit.Test;

/** J40: the member's data on My Account, opened from the drawer. */
public class MyAccountTest extends MyAccountJobTest {

    @Test
    public void drawerOpensTheMembersData() {
        MyAccountActivity account = openMyAccount("ricardo.pereira@email.com.br", "Ferias#2024");
        assertEquals("Ricardo Alves Pereira", text(account, R.id.tv_customer_name));
        assertEquals("352.718.640-90", text(account, R.id.tv_cpf));
        assertEquals("02/11/1979", text(account, R.id.tv_birth_date));
        assertEquals("ricardo.pereira@email.com.br", text(account, R.id.tv_email));
        assertEquals("(31) 98765-1020", text(account, R.id.tv_phones));
        // The address is joined into one line: street and number, district, city and state.
        assertEquals("Avenida do Contorno, 6061 - Savassi, Belo Horizonte - MG", text(account, R.id.tv_address));
    }
}
