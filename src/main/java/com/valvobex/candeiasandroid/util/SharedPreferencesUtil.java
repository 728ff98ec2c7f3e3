/*
 * Keeps small pieces of app state in one private SharedPreferences file named "pref": a
 * token-status flag, a device ID, login credentials and a notification list stored as JSON, a name
 * and e-mail, two image URLs, an image-check date, UTM text with its date, and an accredited flag.
 * Each method opens the file through the given Context, and every write goes through apply(),
 * which updates the in-memory copy at once and saves to disk in the background. The notification
 * methods share one key: each one loads the whole list through getNotifications, changes it in
 * memory and writes the whole list back as JSON.
 */
package com.valvobex.candeiasandroid.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvobex.candeiasandroid.models.Notification;
import com.valvobex.candeiasandroid.models.PersonLoginCredentials;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class SharedPreferencesUtil {

    /**
     * Private mode limits the "pref" file to this app (or apps sharing its user ID).
     */
    private static final int MODE = Context.MODE_PRIVATE;
    private static final String PREF = "pref";
    private static final String STATUS_KEY = "status";
    private static final String DEVICE_ID = "device_id";
    /**
     * Holds a JSON array of Notification objects, newest first, written whole by every
     * notification method.
     */
    private static final String NOTIFICATIONS_KEY = "notifications_complete";
    private static final String NAME_PERSON_KEY = "name";
    private static final String EMAIL_PERSON_KEY = "email";
    private static final String RANDOM_HOTEL_IMAGE_URL = "random_hotel_image_url";
    private static final String RANDOM_DESTINATION_IMAGE_URL = "random_destination_image_url";
    private static final String VERIFY_IMAGE_DATE = " verify_image_date";
    private static final String UTM_INFOS ="utm_infos" ;
    /**
     * Holds the "yyyy-MM-dd HH:mm:ss" text that setUtmInfos computes; setUtmDate can overwrite it
     * directly.
     */
    private static final String UTM_DATE = "utm_date";
    private static final String PERSON_CREDENTIAL = "person_credential";
    private static final String ACCREDITED = "accredited";


    public static void saveStatusTokenServer(Context context, boolean status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);
        sharedPreferences.edit()
                .putBoolean(STATUS_KEY, status)
                .apply();
    }

    /**
     * Returns false until saveStatusTokenServer has stored a value.
     */
    public static boolean statusTokenServer(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);
        return sharedPreferences.getBoolean(STATUS_KEY, false);
    }

    public static void saveDeviceID(Context context, Integer deviceID) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);
        sharedPreferences.edit()
                .putInt(DEVICE_ID, deviceID)
                .apply();
    }

    /**
     * Returns 0 when no ID was saved, so a stored 0 and a missing ID read the same.
     */
    public static Integer getDeviceID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);
        return sharedPreferences.getInt(DEVICE_ID, 0);
    }

    /**
     * A null argument stores null under the key, which SharedPreferences treats as removing it, so
     * a later read returns null.
     */
    public static void setPersonLoginCredentials(Context context, PersonLoginCredentials personLoginCredentials) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);

        if (personLoginCredentials == null) {
            sharedPreferences.edit()
                    .putString(PERSON_CREDENTIAL, null)
                    .apply();
            return;
        }

        // The credentials are wrapped in PersonLoginCredentialsGson before serializing, and
        // getPersonLoginCredentials reads back that same wrapper type.
        String json = new Gson().toJson(new PersonLoginCredentialsGson(personLoginCredentials));

        sharedPreferences.edit()
                .putString(PERSON_CREDENTIAL, json)
                .apply();

    }

    public static PersonLoginCredentials getPersonLoginCredentials(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);

        // When nothing is stored, the default empty string makes Gson return null, and the method
        // then returns null instead of building an object.
        PersonLoginCredentialsGson personLoginCredentialsGson =
                new Gson().fromJson(sharedPreferences.getString(PERSON_CREDENTIAL, ""),PersonLoginCredentialsGson.class);

        return  personLoginCredentialsGson != null
                ? new PersonLoginCredentials(personLoginCredentialsGson)
                : null;
    }

    /**
     * A non-null notification is inserted at index 0, so the stored list stays newest first;
     * passing null instead replaces the list with an empty one and saves "[]".
     */
    public static void setNotification(Context context, Notification notification) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);

        List<Notification> notifications = getNotifications(context);

        if (notification == null) {
            notifications = new ArrayList<>();
        }

        if (notification != null) {
            notifications.add(0, notification);
        }

        // This Gson has no date format set, while getNotifications parses with the pattern "MMM
        // dd, yyyy HH:mm:ss".
        String json = new Gson().toJson(notifications);

        sharedPreferences.edit()
                .putString(NOTIFICATIONS_KEY, json)
                .apply();

    }

    public static List<Notification> getNotifications(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);

        // Date fields in the stored JSON are parsed with the pattern "MMM dd, yyyy HH:mm:ss".
        Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy HH:mm:ss").create();

        List<Notification> notifications = gson.fromJson(sharedPreferences.getString(NOTIFICATIONS_KEY, ""),new TypeToken<List<Notification>>(){}.getType());

        // A missing key parses to null and yields a new empty ArrayList, so callers can always add
        // to or remove from the result.
        return notifications != null ? notifications : new ArrayList<Notification>();
    }

    /**
     * Searches front to back and returns the first entry whose ID equals the argument, or null.
     * Objects.equals also lets a null ID match the first entry with a null ID.
     */
    public static Notification getNotificationByID(Context context, String notificationID) {

        for (Notification notification: getNotifications(context)) {
            if (Objects.equals(notification.getId(), notificationID)) {
                return notification;
            }
        }

        return null;
    }

    /**
     * Counts the entries whose isRead() is false; an empty or missing list gives 0.
     */
    public static int getSizeOfUnreadMessages(Context context) {

        int sizeOfUnreadMessages = 0;

        for (Notification notification: getNotifications(context)) {
            if (!notification.isRead()) {
                sizeOfUnreadMessages++;
            }
        }

        return sizeOfUnreadMessages;
    }

    /**
     * Only the first entry with a matching ID is marked, and the list is written back even when
     * nothing matched.
     */
    public static void markAsRead(Context context, String notificationID) {

        List<Notification> notifications = getNotifications(context);

        for (Notification notification: notifications) {
            if (Objects.equals(notification.getId(), notificationID)) {
                notification.setRead(true);
                break;
            }
        }

        if (notifications == null) return;

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);

        String json = new Gson().toJson(notifications);

        sharedPreferences.edit()
                .putString(NOTIFICATIONS_KEY, json)
                .apply();
    }

    /**
     * Returns without writing when the argument is null or the stored list is empty.
     */
    public static void deleteNotification(Context context, Notification notification) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);

        List<Notification> notifications = getNotifications(context);

        if (notification == null || notifications == null || notifications.size() == 0) return;

        int index = 0;

        // The index ends at the first match, or at size() when no ID matches. For example, with
        // IDs [a, b, c] and target c, index stops at 2 and that entry is removed; with target d,
        // index reaches 3, nothing is removed, and the unchanged list is still rewritten.
        for (Notification notificationInSharedPreferences: notifications) {
            if (Objects.equals(notificationInSharedPreferences.getId(), notification.getId())) {
                break;
            }
            index++;
        }

        if (index < notifications.size()) {
            notifications.remove(index);
        }

        String json = new Gson().toJson(notifications);

        sharedPreferences.edit()
                .putString(NOTIFICATIONS_KEY, json)
                .apply();
    }

    public static void setPersonName(Context context, String name) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);

        sharedPreferences.edit()
                .putString(NAME_PERSON_KEY, name)
                .apply();
    }

    /**
     * Returns an empty string when no name was saved; getPersonEmail below does the same for the
     * e-mail.
     */
    public static String getPersonName(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);
        return sharedPreferences.getString(NAME_PERSON_KEY, "");
    }

    public static void setPersonEmail(Context context, String email) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);

        sharedPreferences.edit()
                .putString(EMAIL_PERSON_KEY, email)
                .apply();
    }

    public static String getPersonEmail(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);

        return sharedPreferences.getString(EMAIL_PERSON_KEY, "");
    }

    public static void setRandomHotelImageURL(Context context, String imageURL) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);

        sharedPreferences.edit()
                .putString(RANDOM_HOTEL_IMAGE_URL, imageURL)
                .apply();
    }

    /**
     * Returns an empty string when no hotel image URL was saved.
     */
    public static String getRandomHotelImageUrl(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);

        return sharedPreferences.getString(RANDOM_HOTEL_IMAGE_URL, "");
    }

    public static void setRandomDestinationImageURL(Context context, String imageURL) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);

        sharedPreferences.edit()
                .putString(RANDOM_DESTINATION_IMAGE_URL, imageURL)
                .apply();
    }

    public static String getRandomDestinationImageUrl(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);

        return sharedPreferences.getString(RANDOM_DESTINATION_IMAGE_URL, "");
    }

    /**
     * The value is stored and read as plain text, and an empty string means it was never set.
     */
    public static String getVerifyImageDate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);

        return sharedPreferences.getString(VERIFY_IMAGE_DATE, "");
    }

    public static void setVerifyImageDate(Context context, String imageDate) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);

        sharedPreferences.edit()
                .putString(VERIFY_IMAGE_DATE, imageDate)
                .apply();
    }

    public static String getUtmInfos(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);

        return sharedPreferences.getString(UTM_INFOS, "");
    }

    /**
     * Stores the UTM text, then through setUtmDate records a time 72 hours from now. This is two
     * separate apply() writes under different keys.
     */
    public static void setUtmInfos(Context context, String utmInfos) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);

        sharedPreferences.edit()
                .putString(UTM_INFOS, utmInfos)
                .apply();


        Calendar dateUtm = Calendar.getInstance();

        dateUtm.setTime(new Date());

        // Adding 72 hours rolls the day over as needed: a call at 22:30 records 22:30 three days
        // later.
        dateUtm.add(Calendar.HOUR_OF_DAY, 72);

        // The date is stored as text in "yyyy-MM-dd HH:mm:ss" form, so readers of getUtmDate must
        // parse that same pattern.
        setUtmDate(context, DateUtils.formatDate(dateUtm.getTime(), "yyyy-MM-dd HH:mm:ss"));
    }

    public static String getUtmDate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);

        return sharedPreferences.getString(UTM_DATE, "");
    }

    public static void setUtmDate(Context context, String utmDate) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, MODE);

        sharedPreferences.edit()
                .putString(UTM_DATE, utmDate)
                .apply();
    }



    public static void saveAccredited(Context context,boolean isAccredited){
        context.getSharedPreferences(PREF, MODE).edit()
        .putBoolean(ACCREDITED, isAccredited).apply();
    }

    /**
     * Returns false until saveAccredited has stored a value.
     */
    public static boolean isAccredited(Context context){
        return  context.getSharedPreferences(PREF, MODE).getBoolean(ACCREDITED,false);
    }


}
