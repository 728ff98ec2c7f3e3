/*
 * Books a room, changes it from the summary screen and then cancels the booking, checking each
 * step both on screen and in the fake server's JSON state. The booking id is read from the
 * SearchValuesHolder singleton once bookRoom returns, and is then used to look the booking up on
 * the server after each change.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** J18: the booking summary: change to another free room, then cancel the booking. */
public class ReviewBookingTest extends BookingJobTest {

    @Test
    public void theRoomIsChangedAndTheBookingCancelled() {
        ResumeActivity resume = bookRoom();
        String id = String.valueOf(SearchValuesHolder.getInstance().getSearchValues().getBooking().getId());
        String before = ((TextView) resume.findViewById(R.id.tv_room_code)).getText().toString();

        click(resume, R.id.tv_change_room);
        // The room options fill in after the change dialog opens, so the test waits for the group
        // to hold at least one radio button.
        waitUntil(() -> resume.findViewById(R.id.group) != null && ((RadioGroup) resume.findViewById(R.id.group)).getChildCount() > 0);
        RadioGroup rooms = resume.findViewById(R.id.group);
        for (int i = 0; i < rooms.getChildCount(); i++) {
            // Each option's label ends with a space and a room code, and none may end with the
            // current code, so the room already held is not offered.
            assertTrue(((RadioButton) rooms.getChildAt(i)).getText().toString(), !((RadioButton) rooms.getChildAt(i)).getText().toString().endsWith(" " + before));
        }
        ((RadioButton) rooms.getChildAt(0)).performClick();
        click(resume, R.id.btn_full_screen_dialog_confirm);
        // The code on screen changes only once the change is done, so this waits until it differs
        // from the old one.
        waitUntil(() -> !((TextView) resume.findViewById(R.id.tv_room_code)).getText().toString().equals(before));
        String after = ((TextView) resume.findViewById(R.id.tv_room_code)).getText().toString();
        assertEquals(after, booking(id).getAsJsonObject("hotel").getAsJsonObject("room").get("code").getAsString());
        assertNotEquals(before, after);

        resume.onOptionsItemSelected(new RoboMenuItem(R.id.action_cancel));
        // In this cancel dialog the negative button is the one that confirms the cancellation.
        alert().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        MainActivity home = follow(MainActivity.class);
        waitUntil(() -> home.getString(R.string.cancel_booking_success).equals(snackbarText(home)));
        assertEquals("cancelada", booking(id).get("status").getAsString());
        for (JsonElement held : server.state().getAsJsonArray("occupancy")) {
            // Entries without a booking_id map to null, which never equals the id string, so only
            // an entry still tied to this booking can fail.
            assertNotEquals(id, ((JsonObject) held).has("booking_id") ? held.getAsJsonObject().get("booking_id").getAsString() : null);
        }
    }
}
