/*
 * Follows a member's service request through the FAQ screen's requests tab or a tapped push,
 * answering the support reply with no and a comment, or yes and a rating. Each answer is confirmed
 * from the menu, a dialog or snackbar reports the outcome, and the request is reopened to see the
 * status and thread the server now returns. One test answers from a screen whose request was
 * closed meanwhile, and one puts a long message into the server's JSON state to check the
 * full-text view.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valvobex.candeiasandroid.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** J45: follow up a service request: answer "not solved" with a comment, or "solved" with a rating. */
public class ServiceRequestTest extends HelpJobTest {

    /**
     * The support reply in the seeded thread; rows are found by this exact text, so it must match
     * the server's data.
     */
    private static final String ANSWER = "O estorno foi solicitado à operadora em 03/12 e aparece na próxima fatura. Isso resolveu sua solicitação?";

    @Test
    public void notSolvedPostsACommentThatTheThreadThenShows() {
        MainActivity home = logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        drawer(home, R.id.ic_faq);
        ServiceRequestActivity request = openRequest(follow(FaqActivity.class), "Reembolso de reserva cancelada");
        // Status while the request waits for the member's answer.
        assertEquals("Aguardando seu retorno", text(request, R.id.tv_status));

        View answer = row(request.findViewById(R.id.rv_messages), ANSWER);
        answer.findViewById(R.id.btn_no).performClick();
        // Choosing no leaves confirm disabled until a comment is typed.
        assertFalse(confirmEnabled(request));
        ((EditText) answer.findViewById(R.id.et_reply)).setText("O valor não apareceu na fatura de dezembro.");
        assertTrue(confirmEnabled(request));
        shadowOf(request).clickMenuItem(R.id.action_confirm);
        // The confirmation dialog appears only after the post completes, so the test polls for its
        // message.
        waitUntil(() -> request.getString(R.string.question_sent_message).equals(dialogMessage()));
        press(DialogInterface.BUTTON_POSITIVE);

        FaqActivity faq = follow(FaqActivity.class);
        // Closing the dialog returns to the FAQ screen on its requests tab, index 1.
        assertEquals(1, ((ViewPager) faq.findViewById(R.id.pager)).getCurrentItem());
        ServiceRequestActivity reopened = openRequest(faq, "Reembolso de reserva cancelada");
        assertEquals("Em atendimento", text(reopened, R.id.tv_status));
        RecyclerView thread = reopened.findViewById(R.id.rv_messages);
        // The posted comment adds a row, so the thread now holds three items.
        assertEquals(3, thread.getAdapter().getItemCount());
        View mine = row(thread, "O valor não apareceu na fatura de dezembro.");
        assertEquals("Resposta associado", text(mine, R.id.tv_type));
        assertEquals(View.GONE, row(thread, ANSWER).findViewById(R.id.ll_yes_or_no).getVisibility());
    }

    @Test
    public void solvedFromThePushPostsTheRatingAndItsRequiredReason() {
        logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        // The push data carry the request id and a click action, so the tap opens that request
        // directly.
        tap(push("title", "Sua solicitação foi respondida", "body", "Veja a resposta do atendimento.",
                "click_action", "service_request", "service_request_id", "7002"));
        ServiceRequestActivity request = follow(ServiceRequestActivity.class);
        assertEquals("Atualização de endereço", text(request, R.id.tv_subject));

        View answer = row(request.findViewById(R.id.rv_messages), "Atualizamos o CEP do seu cadastro. Isso resolveu sua solicitação?");
        answer.findViewById(R.id.btn_yes).performClick();
        assertTrue(confirmEnabled(request));
        SeekBar scale = answer.findViewById(R.id.seekBar);
        scale.setProgress(1);
        // setProgress from code does not call onStopTrackingTouch, which the framework calls only
        // at the end of a touch drag, so the listener is called directly. Progress 1 then shows
        // the reason field and disables confirm until a reason is typed.
        shadowOf(scale).getOnSeekBarChangeListener().onStopTrackingTouch(scale);
        assertEquals(View.VISIBLE, answer.findViewById(R.id.ll_reason).getVisibility());
        assertFalse(confirmEnabled(request));
        ((EditText) answer.findViewById(R.id.et_reply)).setText("Resolveram, mas levou uma semana.");
        shadowOf(request).clickMenuItem(R.id.action_confirm);
        waitUntil(() -> request.getString(R.string.rating_sent_message).equals(dialogMessage()));
        press(DialogInterface.BUTTON_POSITIVE);

        ServiceRequestActivity reopened = openRequest(follow(FaqActivity.class), "Atualização de endereço");
        assertEquals("Resolvida", text(reopened, R.id.tv_status));
        assertEquals(View.GONE, row(reopened.findViewById(R.id.rv_messages), "Atualizamos o CEP do seu cadastro. Isso resolveu sua solicitação?")
                .findViewById(R.id.ll_yes_or_no).getVisibility());
    }

