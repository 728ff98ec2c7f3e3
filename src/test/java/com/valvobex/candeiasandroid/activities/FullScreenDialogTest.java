/*
 * Checks that the search screen's full-screen dialogs drop a choice when closed and keep it when
 * confirmed. The close helper asserts the dialog's toolbar title, finds the close control by its
 * content description, clicks it and drains the main looper. The test first closes the destination
 * dialog that is showing once the search opens. It then selects a date and closes the calendar,
 * comparing the period field before and after. Finally it confirms dates with pickDates.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.squareup.timessquare.CalendarPickerView;
import com.valvobex.candeiasandroid.R;

import java.util.ArrayList;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/** The full-screen dialog's discard (its close button) and confirm, through the search's dialogs. */
public class FullScreenDialogTest extends SearchJobTest {

    private void close(HotelAvailabilitySearchActivity search, String title) {
        ArrayList<View> found = new ArrayList<>();
        Toolbar toolbar = search.findViewById(R.id.toolbar_full_screen_dialog);
        assertEquals(title, toolbar.getTitle().toString());
        // The close control is matched by a content description equal to the close string, not by
        // id, and found.get(0) throws if nothing matches.
        toolbar.findViewsWithText(found, search.getString(R.string.close), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        // Idling the main looper runs the queued dismissal, so the null checks that follow see the
        // dialog gone.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closeDiscardsTheChoiceAndConfirmKeepsIt() {
        HotelAvailabilitySearchActivity search = openSearch(logIn("ricardo.pereira@email.com.br", "Ferias#2024"));
        close(search, search.getString(R.string.destination));
        assertNull(search.findViewById(R.id.toolbar_full_screen_dialog));
        EditText period = search.findViewById(R.id.et_period);
        // The period text is captured here so that both the discard and the confirm can be
        // compared against it.
        String before = period.getText().toString();

        click(search, R.id.et_period);
        ((CalendarPickerView) search.findViewById(R.id.calendar_view_fragment)).selectDate(day(40));
        close(search, search.getString(R.string.select_dates_title));
        assertNull(search.findViewById(R.id.calendar_view_fragment));
        // Unchanged text shows that closing discarded the selected date.
        assertEquals(before, period.getText().toString());

        // Confirming a range does change the field, which proves the earlier unchanged text came
        // from the discard.
        pickDates(search, day(40), day(42));
        assertNull(search.findViewById(R.id.calendar_view_fragment));
        assertNotEquals(before, period.getText().toString());
    }
}
