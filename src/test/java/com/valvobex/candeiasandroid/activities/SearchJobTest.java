package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.timessquare.CalendarPickerView;
import com.valvobex.candeiasandroid.JobTest;
import com.valvobex.candeiasandroid.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers of the search job tests: the search screen's fields, filled as a user does. */
@Config(qualifiers = "h1600dp")
public abstract class SearchJobTest extends JobTest {

    /** Home's search field opens the search screen with the destination dialog open. */
    protected HotelAvailabilitySearchActivity openSearch(MainActivity main) {
        main.findViewById(R.id.tv_search_field).performClick();
        return follow(HotelAvailabilitySearchActivity.class);
    }

    /** Types in the destination dialog and picks the suggestion shown with the value given. */
    protected void pickDestination(HotelAvailabilitySearchActivity search, String typed, String value) {
        AutoCompleteTextView field = search.findViewById(R.id.autoComplete);
        field.setText(typed);
        waitUntil(() -> position(field, value) >= 0);
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        field.onCommitCompletion(new CompletionInfo(0, position(field, value), value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int position(AutoCompleteTextView field, String value) {
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (value.equals(field.getAdapter().getItem(i).toString())) {
                return i;
            }
        }
        return -1;
    }

    /** Picks the period in the calendar dialog. */
    protected void pickDates(HotelAvailabilitySearchActivity search, Date start, Date end) {
        click(search, R.id.et_period);
        CalendarPickerView calendar = search.findViewById(R.id.calendar_view_fragment);
        calendar.selectDate(start);
        calendar.selectDate(end);
        click(search, R.id.btn_full_screen_dialog_confirm);
    }

    /** Adds a child and picks its age in the age dialog. */
    protected void addChild(HotelAvailabilitySearchActivity search, int age) {
        click(search, R.id.btn_plus_children);
        LinearLayout rows = search.findViewById(R.id.parent_linear_layout);
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.et_add_child_age).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(age);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Midnight, the number of days from today. */
    protected static Date day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DATE, fromToday);
        return day.getTime();
    }

    /** Every text shown under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static List<String> texts(Activity activity, int id) {
        return texts(activity.findViewById(id));
    }

    /** The search screen's search button, once the results screen of the kind given opens. */
    protected <T extends Activity> T search(HotelAvailabilitySearchActivity search, Class<T> result) {
        click(search, R.id.btn_search);
        return follow(result);
    }

    /** The link the hotel page's share button hands to the share sheet. */
    protected String shareLink(HotelActivity hotel) {
        click(hotel, R.id.btn_share);
        Intent[] chooser = new Intent[1];
        waitUntil(() -> (chooser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The member's favourite searches as the server holds them now. */
    protected List<JsonObject> favorites() {
        List<JsonObject> favorites = new ArrayList<>();
        for (JsonElement e : server.state().getAsJsonArray("favorite_searches")) {
            favorites.add(e.getAsJsonObject());
        }
        return favorites;
    }
}
