/*
 * Builds the splash screen under Robolectric and checks where it hands off. With nothing logged in
 * it must reach the entry screen; after logIn it must start home, so the login made before the
 * build is the only input that changes the route.
 */
package com.valvobex.candeiasandroid.activities;

import com.valvobex.candeiasandroid.JobTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1: the launcher routes to the entry screen, or home once an account is stored. */
public class OpenAppTest extends JobTest {

    @Test
    public void withoutAccountTheSplashOpensTheEntryScreen() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        InitScreenActivity screen = follow(InitScreenActivity.class);
        System.out.println("Tela a que o app chega: " + screen.getClass().getSimpleName());
    }

    @Test
    public void withAccountTheSplashOpensHome() {
        logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        nextStarted(MainActivity.class);
    }
}
