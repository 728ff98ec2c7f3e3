/*
 * Logs in, hands the messaging service a birthday push and opens the screen that its notification
 * tap resolves to. It expects that screen to lead on to the greeting, which shows a fixed message.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;

import com.valvobex.candeiasandroid.R;

import org.junit.Test;

/** J50b: the birthday push opens the greeting. */
public class HappyBirthdayTest extends HelpJobTest {

    @Test
    public void birthdayPushOpensTheGreeting() {
        logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        // The push's click_action is birthday_banner, and the MainActivity opened by the tap is
        // expected to pass on to HappyBirthdayActivity.
        tap(push("title", "Parabéns, Ricardo!", "body", "Hoje o dia é seu.", "click_action", "birthday_banner"));
        HappyBirthdayActivity greeting = follow(HappyBirthdayActivity.class);
        assertEquals("Feliz aniversário!\nDesejamos a você um novo ano cheio de alegrias e ótimas viagens.",
                text(greeting, R.id.tv_message).trim());
    }
}
