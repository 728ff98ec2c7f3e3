/*
 * Turns a notification's JSON payload into an action in the app. verifyPush optionally saves UTM
 * fields and marks the matching stored notification as read. It then switches on click_action to
 * start a screen, a background task or an external intent. Most cases read their parameters with
 * JSONObject getters and Integer.parseInt, so a missing key or a non-numeric value throws and ends
 * in the outer catch, which only logs it. The search, search_hotel and whatsapp cases instead
 * catch their own errors and report them through ErrorHandler with the activity's main view.
 */
package com.valvobex.candeiasandroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.BuildConfig;
import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.HappyBirthdayActivity;
import com.valvobex.candeiasandroid.activities.HotelAvailabilitySearchActivity;
import com.valvobex.candeiasandroid.activities.MainActivity;
import com.valvobex.candeiasandroid.models.AutocompleteEntry;
import com.valvobex.candeiasandroid.models.Notification;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.tasks.GetBoletoAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetBookingCheckingAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetBookingsAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetMembershipBenefitBalanceAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetServiceRequestAndCommentsAsyncTask;
import com.valvobex.candeiasandroid.tasks.HotelAvailabilitySearchAsyncTask;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PushNotificationUtil {

    /**
     * Entries are logged under MainActivity's class name rather than this class's.
     */
    private final static String LOG_TAG = MainActivity.class.getCanonicalName();
    private final static int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    /**
     * context must be an Activity, because tasks hold it through a WeakReference<Activity> and
     * errors look up its main view. fromPushNotification controls only whether UTM fields are
     * saved.
     */
    public static void verifyPush(Activity context, JSONObject data, boolean fromPushNotification) {
        try {
            if (fromPushNotification) {
                PushNotificationUtil.storeUtmInfos(data, context);
            }
            // JSONObject.getString throws when click_action is absent, so a payload without it
            // reaches the outer catch before anything is marked read or opened.
            if (data.getString("click_action") == null) {
                return;
            }

            if (data.has("message_id") && !data.getString("message_id").isEmpty()) {
                // When no stored notification matches message_id, dispatch continues without
                // marking anything. The read mark is kept even if the action later fails.
                Notification notification = SharedPreferencesUtil.getNotificationByID(context, data.getString("message_id"));

                if (notification != null) {
                    SharedPreferencesUtil.markAsRead(context, notification.getId());
                }
            }

            // Action names are matched exactly and case-sensitively.
            switch (data.getString("click_action")) {
                case "search": {
                    try {
                        // guests arrives as a string, and destination_id is optional; without it
                        // the autocomplete entry carries only the search term.
                        int guests = Integer.parseInt(data.getString("guests"));
                        String searchTerm = data.getString("term");

                        AutocompleteEntry autoCompleteDestination = new AutocompleteEntry();
                        autoCompleteDestination.setValue(searchTerm);
                        if (data.has("destination_id")) {
                            autoCompleteDestination.setId(data.getInt("destination_id"));
                        }

                        Date startDate = DateUtils.stringDateToDate(data.getString("start_date"));
                        Date endDate = DateUtils.stringDateToDate(data.getString("end_date"));

                        // The remaining arguments are fixed for every push-started search.
                        // search_hotel passes the same ones, except that the hotel id takes the
                        // place of the term and destination.
                        new HotelAvailabilitySearchAsyncTask(new WeakReference<Activity>(context),
                                "candeias_search", startDate,
                                endDate, searchTerm, guests, null,
                                true, null, autoCompleteDestination, true,
                                4, 3, null, null, false, true, null).execute();
                    } catch (Exception e) {
                        // Parse and date errors are shown through ErrorHandler with the activity's
                        // main view.
                        ErrorHandler.throwError(context, e, context.findViewById(R.id.main));
                    }
                    break;
                }
                case "search_hotel": {
                    try {
                        int guests = Integer.parseInt(data.getString("guests"));

                        int hotelId = Integer.parseInt(data.getString("hotel_id"));

                        Date startDate = DateUtils.stringDateToDate(data.getString("start_date"));
                        Date endDate = DateUtils.stringDateToDate(data.getString("end_date"));

                        new HotelAvailabilitySearchAsyncTask(new WeakReference<Activity>(context),
                                "candeias_search", startDate,
                                endDate, null, guests, null,
                                true, null, null, true,
                                4, 3, null, hotelId, false, true, null).execute();
                    } catch (Exception e) {
                        ErrorHandler.throwError(context, e, context.findViewById(R.id.main));
                    }
                    break;
                }
                // Expiring reservations open the same bookings screen as my_bookings.
                case "reservation_expiration_date": {
                    Utility.callShowMyBookings(context, false);
                    break;
                }
                case "lgpd": {
                    Utility.callShowMyAccount(context, "open_lgpd_fragment");
                    break;
                }
                case "app_update": {
                    if (data.has("android_version")) {
                        // The store opens only when the advertised android_version is above this
                        // app's version code.
                        if (BuildConfig.VERSION_CODE < data.getInt("android_version")) {
                            Utility.redirectToPlayStore(context);
                        }
                    }

                    break;
                }
                case "benefit_extract": {
                    // Without both ids nothing happens and no error is reported.
                    if (data.has("membership_id") && data.has("benefit_id")) {
                        int membershipId = Integer.parseInt(data.getString("membership_id"));
                        int benefitId = Integer.parseInt(data.getString("benefit_id"));

                        new GetMembershipBenefitBalanceAsyncTask(new WeakReference<Activity>(context),
                                membershipId, benefitId, true).execute();
                    }

                    break;
                }
                case "boleto_infos": {
                    if (data.has("membership_id") && data.has("installment_id")) {
                        int installmentId = Integer.parseInt(data.getString("installment_id"));
                        int membershipId = Integer.parseInt(data.getString("membership_id"));

                        // The task receives membershipId before installmentId, the reverse of the
                        // order in which they are read.
                        new GetBoletoAsyncTask(new WeakReference<Activity>(context), membershipId, installmentId).execute();
                    }

                    break;
                }
                case "call": {
                    String phoneNumber = data.getString("phone_number");
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    context.startActivity(intent);
                    break;
                }
                case "rate_app_store_request": {
                    Utility.redirectToPlayStore(context);
                    break;
                }
                case "service_request": {
                    // service_request_id is required and must parse as an int. Otherwise the outer
                    // catch logs the failure and no screen opens.
                    new GetServiceRequestAndCommentsAsyncTask(new WeakReference<Activity>(context),
                            Integer.parseInt(data.getString("service_request_id")), true).execute();
                    break;
                }
                case "update_booking_request": {
                    Integer bookingRequestId = Integer.parseInt(data.getString("booking_request_id"));
                    new GetBookingsAsyncTask(new WeakReference<Activity>(context), bookingRequestId, true).execute();
                    break;
                }
                case "kaledo": {
                    Utility.callKaledoAuthentication(context);
                    break;
                }
                case "whatsapp": {
                    try {
                        // Remote config is set to refetch at most once per 24 hours and to fall
                        // back to the bundled defaults. Nothing is fetched here, so the base URL
                        // is whichever value is already active or the default.
                        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings
                                .Builder()
                                .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(24))
                                .build();
                        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

                        String phoneNumber = data.getString("phone_number");
                        // The phone number is appended directly to the base URL, with no separator
                        // added.
                        String whatsappURL = firebaseRemoteConfig.getString("whatsapp_base_url").concat(phoneNumber);
                        String baseText = data.getString("base_text");

                        // base_text is added to the URL's query string, keeping any parameters it
                        // already has; getString throws when the key is absent, so the key is
                        // required even if its value is empty.
                        if (!baseText.isEmpty()) {
                            whatsappURL = Uri.parse(whatsappURL).buildUpon().appendQueryParameter("text", baseText).build().toString();
                        }

                        // Any failure here, including a missing phone_number or base_text, is
                        // reported through ErrorHandler rather than only logged.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(whatsappURL)));
                    } catch (Exception e) {
                        ErrorHandler.throwError(context, e, context.findViewById(R.id.main));
                    }

                    break;
                }
                case "open_url": {
                    // The url is passed to the system as is; without the key nothing opens.
                    if (data.has("url")) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(data.getString("url"))));
                    }
                    break;
                }
                case "checkin_online": {
                    // booking_id is read as a BigInteger, so ids too long for int or long are
                    // accepted.
                    BigInteger bookingId = new BigInteger(data.getString("booking_id"));
                    new GetBookingCheckingAsyncTask(new WeakReference<Activity>(context), bookingId).execute();
                    break;
                }
                case "my_bookings": {
                    Utility.callShowMyBookings(context, false);
                    break;
                }
                case "my_points": {
                    Utility.callShowPoints(context);
                    break;
                }
                case "my_destinations": {
                    Utility.callShowCandeiasDestinations(context);
                    break;
                }
                case "pendencies": {
                    Utility.callShowPendencies(context);
                    break;
                }
                case "search_bar": {
                    // The singleton's search values are reset to null before the search screen
                    // starts.
                    SearchValuesHolder.getInstance().setSearchValues(null);
                    Intent intent = new Intent(context, HotelAvailabilitySearchActivity.class);
                    intent.putExtra("open_search_box", true);
                    context.startActivity(intent);
                    break;
                }
                case "birthday_banner": {
                    Intent intent = new Intent(context, HappyBirthdayActivity.class);
                    context.startActivity(intent);
                    break;
                }
                // An unrecognised but present click_action still opens MainActivity, unlike a
                // missing one.
                default: {
                    context.startActivity(new Intent(context, MainActivity.class));
                    break;
                }
            }
        } catch (Exception e) {
            // String.valueOf keeps a null exception message from reaching Log.e as null.
            Log.e(LOG_TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Saves the three UTM fields as one JSON string only when all are present. A partial set calls
     * nothing and leaves any stored value as it was.
     */
    public static void storeUtmInfos(JSONObject data, Context context) {
        try {
            if (data.has("utm_source") && data.has("utm_medium") && data.has("utm_campaign")) {
                JSONObject object = new JSONObject();
                object.put("utm_source", data.get("utm_source"));
                object.put("utm_medium", data.get("utm_medium"));
                object.put("utm_campaign", data.get("utm_campaign"));

                SharedPreferencesUtil.setUtmInfos(context, object.toString());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }
}
