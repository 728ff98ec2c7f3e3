/*
 * Exercises the FAQ screens reached from the drawer: the question list and an answer, the word
 * search box, and its list of similar questions. It also covers a member without service requests
 * and a recreated activity. openFaq and openSearch log in the same member and chain drawer,
 * FaqActivity and search screen. Each test starts from its own login.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** J44: the FAQ from the drawer, a question's answer, and the search by words. */
public class FaqTest extends HelpJobTest {

    @Test
    public void drawerOpensTheFaqAndAQuestionShowsItsAnswer() {
        FaqActivity faq = openFaq();
        RecyclerView list = faq.findViewById(R.id.rv_faqs);
        // This member sees four questions.
        assertEquals(4, list.getAdapter().getItemCount());
        row(list, "Posso levar meu animal de estimação?").performClick();
        waitUntil(() -> faq.findViewById(R.id.tv_faq_answer) != null);
        assertEquals("Posso levar meu animal de estimação?", ((TextView) faq.findViewById(R.id.tv_faq_question)).getText().toString());
        assertEquals("Sim, nos hotéis marcados como pet friendly, mediante aceite do termo pet na reserva.",
                ((TextView) faq.findViewById(R.id.tv_faq_answer)).getText().toString().trim());
    }

    @Test
    public void searchFindsQuestionsHavingEveryWordTypedAndConfirmListsQuestionsLikeIt() {
        FaqAutoCompleteActivity search = openSearch();
        AutoCompleteTextView box = search.findViewById(R.id.autoComplete);
        box.setText("CANCELAR reserva");
        // Mixed case and two words still match one question, so the search ignores case and needs
        // every word typed.
        waitUntil(() -> box.getAdapter().getCount() == 1);
        // The tv_question view stays hidden while there are matches.
        assertEquals(View.GONE, search.findViewById(R.id.tv_question).getVisibility());
        box.showDropDown();
        // The dropdown's popup is read by reflection from the mPopup field so its first row can be
        // clicked like a member would.
        ListPopupWindow popup = ReflectionHelpers.getField(box, "mPopup");
        popup.getListView().performItemClick(new View(search), 0, 0);
        waitUntil(() -> search.findViewById(R.id.tv_faq_question) != null);
        assertEquals("Como faço para cancelar uma reserva?", text(search, R.id.tv_faq_question));

        // Confirming opens a new FaqActivity listing questions similar to the chosen one.
        click(search, R.id.btn_full_screen_dialog_confirm);
        FaqActivity like = follow(FaqActivity.class);
        assertEquals("Perguntas parecidas com Como faço para cancelar uma reserva?", text(like, R.id.tv_questions_like));
        RecyclerView list = like.findViewById(R.id.rv_faqs);
        // Two similar questions are listed, and the pet question is expected among them.
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(row(list, "Posso levar meu animal de estimação?"));
    }

    @Test
    public void searchShowsNoResultsForWordsNoActiveMemberQuestionHas() {
        FaqAutoCompleteActivity search = openSearch();
        AutoCompleteTextView box = search.findViewById(R.id.autoComplete);
        box.setText("boleto cancelar");
        // These two words appear together in no question, so the view shown when there are no
        // results becomes visible.
        waitUntil(() -> search.findViewById(R.id.tv_question).getVisibility() == View.VISIBLE);
        assertEquals(0, box.getAdapter().getCount());
        box.setText("repasses");
        // Both conditions are waited on together, because the visible tv_question may still be
        // left over from the previous text.
        waitUntil(() -> box.getAdapter().getCount() == 0 && search.findViewById(R.id.tv_question).getVisibility() == View.VISIBLE);
        box.setText("reserva telefone");
        waitUntil(() -> search.findViewById(R.id.tv_question).getVisibility() == View.VISIBLE);
        assertEquals(0, box.getAdapter().getCount());
    }

    @Test
    public void memberWithoutServiceRequestsSeesNoRequestsTab() {
        MainActivity home = logIn("mariana.lima@email.com.br", "Candeias@2024");
        drawer(home, R.id.ic_faq);
        FaqActivity faq = follow(FaqActivity.class);
        // This member has no service requests, so the tab bar is hidden and the pager holds only
        // one page.
        assertEquals(View.GONE, faq.findViewById(R.id.tab).getVisibility());
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) faq.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void turningTheDeviceKeepsTheFaqOpen() {
        MainActivity home = logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        drawer(home, R.id.ic_faq);
        // The activity is built from the intent the drawer started, so recreate can simulate
        // turning the device.
        ActivityController<FaqActivity> faq = Robolectric.buildActivity(FaqActivity.class, nextStarted(FaqActivity.class)).setup();
        faq.recreate();
        // Nothing new is started by recreating, and the list still holds the same four questions.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(4, ((RecyclerView) faq.get().findViewById(R.id.rv_faqs)).getAdapter().getItemCount());
    }

    private FaqActivity openFaq() {
        MainActivity home = logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        drawer(home, R.id.ic_faq);
        return follow(FaqActivity.class);
    }

    private FaqAutoCompleteActivity openSearch() {
        FaqActivity faq = openFaq();
        click(faq, R.id.et_autocomplete);
        return follow(FaqAutoCompleteActivity.class);
    }
}
