/*
 * Runs the app's home screen: on creation it may handle a deep link from the "data_uri" extra,
 * request notification permission on Android 13 and later, show snackbars chosen by the "origin"
 * or "error_redirect" extras, forward a push payload and build a horizontal menu list. Links with
 * a "share" query parameter are Base64-decoded, decrypted by decryptData and parsed as JSON into a
 * hotel availability search. Pendency-verification links post an id in the background and open the
 * pendencies screen. Both kinds run only for a user with an id or the accredited flag; anyone else
 * is sent to the account screen.
 */
package com.valvobex.candeiasandroid.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.MenuMainAdapter;
import com.valvobex.candeiasandroid.models.AutocompleteEntry;
import com.valvobex.candeiasandroid.net.PostVerifyPendenciesLink;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.tasks.HotelAvailabilitySearchAsyncTask;
import com.valvobex.candeiasandroid.util.PushNotificationUtil;
import com.valvobex.candeiasandroid.util.Rater;
import com.valvobex.candeiasandroid.util.RegistrationUpdate;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends NavDrawerActivity {
    private static final String LOG_TAG = MainActivity.class.getName();
    /**
     * Request code handed to requestPermissions for the notification permission prompt.
     */
    private static final int REQUEST_NOTIFICATION_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The deep link is handled before the layout's toolbar and drawer are set up, so a failure
        // toast can appear during creation.
        if (getIntent().hasExtra("data_uri")) {
            Uri redirected = getIntent().getParcelableExtra("data_uri");
            handleShareIntent(redirected);
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); older versions
        // skip the prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        REQUEST_NOTIFICATION_PERMISSION);
            }
        }

        if (getIntent().hasExtra("origin")) {
            String origin = (String) getIntent().getSerializableExtra("origin");
            // Both checks compare against fully qualified class names, so only the exact
            // activities listed trigger their message.
            if (origin.equals(ResumeActivity.class.getName())) {
                Utility.showInfoSnackbar(findViewById(R.id.main), R.string.cancel_booking_success, true);
            }
            if (origin.equals(CreditCardActivity.class.getName()) || origin.equals(CartActivity.class.getName())) {
                Utility.showInfoSnackbar(findViewById(R.id.main), R.string.success_deleted_checkout, true);
            }
        }
        initToolbar();
        setupDrawerLayout(true);
        if (getIntent().hasExtra("error_redirect"))
            Utility.showInfoSnackbar(findViewById(R.id.main), (String) getIntent().getSerializableExtra("error_redirect"), 10);

        verifyPush();

        Rater.callRate(MainActivity.this);
        RegistrationUpdate.callUpdate(MainActivity.this);

        CardView pendencies = findViewById(R.id.pendencies_card);
        pendencies.setOnClickListener(v -> Utility.callShowPendencies(MainActivity.this));
        Utility.displayHTMLTextView(findViewById(R.id.tv_pendencies_info), getResources().getString(R.string.pendencies_alert));
        // The pendencies card starts hidden; its click handler and HTML text are wired up first so
        // it works once shown.
        pendencies.setVisibility(View.GONE);

        MenuMainAdapter adapter = new MenuMainAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerView_items = findViewById(R.id.recyclerView);
        recyclerView_items.setLayoutManager(linearLayoutManager);
        recyclerView_items.setItemAnimator(new DefaultItemAnimator());
        recyclerView_items.setAdapter(adapter);
        CardView notice_card = findViewById(R.id.notice_card);
        notice_card.setVisibility(View.GONE);

        Utility.changeTextViewDrawableEndColor(this, R.drawable.ic_search, R.color.primaryDark, findViewById(R.id.tv_search_field));
    }

    private void handleShareIntent(Uri data) {
        // Either a stored user id or the accredited flag lets the link run; otherwise the account
        // screen opens and the link is dropped.
        if (Utility.getUserID(this) != null || SharedPreferencesUtil.isAccredited(this)) {
            if (data != null && data.getQueryParameter("share") != null) {
                try {
                    // The "share" parameter holds a Base64, AES-encrypted JSON search payload
                    byte[] message = Base64.decode(data.getQueryParameter("share").replace(" ", "+"), Base64.DEFAULT);
                    byte[] decryptedMessageBytes = decryptData(message);
                    // A null result means decryptData has already logged the failure and shown the
                    // toast, so this returns without a second message.
                    if (decryptedMessageBytes == null) return;
                    String messageString = (new String(decryptedMessageBytes));
                    JSONObject jObject = new JSONObject(messageString);

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                    AutocompleteEntry selectedDestination = new AutocompleteEntry();
                    Integer hotel_id = null;
                    String destination_id = jObject.getString("destination_id");

                    // An empty destination_id means a single-hotel search: hotel_id goes to the
                    // task as its own argument and the destination entry stays blank. Otherwise
                    // the destination id and hotel id are set on the entry and the separate
                    // hotel_id stays null.
                    if (destination_id.isEmpty()) {
                        hotel_id = jObject.getInt("hotel_id");
                    } else {
                        // A non-numeric destination_id makes parseInt throw NumberFormatException,
                        // which the catch below turns into the error toast.
                        selectedDestination.setId(Integer.parseInt(destination_id));
                        selectedDestination.setHotel_id(jObject.getInt("hotel_id"));
                    }

                    // Dates must be in yyyy-MM-dd form; any other form throws ParseException,
                    // which leads to the same toast.
                    Date check_in = formatter.parse(jObject.getString("start_date"));
                    Date check_out = formatter.parse(jObject.getString("end_date"));
                    Integer adults = jObject.getInt("guests");
                    JSONArray birthdates = jObject.getJSONArray("children_guests_ages");
                    List<Integer> data_birthdates = new ArrayList<>();
                    for (int i = 0; i < birthdates.length(); ++i) {
                        data_birthdates.add(birthdates.getInt(i));
                    }
                    // The children count is read separately from the ages array and the two are
                    // not compared here.
                    Integer childrenCount = jObject.getInt("children_guests");
                    new HotelAvailabilitySearchAsyncTask(new WeakReference<Activity>(this), "candeias_search", check_in, check_out, "", adults, childrenCount,
                            true, data_birthdates, selectedDestination, true, 4, 3, null, hotel_id, false, true, null).execute();

                } catch (Exception e) {
                    Log.e(LOG_TAG, String.valueOf(e.getMessage()));
                    showError();
                }
            } else if (data != null && data.toString().contains("/associado/verificar-pendencias")) {
                try {
                    // The id is the path segment after the marker. For
                    // ".../associado/verificar-pendencias/42/x" the first split gives "42/x" and
                    // the second gives "42". A link ending at "verificar-pendencias" passes the
                    // contains check, but the split yields one element, so index 1 throws and the
                    // catch shows the error toast.
                    String id = data.toString().split("/associado/verificar-pendencias/")[1].split("/")[0];
                    // The post runs on a background executor so the network call stays off the
                    // main thread; failures there are only logged.
                    AsyncTask.execute(() -> {
                        try {
                            PostVerifyPendenciesLink.queryForEntries(MainActivity.this, id);
                        } catch (Exception e) {
                            Log.d(LOG_TAG, String.valueOf(e.getMessage()));
                        }
                    });
                    // The pendencies screen opens at once and does not wait for the background
                    // post to finish.
                    Utility.callShowPendencies(MainActivity.this);
                } catch (Exception e) {
                    Log.e(LOG_TAG, String.valueOf(e.getMessage()));
                    showError();
                }
            }
        } else {
            Utility.callShowMyAccount(this, null);
        }
    }

    /**
     * Decrypts with AES in CBC mode with PKCS5 padding. A wrong key or corrupted input makes
     * doFinal throw, and the catch returns null after logging and showing the invalid-link toast.
     */
    public byte[] decryptData(byte[] message) {
        try {
            byte[] password = Utility.getKeyAndIv();
            byte[] iv = Utility.getKeyAndIv();

            SecretKeySpec secretKeySpec = new SecretKeySpec(password, "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

            byte[] decryptedMessageBytes = cipher.doFinal(message);
            return decryptedMessageBytes;
        } catch (Exception e) {
            Log.e("Decryptation Error", String.valueOf(e.getMessage()));
            showError();
        }
        return null;
    }

    private void showError() {
        Toast.makeText(this, "Link inválido!", Toast.LENGTH_SHORT).show();
    }

    private void verifyPush() {
        // The "data" extra carries a push payload as a JSON string. If it is malformed, it is
        // logged and not passed on.
        if (getIntent().hasExtra("data")) {
            try {
                PushNotificationUtil.verifyPush(this, new JSONObject(getIntent().getStringExtra("data")), true);
            } catch (JSONException exception) {
                Log.e(LOG_TAG, exception.getMessage());
            }
        }
    }

    public void redirect(View view) {
        // Without a network connection only a snackbar is shown and no screen starts.
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showInfoSnackbar(findViewById(R.id.main), R.string.no_internet_message, true);
            return;
        }
        // Clearing the shared search values makes the search screen start empty, and the extra
        // asks it to open its search box.
        SearchValuesHolder.getInstance().setSearchValues(null);
        Intent intent = new Intent(this, HotelAvailabilitySearchActivity.class);
        intent.putExtra("open_search_box", true);
        startActivity(intent);
    }

    /**
     * The unused View parameter matches the form of a click handler that a layout binds by name.
     */
    public void showMyAccount(View view) {
        Utility.callShowMyAccount(this, null);
    }

    public void candeiasAvailabilitySearch(View view) {
        Utility.callCandeiasSearch(this);
    }

    public void callShowCandeiasDestinations(View view) {
        Utility.callShowCandeiasDestinations(this);
    }

    public void callMembershipAppointment(View view) {
        Intent intent = new Intent(this, MembershipAppointmentFirstStepActivity.class);
        startActivity(intent);
    }
}
