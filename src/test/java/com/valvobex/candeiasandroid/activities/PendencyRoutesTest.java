package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valvobex.candeiasandroid.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J30 rules: each pendency type leads where PendenciesAdapter sends it. */
public class PendencyRoutesTest extends StayTest {

    private PendenciesActivity pendencies(String... extraTypes) {
        for (String type : extraTypes) {
            JsonObject pendency = new JsonObject();
            pendency.addProperty("usuario_id", 101);
            pendency.addProperty("tipo", type);
            pendency.addProperty("referencia", 90398);
            pendency.addProperty("descricao", "Pendência " + type);
            pendency.addProperty("valor", "R$ 0,00");
            pendency.addProperty("conteudo_completo", "Atualize seus dados de contribuinte.");
            server.state().getAsJsonArray("pendencies").add(pendency);
        }
        MainActivity home = logIn(MARIANA, MARIANA_PASSWORD);
        waitUntil(() -> home.findViewById(R.id.pendencies_card).isShown());
        click(home, R.id.pendencies_card);
        return follow(PendenciesActivity.class);
    }

    @Test
    public void checkinPendenciesOpenTheCheckinOrHomeWithoutOnlineCheckin() {
        PendenciesActivity list = pendencies("check-in");
        tapRow(list, R.id.recyclerView, "reserva 90405");
        follow(CheckinActivity.class);
        tapRow(list, R.id.recyclerView, "Pendência check-in");
        nextStarted(MainActivity.class);
    }

    @Test
    public void paymentAndContactPendenciesOpenTheirScreens() {
        PendenciesActivity list = pendencies("contribuinte", "seguro");
        tapRow(list, R.id.recyclerView, "Consumo no hotel");
        nextStarted(ConsumptionActivity.class);
        tapRow(list, R.id.recyclerView, "Mensalidade de março");
        nextStarted(PaymentPlanActivity.class);

        tapRow(list, R.id.recyclerView, "Pendência contribuinte");
        ShadowAlertDialog contributor = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Atualize seus dados de contribuinte.", contributor.getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextStarted(ContactActivity.class);

        tapRow(list, R.id.recyclerView, "Pendência seguro");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(list.getString(R.string.unavailable_pendency_payment), message.getText().toString());
    }
}
