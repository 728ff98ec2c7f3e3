package com.valvobex.candeiasandroid.activities;

import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvobex.candeiasandroid.R;

import org.robolectric.shadows.ShadowDialog;

/** Helpers of the booking job tests (J16-J19): from the search to the booking screen and its dialogs. */
public abstract class BookingJobTest extends SearchJobTest {

    static final String RICARDO = "ricardo.pereira@email.com.br";
    static final String RICARDO_PASSWORD = "Ferias#2024";

    /** Logs in, searches the hotel by name for the nights and children's ages given, picks the class and opens the booking screen. */
    protected BookActivity openBook(String email, String password, String typed, String hotelName, int from, int to, String className, int... childAges) {
        HotelAvailabilitySearchActivity search = openSearch(logIn(email, password));
        pickDestination(search, typed, hotelName);
        pickDates(search, day(from), day(to));
        for (int age : childAges) {
            addChild(search, age);
        }
        HotelActivity hotel = search(search, HotelActivity.class);
        click(hotel, R.id.btn_classes);
        ClassesActivity classes = follow(ClassesActivity.class);
        waitUntil(() -> find(classes.findViewById(R.id.rv_hotel_classes), className) != null);
        tap(find(classes.findViewById(R.id.rv_hotel_classes), className));
        if (ClassActivity.class.getName().equals(peekClass())) {
            click(follow(ClassActivity.class), R.id.btn_next);
        }
        return follow(BookActivity.class);
    }

    /** Types in the destination dialog and taps the suggestion shown with the value given. */
    @Override
    protected void pickDestination(HotelAvailabilitySearchActivity search, String typed, String value) {
        android.widget.AutoCompleteTextView field = search.findViewById(R.id.autoComplete);
        field.setText(typed);
        int[] position = {-1};
        waitUntil(() -> {
            for (int i = 0; i < field.getAdapter().getCount(); i++) {
                if (value.equals(field.getAdapter().getItem(i).toString())) {
                    position[0] = i;
                }
            }
            return position[0] >= 0;
        });
        android.widget.ListView list = new android.widget.ListView(search);
        list.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(list, null, position[0], position[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J16 as Ricardo: the Standard class of the Gramado hotel for two, with a guest found by CPF; the summary it opens. */
    protected ResumeActivity bookRoom() {
        BookActivity book = openBook(RICARDO, RICARDO_PASSWORD, "gramado", "Hotel Candeias Gramado", 30, 33, "Standard");
        openGuests(book);
        addGuest(book, "390.533.447-05", "Ana Paula Lima", "12/09/1990", "Sra.");
        confirmDialog(book);
        acceptTerms(book);
        click(book, R.id.btn_book);
        return follow(ResumeActivity.class);
    }

    /** The class name of the next activity the app starts, once it starts one. */
    private String peekClass() {
        String[] name = new String[1];
        waitUntil(() -> {
            android.content.Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            name[0] = next == null ? null : next.getComponent().getClassName();
            return name[0] != null;
        });
        return name[0];
    }

    /** Opens the guests dialog, once it has loaded its countries list, which adding any guest reads. */
    protected void openGuests(BookActivity book) {
        click(book, R.id.ll_add_guests);
        waitUntil(() -> book.findViewById(R.id.btn_new_other_guest) != null
                && ((Spinner) book.findViewById(R.id.sp_countries)).getCount() > 1);
    }

    /** In the guests dialog, adds a guest by CPF and birth date (the name comes from the server) or, without CPF, as a foreigner. */
    protected void addGuest(BookActivity book, String cpf, String name, String birthDate, String treatment) {
        click(book, R.id.btn_new_other_guest);
        if (cpf != null) {
            type(book, R.id.et_cpf, cpf);
            shadowOf(Looper.getMainLooper()).idle();
            type(book, R.id.et_birth_date, birthDate);
            waitUntil(() -> ((TextView) book.findViewById(R.id.et_full_name)).getText().toString().equals(name));
        } else {
            click(book, R.id.cb_foreign);
            ((Spinner) book.findViewById(R.id.sp_countries)).setSelection(2);
            type(book, R.id.et_document, "P" + birthDate.replace("/", ""));
            type(book, R.id.et_full_name, name);
            type(book, R.id.et_birth_date, birthDate);
        }
        Spinner gender = book.findViewById(R.id.sp_gender);
        for (int i = 0; i < gender.getCount(); i++) {
            if (gender.getItemAtPosition(i).toString().equals(treatment)) {
                gender.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        click(book, R.id.btn_add_other_guest);
    }

    /** Confirms the full-screen dialog on top. */
    protected void confirmDialog(BookActivity book) {
        click(book, R.id.btn_full_screen_dialog_confirm);
    }

    protected void acceptTerms(BookActivity book) {
        click(book, R.id.ll_terms_and_conditions);
        confirmDialog(book);
    }

    /** The alert dialog on top, once one shows. */
    protected AlertDialog alert() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected String alertMessage() {
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    /** The booking the server holds with the id given. */
    protected JsonObject booking(Object id) {
        for (JsonElement e : server.state().getAsJsonArray("bookings")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(String.valueOf(id))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
