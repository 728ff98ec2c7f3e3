package com.valvobex.candeiasandroid.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvobex.candeiasandroid.JobTest;
import com.valvobex.candeiasandroid.R;

import java.util.ArrayList;
import java.util.List;

/** Base of the my-bookings and stay tests (J25-J30): reaching the bookings and reading screens. */
abstract class StayTest extends JobTest {

    static final String MARIANA = "mariana.lima@email.com.br";
    static final String MARIANA_PASSWORD = "Candeias@2024";

    /** Logs in and opens "Reservas" from home's quick menu. */
    MyBookingsActivity openMyBookings(String email, String password) {
        MainActivity home = logIn(email, password);
        ((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.recyclerView)).scrollToPosition(1);
        waitUntil(() -> find(home.findViewById(R.id.recyclerView), "Reservas") != null);
        tap(find(home.findViewById(R.id.recyclerView), "Reservas"));
        return follow(MyBookingsActivity.class);
    }

    /** Every visible text under root. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the row of the list showing the text, scrolling the list to each row in turn. */
    void tapRow(Activity activity, int listId, String text) {
        RecyclerView list = activity.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount() && find(list, text) == null; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        tap(find(list, text));
    }

    /** The texts of every row of the list. */
    List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            texts.addAll(texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return texts;
    }

    /** The view of the row showing the text that holds the view with that id (a row's button). */
    static View inRow(View list, String text, int id) {
        View view = find(list, text);
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    /** The server's booking with that id. */
    JsonObject booking(int id) {
        for (JsonElement e : server.state().getAsJsonArray("bookings")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
