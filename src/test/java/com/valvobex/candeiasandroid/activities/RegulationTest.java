package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valvobex.candeiasandroid.R;

import org.junit.Test;

/**
 * J47: the regulation and the statute are PDFs on the club's hosts, which this host can't reach,
 * so each screen takes its error path back to Home.
 */
public class RegulationTest extends HelpJobTest {

    @Test
    public void unreachablePdfsSendTheMemberBackHome() {
        MainActivity home = logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        drawer(home, R.id.ic_regulation);
        follow(RegulationActivity.class);
        assertTrue((nextStarted(MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        drawer(home, R.id.ic_statute);
        follow(StatuteActivity.class);
        nextStarted(MainActivity.class);
    }
}