    @Test
    public void replyToARequestClosedMeanwhileShowsTheRefusal() {
        MainActivity home = logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        drawer(home, R.id.ic_faq);
        FaqActivity faq = follow(FaqActivity.class);
        ServiceRequestActivity stale = openRequest(faq, "Reembolso de reserva cancelada");
        // Two screens on the same request; the second answers first, leaving the first with a view
        // that no longer matches the server.
        ServiceRequestActivity current = openRequest(faq, "Reembolso de reserva cancelada");
        row(current.findViewById(R.id.rv_messages), ANSWER).findViewById(R.id.btn_yes).performClick();
        shadowOf(current).clickMenuItem(R.id.action_confirm);
        waitUntil(() -> current.getString(R.string.rating_sent_message).equals(dialogMessage()));

        // The stale screen still shows yes and no, so its reply is sent and the server refuses it.
        View answer = row(stale.findViewById(R.id.rv_messages), ANSWER);
        answer.findViewById(R.id.btn_no).performClick();
        ((EditText) answer.findViewById(R.id.et_reply)).setText("Ainda não recebi.");
        shadowOf(stale).clickMenuItem(R.id.action_confirm);
        waitUntil(() -> snackbarText(stale) != null);
        assertEquals("Esta solicitação já foi encerrada.", snackbarText(stale));
    }

    @Test
    public void aLongRequestMessageOpensWholeInTheFullView() {
        String message = "Mudei de endereço e não consigo alterar o CEP no cadastro.\nEndereço antigo: Rua das Flores, 120, Salvador.\n"
                + "Endereço novo: Avenida Sete de Setembro, 845, Salvador.\nCEP novo: 40060-001.\nPodem atualizar, por favor?";
        // Changed before logging in, so every later fetch returns the long text; index 1 must be
        // the request opened below by its subject.
        server.state().getAsJsonArray("service_requests").get(1).getAsJsonObject().addProperty("mensagem", message);
        MainActivity home = logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        drawer(home, R.id.ic_faq);
        ServiceRequestActivity request = openRequest(follow(FaqActivity.class), "Atualização de endereço");
        TextView cut = request.findViewById(R.id.tv_message);
        // The tap waits until the message view has its click listener.
        waitUntil(cut::hasOnClickListeners);
        tap(cut);
        Fragment full = request.getSupportFragmentManager().findFragmentByTag("full_comment_fragment");
        TextView whole = full.getView().findViewById(R.id.tv_message);
        assertEquals(message, whole.getText().toString());
        // Four line breaks give five lines; the max lines and the view height must cover them all,
        // so no text is cut off.
        assertEquals(5, whole.getLineCount());
        assertTrue(whole.getMaxLines() + " lines shown", whole.getMaxLines() >= whole.getLineCount() && whole.getHeight() >= whole.getLayout().getHeight());
    }

    /**
     * Shows the requests tab, waits for its list to exist, taps the row holding the subject and
     * returns the screen that opens.
     */
    private ServiceRequestActivity openRequest(FaqActivity faq, String subject) {
        ((ViewPager) faq.findViewById(R.id.pager)).setCurrentItem(1);
        // The tab's list view exists only once its fragment is created, so the lookup is polled.
        waitUntil(() -> faq.findViewById(R.id.rv_requests) != null);
        row(faq.findViewById(R.id.rv_requests), subject).performClick();
        return follow(ServiceRequestActivity.class);
    }

    private static boolean confirmEnabled(ServiceRequestActivity request) {
        // The menu is read through reflection from the activity's field named menu, and the
        // confirm item's enabled state is returned.
        return ((Menu) ReflectionHelpers.getField(request, "menu")).findItem(R.id.action_confirm).isEnabled();
    }
}
