/*
 * Sends pushes to the device, logs in and opens the notifications inbox from the drawer. The tests
 * check the read state as row background colours, the message screen with its action, swipe delete
 * with undo, bulk delete until the inbox is empty, and an expired push losing its action. Pushes
 * are stored in shared preferences, so stored() reads them back to check each change.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.NotificationsAdapter;
import com.valvobex.candeiasandroid.adapters.SwipeToDeleteNotificationCallback;
import com.valvobex.candeiasandroid.models.Notification;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J48: the inbox lists the stored pushes with their read state; a row opens the message and its action. */
public class NotificationsTest extends HelpJobTest {

    @Test
    public void inboxListsThePushesAndARowOpensTheMessageAndItsAction() {
        MainActivity home = receiveTwoAndLogIn();
        drawer(home, R.id.ic_notifications);
        NotificationsActivity inbox = follow(NotificationsActivity.class);
        RecyclerView list = inbox.findViewById(R.id.recyclerView);
        // Both pushes sent before login are listed.
        assertEquals(2, list.getAdapter().getItemCount());
        View birthday = row(list, "Um presente para você");
        // An unread row has the lighten background.
        assertEquals(inbox.getResources().getColor(R.color.monochromaticLighten), ((ColorDrawable) birthday.getBackground()).getColor());

        birthday.performClick();
        NotificationActivity message = follow(NotificationActivity.class);
        assertEquals("Um presente para você", text(message, R.id.tv_title));
        // The HTML body is shown as plain text without its tags; the trim removes any whitespace
        // left around it.
        assertEquals("Preparamos uma surpresa no seu aniversário.", text(message, R.id.tv_body_complete).trim());
        assertEquals("Ver surpresa", text(message, R.id.btn_click_action));
        // Opening one of two unread pushes leaves one unread.
        assertEquals(1, SharedPreferencesUtil.getSizeOfUnreadMessages(message));
        // Once read, the same row switches to the lightest background.
        assertEquals(inbox.getResources().getColor(R.color.monochromaticLightest),
                ((ColorDrawable) row(list, "Um presente para você").getBackground()).getColor());

        // The push's click_action opens the birthday screen.
        click(message, R.id.btn_click_action);
        follow(HappyBirthdayActivity.class);
    }

    @Test
    public void swipeDeletesARowAndUndoPutsItBack() {
        MainActivity home = receiveTwoAndLogIn();
        drawer(home, R.id.ic_notifications);
        NotificationsActivity inbox = follow(NotificationsActivity.class);
        RecyclerView list = inbox.findViewById(R.id.recyclerView);
        NotificationsAdapter adapter = (NotificationsAdapter) list.getAdapter();
        // The swipe callback is called directly with a left swipe instead of simulating the
        // gesture, on the row found by its title.
        new SwipeToDeleteNotificationCallback(adapter).onSwiped(list.getChildViewHolder(row(list, "Reserva confirmada")), ItemTouchHelper.LEFT);
        assertEquals(1, adapter.getItemCount());
        // The deletion reaches the stored list, not only the adapter.
        assertEquals(1, stored().size());
        waitUntil(() -> inbox.getString(R.string.deleted_item).equals(snackbarText(inbox)));

        // Tapping the snackbar's undo action, then idling the main looper to run the posted work,
        // must restore both the row and the stored push.
        inbox.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getItemCount());
        assertEquals(2, stored().size());
    }

    @Test
    public void bulkDeleteOfEveryRowEmptiesTheInboxAndSaysSo() {
        MainActivity home = receiveTwoAndLogIn();
        drawer(home, R.id.ic_notifications);
        NotificationsActivity inbox = follow(NotificationsActivity.class);
        RecyclerView list = inbox.findViewById(R.id.recyclerView);
        // Edit mode shows a checkbox on each row.
        shadowOf(inbox).clickMenuItem(R.id.action_edit);
        row(list, "Reserva confirmada").findViewById(R.id.cb).performClick();
        row(list, "Um presente para você").findViewById(R.id.cb).performClick();
        // The delete button is shown once rows are selected.
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.fab).getVisibility());
        click(inbox, R.id.fab);
        // Confirming the delete empties the stored pushes, and the inbox then opens a dialog
        // saying there are none.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(stored().isEmpty());
        assertEquals(inbox.getString(R.string.dont_have_any_notification), dialogMessage());
        // The neutral button closes the inbox.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(inbox.isFinishing());
    }

    @Test
    public void expiredPushHidesItsActionButton() {
        // The expiration date is in the past, so the action must not be offered.
        push("title", "Oferta de fim de ano", "body", "Diárias com desconto.", "click_action", "search_bar",
                "click_action_label", "Buscar hotéis", "push_expiration_date", "2020-01-31");
        MainActivity home = logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        drawer(home, R.id.ic_notifications);
        NotificationsActivity inbox = follow(NotificationsActivity.class);
        row(inbox.findViewById(R.id.recyclerView), "Oferta de fim de ano").performClick();
        NotificationActivity message = follow(NotificationActivity.class);
        assertEquals("Diárias com desconto.", text(message, R.id.tv_body_complete));
        // isShown is false if the button or any parent is not visible.
        assertFalse(message.findViewById(R.id.btn_click_action).isShown());
    }

    /**
     * Sends two pushes before login, the first with an action, label and HTML body and the second
     * with only a title and body, then logs in and returns home.
     */
    private MainActivity receiveTwoAndLogIn() {
        push("title", "Um presente para você", "body", "Abra para ver.", "click_action", "birthday_banner",
                "click_action_label", "Ver surpresa", "body_complete", "<p>Preparamos uma <b>surpresa</b> no seu aniversário.</p>");
        push("title", "Reserva confirmada", "body", "Sua reserva no Hotel Mar Azul foi confirmada.");
        return logIn("ricardo.pereira@email.com.br", "Ferias#2024");
    }

    /**
     * Reads the pushes back from shared preferences for the application.
     */
    private static List<Notification> stored() {
        return SharedPreferencesUtil.getNotifications(RuntimeEnvironment.getApplication());
    }
}
