/*
 * Static helpers that the app's screens share. Login state lives in the system AccountManager
 * under one account type. addNewUserAccount stores the account with its auth token, user id and
 * credential access, the getters read them back, and logout and the remove methods delete them.
 * The call-and-show methods check for a token on a background thread, because that lookup blocks,
 * and then start the matching AsyncTask on the UI thread, or open LoginActivity when there is no
 * token. Other helpers post snackbars after a short delay, tint compound drawables, fill the
 * contact screen from Firebase Remote Config and collect device details as JSON.
 */
package com.valvobex.candeiasandroid.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;

import com.valvobex.candeiasandroid.BuildConfig;
import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.LoginActivity;
import com.valvobex.candeiasandroid.fragments.ContactFragment;
import com.valvobex.candeiasandroid.fragments.CustomFullScreenDialogFragment;
import com.valvobex.candeiasandroid.models.AutocompleteEntry;
import com.valvobex.candeiasandroid.models.Membership;
import com.valvobex.candeiasandroid.net.PostLogoutRequest;
import com.valvobex.candeiasandroid.net.PutTokenRequest;
import com.valvobex.candeiasandroid.net.ServiceLocation;
import com.valvobex.candeiasandroid.tasks.GetBookingsAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetDestinationsAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetMemberAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetMembersCardsAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetMembershipsAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetPendenciesAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetPointsMembershipAsyncTask;
import com.valvobex.candeiasandroid.tasks.HotelAvailabilitySearchAsyncTask;
import com.valvobex.candeiasandroid.tasks.PostKaledoAuthenticationAsyncTask;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Enumeration;

import org.json.JSONObject;

public class Utility {
    /**
     * Key under which the numeric user id is kept, as text, in the account's user data; getUserID
     * parses it back.
     */
    private static final String USER_ID = "user_id";

    /**
     * Key for the credential access string in the account's user data, read back by
     * getUserCradentialAccess.
     */
    private static final String USER_CREDENTIAL_ACCESS = "user_credential_access";

    private static final String LOG_TAG = Utility.class.getName();

    static {
        // Runs once, when the class is first used, so that the native methods below can resolve. A
        // load failure is only logged; a later call to getServiceLocationNative or
        // getInterfaceToken then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("native-lib");
        } catch (UnsatisfiedLinkError e) {
            Log.e(LOG_TAG, "loadLibrary" + Log.getStackTraceString(e));
        }
    }

    /**
     * Passes the enum constant's toString value to the native lookup; the returned string comes
     * entirely from native code.
     */
    public static String getServiceLocation(ServiceLocation location) {
        return getServiceLocationNative(location.toString());
    }

    /**
     * Token for requests made without a logged-in user; logout sends it with PutTokenRequest.
     */
    public static String getNotLoggedInToken() {
        return getInterfaceToken();
    }

    /**
     * Account type for every account this class adds, finds or removes; it is also the auth token
     * type when a token is stored.
     */
    private static final String CANDEIAS_ACCOUNT_TYPE = "com.valvobex";

    private static native String getServiceLocationNative(String serviceLocation);
    public static native String getInterfaceToken();

    /**
     * Matches the whole string against the platform email pattern; a null email throws
     * NullPointerException from the matcher.
     */
    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNetworkAvailable(Context context) {
        // A missing system service is treated as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // True only when an active network exists and is connected or still connecting, so a
            // network that is still coming up already counts as available.
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return !(activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting());
        }
    }

    public static boolean isPasswordValid(String password) {
        // Only the length is checked: "abc12" (5 characters) fails and "abc123" (6) passes; a null
        // password throws NullPointerException.
        return password.length() >= 6;
    }

    public static void showNoConnectionToast(Context context) {
        Toast.makeText(context, "Você precisa estar conectado à internet para usar o app do Clube Candeias.", Toast.LENGTH_SHORT).show();
    }

    public static Account getUserAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        // Only accounts of the app's own type are considered.
        Account[] accounts = accountManager.getAccountsByType(CANDEIAS_ACCOUNT_TYPE);

        // When several accounts exist, the first one the account manager returns is used, which is
        // the same account getUserID and getUserCradentialAccess read.
        if (accounts != null && accounts.length != 0) {
            return accounts[0];
        } else {
            return null;
        }
    }

    public static void removeUserAccount(Context context, Account accountToRemove) {
        AccountManager accountManager = AccountManager.get(context);
        // Removal is started asynchronously with no callback, so the account may still be listed
        // right after this returns.
        accountManager.removeAccount(accountToRemove, null, null);
    }

    public static void removeAllUserAccounts(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(CANDEIAS_ACCOUNT_TYPE);

        // Removes every account of the app's type without waiting on any result; with no accounts
        // the loop does nothing.
        for (Account accountToRemove : accounts) {
            accountManager.removeAccount(accountToRemove, null, null);
        }
    }

    public static void addNewUserAccount(Context context, String username, String password, String token, Integer user_id, String credential_access) {
        Account account = new Account(username, CANDEIAS_ACCOUNT_TYPE);
        AccountManager accountManager = AccountManager.get(context);
        // If an account with this name already exists, addAccountExplicitly returns false and
        // leaves its password unchanged, but the token and user data below are still written to
        // it.
        accountManager.addAccountExplicitly(account, password, null);
        accountManager.setAuthToken(account, CANDEIAS_ACCOUNT_TYPE, token);
        // String.valueOf on a null user_id stores the text "null", which getUserID later fails to
        // parse, so it returns null.
        accountManager.setUserData(account, USER_ID, String.valueOf(user_id));
        accountManager.setUserData(account, USER_CREDENTIAL_ACCESS, credential_access);
    }

    public static void replaceCurrentToken(Context context, String token) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(CANDEIAS_ACCOUNT_TYPE);
        for (Account account : accounts) {
            // Overwrites the stored token on every account of the type, not only the first.
            accountManager.setAuthToken(account, CANDEIAS_ACCOUNT_TYPE, token);
        }
    }

    public static String getUserToken(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(CANDEIAS_ACCOUNT_TYPE);

        // Accounts are tried in order until one yields a non-null token; an account whose lookup
        // throws is logged and skipped.
        for (Account account : accounts) {
            // getResult blocks until the account manager answers and must not be called on the
            // main thread, which is why the call-and-show methods below reach it from a background
            // thread. With notifyAuthFailure set to true, the account manager may post a
            // notification when no token can be obtained.
            AccountManagerFuture<Bundle> future = accountManager.getAuthToken(account, context.getString(R.string.candeias_account_type), null, true, null, null);
            try {
                String authtoken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                if (authtoken != null) {
                    return authtoken;
                }
            } catch (Exception e) {
                Log.d(context.getPackageName(), e.getMessage());
            }
        }
        // Null when there are no accounts or none of them has a token.
        return null;
    }

    public static Integer getUserID(Context context) {
        try {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType(CANDEIAS_ACCOUNT_TYPE);
            if (accounts.length > 0) {
                // Reads the first account only, the same one getUserAccount returns.
                String id = accountManager.getUserData(accounts[0], USER_ID);
                // parseInt throws for a missing or non-numeric value, such as the text "null"
                // stored for a null id, and the catch below turns that into a null result.
                return Integer.parseInt(id);
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        }

        return null;
    }

    public static String getUserCradentialAccess(Context context) {
        try {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType(CANDEIAS_ACCOUNT_TYPE);
            if (accounts.length > 0) {
                // Returns whatever was stored at login, possibly null; with no accounts the method
                // falls through to null.
                return accountManager.getUserData(accounts[0], USER_CREDENTIAL_ACCESS);
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        }
        return null;
    }

    public static boolean userHasToken(Context context) {
        // A null context counts as logged out instead of failing.
        if (context == null) {
            return false;
        }
        else {
            // Blocks on the account manager, so this has to run off the main thread.
            String token = getUserToken(context);
            return token != null;
        }
    }

    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus is null when no view has focus; the resulting exception is caught
            // and logged, and the keyboard is left as it is.
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e){
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    public static void showInfoSnackbar(final View view, final int message, final boolean isLongDuration) {

        // The no-argument Handler binds to the calling thread's Looper, so the caller must be on a
        // thread that has one, normally the main thread. The snackbar appears 100 ms later, and
        // any failure at that point, such as Snackbar finding no suitable parent for the view, is
        // only logged.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // isLongDuration chooses between the two standard lengths.
                    Snackbar snackbar = Snackbar.make(view, message, isLongDuration ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
                    multilineSnackbar(snackbar).show();
                }
                catch (Exception e){
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
        }, 100);
    }

    public static void showInfoSnackbar(final View view, final String message, final boolean isLongDuration) {

        // Same as the resource-id overload, but takes the message text directly.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Snackbar snackbar = Snackbar.make(view, message, isLongDuration ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
                    multilineSnackbar(snackbar).show();
                }
                catch (Exception e){
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
        }, 100);
    }

    /**
     * The seconds are converted once, before posting: 3 becomes 3000, which Snackbar takes as a
     * custom length in milliseconds. A null duration throws NullPointerException on unboxing
     * before anything is posted.
     */
    public static void showInfoSnackbar(final View view, final String message, Integer duration) {

        // Duration is given in seconds
        final int finalDuration = duration * 1000;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Snackbar snackbar = Snackbar.make(view, message, finalDuration);
                    multilineSnackbar(snackbar).show();
                }
                catch (Exception e){
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
        }, 100);
    }

    /**
     * Mostra uma snackbar com indefinite length e com o botão "fechar".
     *
     * @param view    Qualquer view. Não tem importancia qual.
     * @param message A mensagem R.string.
     */
    public static void showActionSnackbar(final View view, final int message) {

        // Posted 200 ms later, twice the delay of the info snackbars. Indefinite length keeps the
        // snackbar up until it is swiped away or its action is tapped.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.close, new View.OnClickListener() {
                                // The listener does nothing itself; Snackbar dismisses itself when
                                // its action is tapped, which is all the close button needs.
                                @Override
                                public void onClick(View v) {
                                }
                            });
                    multilineSnackbar(snackbar).show();
                }
                catch (Exception e){
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
        }, 200);
    }

    /**
     * Indefinite snackbar whose action requests READ_MEDIA_IMAGES. The result arrives in the
     * activity's onRequestPermissionsResult under permissionCode, and nothing here waits for it or
     * reads it.
     */
    public static void showActionSnackbarAndRequestPermission(final View view, final int message, final Activity activity, final Integer permissionCode) {

        Handler handler = new Handler();
        handler.postDelayed(() -> {
            try {
                Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.grant_permission, v -> ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_MEDIA_IMAGES }, permissionCode));
                multilineSnackbar(snackbar).show();
            }
            catch (Exception e){
                Log.e(LOG_TAG, e.getMessage());
            }
        }, 200);
    }

    /**
     * Indefinite snackbar with an update action that sends the user to the store page of this
     * package.
     */
    public static void showActionAppDeprecatedSnackbar(final View view, final String message) {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.update, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Uses the tapped view's context, so the caller does not have
                                    // to keep one.
                                    redirectToPlayStore(v.getContext());
                                }
                            });
                    multilineSnackbar(snackbar).show();
                }
                catch (Exception e){
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
        }, 200);
    }

    /**
     * Closes a downloaded PDF stream that will not be shown. Closing may read from the socket, so
     * it runs off the main thread.
     */
    public static void closeInBackground(InputStream inputStream) {
        // Starts a new thread for each call, so the caller must not read the stream after handing
        // it over, because it is closed concurrently. A failure to close is only logged.
        new Thread(() -> {
            try {
                inputStream.close();
            } catch (Exception e) {
                Log.d(LOG_TAG, "Erro ao fechar o PDF: " + e.getMessage());
            }
        }).start();
    }

    public static void redirectToPlayStore(Context context){

        // Both URIs are built from this app's own package name.
        final String appPackageName = context.getPackageName();
        try {
            // Tries the market scheme first. When no activity handles it,
            // ActivityNotFoundException falls back to the web page, and if that also has no
            // handler the exception propagates to the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private static Snackbar multilineSnackbar(Snackbar snackbar) {
        View snackbarView = snackbar.getView();
        // Finds the text view inside the snackbar layout by the Material library's own id.
        TextView textView = (TextView)snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        // Lets messages run to five lines before truncation instead of the shorter default.
        textView.setMaxLines(5);
        return snackbar;
    }

    @SuppressWarnings("deprecation")
    public static void displayHTMLTextView(TextView textView, String html) {
        // A null html leaves the view's current text unchanged.
        if (html != null) {
            // From API 24 the overload that takes a mode is used; FROM_HTML_MODE_LEGACY separates
            // block elements as the older single-argument call did.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView.setText (Html.fromHtml (html, Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView.setText (Html.fromHtml (html));
            }
        }
    }

    /**
     * Sets the drawable as the left compound drawable, recolored to one solid color, and removes
     * any top, right or bottom drawables.
     */
    public static void changeTextviewDrawableColor(Context context, int drawableID, int colorID, TextView tv){
        Drawable mDrawable;
        ColorStateList colorStateList;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mDrawable = context.getResources().getDrawable(drawableID, context.getTheme());
            // LightingColorFilter multiplies each channel by black, that is zero, and then adds
            // the chosen color, so every pixel becomes exactly that color and keeps its own alpha:
            // a pixel of (200, 120, 40) with color (0, 150, 136) turns into (0, 150, 136).
            mDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, context.getResources().getColor(colorID, null)));
            tv.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
            colorStateList = ColorStateList.valueOf(context.getResources().getColor(R.color.error, null));
        }
        else {
            // Below API 24 the overloads of getDrawable and getColor without a theme are used; the
            // color filter is the same.
            mDrawable = context.getResources().getDrawable(drawableID);
            mDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, context.getResources().getColor(colorID)));
            tv.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
            colorStateList = ColorStateList.valueOf(context.getResources().getColor(R.color.error));
        }
    }

    /**
     * Two-sided variant: a right drawable is always required, while a leftDrawableID of 0 means no
     * left drawable; top and bottom are cleared.
     */
    public static void changeTextviewDrawableColor(Context context, int leftDrawableID, int leftColorID, TextView tv, int rightDrawableID, int rightColorID) {
        Drawable mRightDrawable;
        Drawable mLeftDrawable;
        ColorStateList colorStateList;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mRightDrawable = context.getResources().getDrawable(rightDrawableID, context.getTheme());
            mRightDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, context.getResources().getColor(rightColorID, null)));

            // 0 is never a valid resource id, so it serves as the value for no left icon.
            if (leftDrawableID != 0) {
                mLeftDrawable = context.getResources().getDrawable(leftDrawableID, context.getTheme());
                mLeftDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, context.getResources().getColor(leftColorID, null)));
            } else {
                mLeftDrawable = null;
            }
            tv.setCompoundDrawablesWithIntrinsicBounds(mLeftDrawable, null, mRightDrawable, null);
            colorStateList = ColorStateList.valueOf(context.getResources().getColor(R.color.error, null));
        }
        else {
            if (leftDrawableID != 0) {
                mLeftDrawable = context.getResources().getDrawable(leftDrawableID);
                mLeftDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, context.getResources().getColor(leftColorID)));
            } else {
                mLeftDrawable = null;
            }
            mRightDrawable = context.getResources().getDrawable(rightDrawableID, context.getTheme());
            mRightDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, context.getResources().getColor(rightColorID)));
            tv.setCompoundDrawablesWithIntrinsicBounds(mLeftDrawable, null, mRightDrawable, null);
            colorStateList = ColorStateList.valueOf(context.getResources().getColor(R.color.error));
        }
    }
    
    /**
     * Like the single-drawable changeTextviewDrawableColor, but puts the tinted drawable on the
     * right and clears the left, top and bottom.
     */
    public static void changeTextViewDrawableEndColor(Context context, int drawableID, int colorID, TextView tv){
        Drawable mDrawable;
        ColorStateList colorStateList;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mDrawable = context.getResources().getDrawable(drawableID, context.getTheme());
            mDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, context.getResources().getColor(colorID, null)));
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawable, null);
            colorStateList = ColorStateList.valueOf(context.getResources().getColor(R.color.error, null));
        }
        else {
            mDrawable = context.getResources().getDrawable(drawableID);
            mDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, context.getResources().getColor(colorID)));
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawable, null);
            colorStateList = ColorStateList.valueOf(context.getResources().getColor(R.color.error));
        }
    }

    /**
     * Replaces the left drawable by resource id and clears the others, but only when the view
     * already shows at least one compound drawable; with none, the view is left unchanged. A call
     * for each non-null drawable gives the same end state as a single one.
     */
    public static void changeTextViewDrawable (TextView tv, int drawableID) {
        for (Drawable compoundDrawable : tv.getCompoundDrawables()){
            if (compoundDrawable != null) {
                tv.setCompoundDrawablesWithIntrinsicBounds(drawableID, 0, 0, 0);
            }
        }
    }

    /**
     * Tints through DrawableCompat rather than a color filter: with SRC_IN the drawable's alpha
     * keeps its shape and the color fills it.
     */
    public static void changeEditTextDrawableColor(Context context, int drawableID, int colorID, EditText editText) {
        Drawable mDrawable;

        mDrawable = DrawableCompat.wrap(context.getResources().getDrawable(drawableID, null));
        DrawableCompat.setTint(mDrawable, context.getResources().getColor(colorID));
        DrawableCompat.setTintMode(mDrawable, PorterDuff.Mode.SRC_IN);
        editText.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
    }

    public static void callCandeiasSearch(Context context){
        // context must be an Activity with a view of id main, because both the offline snackbar
        // and the error path cast it and look that view up.
        if (!Utility.isNetworkAvailable(context)) {
            showInfoSnackbar(((Activity)context).findViewById(R.id.main), R.string.no_internet_message, true);
        }
        else {
            try {
                // Check-in is now and check-out is one day later; Calendar.add rolls over month
                // and year ends, so 31 December becomes 1 January.
                Calendar checkinDate = Calendar.getInstance();
                Calendar checkoutDate = Calendar.getInstance();
                checkoutDate.add(Calendar.DATE, 1);

                AutocompleteEntry autocompleteEntry = new AutocompleteEntry();
                // The autocomplete entry holds the same fixed term that is passed to the task as
                // the search text.
                autocompleteEntry.setValue("Candeias");

                HotelAvailabilitySearchAsyncTask hotelsAvailabilityAsyncTask =  new HotelAvailabilitySearchAsyncTask(new WeakReference<>((Activity)context),
                        "candeias_search", checkinDate.getTime(), checkoutDate.getTime(),
                        "Candeias", 2, null, true, null,
                        autocompleteEntry, true, 4, 3, null, null, false,
                        true, null);
                // AsyncTask requires execute to be called on the UI thread, so this method has to
                // be called from there.
                hotelsAvailabilityAsyncTask.execute();
            } catch (Exception e) {
                // Any failure while building or starting the search is reported through
                // ErrorHandler against the main view.
                ErrorHandler.throwError(context, e, ((Activity)context).findViewById(R.id.main));
            }
        }
    }

    /**
     * Same search as callCandeiasSearch, but with the given term as both the search text and the
     * autocomplete value.
     */
    public static void callHotelSearchByTerm(Context context, String term){
        if (!Utility.isNetworkAvailable(context)) {
            showInfoSnackbar(((Activity)context).findViewById(R.id.main), R.string.no_internet_message, true);
        }
        else {
            try {
                Calendar checkinDate = Calendar.getInstance();
                Calendar checkoutDate = Calendar.getInstance();
                checkoutDate.add(Calendar.DATE, 1);

                AutocompleteEntry autocompleteEntry = new AutocompleteEntry();
                autocompleteEntry.setValue(term);

                HotelAvailabilitySearchAsyncTask hotelsAvailabilityAsyncTask =  new HotelAvailabilitySearchAsyncTask(new WeakReference<>((Activity)context),
                        "candeias_search", checkinDate.getTime(), checkoutDate.getTime(),
                        term, 2, null, true, null, 
                        autocompleteEntry, true, 4, 3, null, null, false,
                        true, null);
                hotelsAvailabilityAsyncTask.execute();
            } catch (Exception e) {
                ErrorHandler.throwError(context, e, ((Activity)context).findViewById(R.id.main));
            }
        }
    }

    public static void callShowMyAccount(final Context context, final String actionFragment) {
        // Of the methods that check for a token, only this one and callShowMyBookings test
        // connectivity first; the others go straight to the token check.
        if (!Utility.isNetworkAvailable(context)) {
            showInfoSnackbar(((Activity)context).findViewById(R.id.main), R.string.no_internet_message, true);
        }
        else {
            // The token check blocks on the account manager, so it runs on a background thread.
            // The task that fetches the member is then created and executed back on the UI thread,
            // as AsyncTask requires.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (context != null) {
                            if (!Utility.userHasToken(context)) {
                                // Without a token the login screen opens and the calling activity
                                // is finished, so context must be an Activity.
                                context.startActivity(new Intent(context, LoginActivity.class));
                                ((Activity) context).finish();
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // actionFragment goes to the task unchanged.
                                        GetMemberAsyncTask getMemberAsyncTask = new GetMemberAsyncTask(new WeakReference<Activity>((Activity) context), actionFragment);
                                        getMemberAsyncTask.execute();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        Log.d(LOG_TAG, e.getMessage());
                    }
                }
            });
        }
    }

    public static void callShowMyBookings(final Context context, final boolean showRequestBookingTab){
        if (!Utility.isNetworkAvailable(context)) {
            showInfoSnackbar(((Activity)context).findViewById(R.id.main), R.string.no_internet_message, true);
        }
        else {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Same background token check as callShowMyAccount; without a token the
                        // activity is replaced by the login screen.
                        if (!Utility.userHasToken(context)) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                            ((Activity)context).finish();
                        } else {
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Passes null as the second argument and forwards
                                    // showRequestBookingTab.
                                    GetBookingsAsyncTask getBookingsAsyncTask = new GetBookingsAsyncTask(new WeakReference<Activity>((Activity) context), null, showRequestBookingTab);
                                    getBookingsAsyncTask.execute();
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.d(LOG_TAG, e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * No connectivity check: without a token it opens LoginActivity and finishes the activity,
     * otherwise it fetches the memberships on the UI thread.
     */
    public static void callShowMemberships (final Context context){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!Utility.userHasToken(context)) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                        ((Activity)context).finish();
                    } else {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GetMembershipsAsyncTask getMembershipsAsyncTask = new GetMembershipsAsyncTask(new WeakReference<Activity>((Activity) context));
                                getMembershipsAsyncTask.execute();
                            }
                        });
                    }
                }
                catch (Exception e){
                    Log.d(LOG_TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as the single-argument overload, with goBackOnResponseFailure forwarded to the
     * task.
     */
    public static void callShowMemberships (final Context context, final boolean goBackOnResponseFailure){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!Utility.userHasToken(context)) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                        ((Activity)context).finish();
                    } else {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GetMembershipsAsyncTask getMembershipsAsyncTask = new GetMembershipsAsyncTask(new WeakReference<Activity>((Activity) context), goBackOnResponseFailure);
                                getMembershipsAsyncTask.execute();
                            }
                        });
                    }
                }
                catch (Exception e){
                    Log.d(LOG_TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Same token check and hop to the UI thread as the other call-and-show methods, then starts
     * the points task.
     */
    public static void callShowPoints (final Context context){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!Utility.userHasToken(context)) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                        ((Activity)context).finish();
                    } else {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GetPointsMembershipAsyncTask getPointsMembershipAsyncTask = new GetPointsMembershipAsyncTask(new WeakReference<>((Activity) context));
                                getPointsMembershipAsyncTask.execute();
                            }
                        });
                    }
                }
                catch (Exception e){
                    Log.d(LOG_TAG, e.getMessage());
                }
            }
        });
    }

    //region Callbacks - Meus cartões de associado

    public static void callShowMembersCards(final Context context) {
        // Starts the members' cards task after the same background token check.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!Utility.userHasToken(context)) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                        ((Activity)context).finish();
                    } else {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GetMembersCardsAsyncTask getMembersCardsAsyncTask = new GetMembersCardsAsyncTask(new WeakReference<>((Activity) context));
                                getMembersCardsAsyncTask.execute();
                            }
                        });
                    }
                }
                catch (Exception e) {
                    Log.d(LOG_TAG, e.getMessage());
                }
            }
        });
    }

    //endregion
    
    public static void callShowMyPlan(final Context context) {
        // Starts the memberships task with the flags false and true after the same background
        // token check.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!Utility.userHasToken(context)) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                        ((Activity)context).finish();
                    } else {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GetMembershipsAsyncTask getMembershipsAsyncTask = new GetMembershipsAsyncTask(new WeakReference<Activity>((Activity) context), false, true);
                                getMembershipsAsyncTask.execute();
                            }
                        });
                    }
                }
                catch (Exception e){
                     Log.d(LOG_TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * appendQueryParameter percent-encodes the value, so for a URL whose query is id=7 the result
     * ends in id=7&added_user=candeias.android. The URL opens in a Custom Tab, and a browser
     * without Custom Tabs support shows it as a normal page.
     */
    public static void redirectToWebsiteThreeDS(Activity context, String urlThreeDS){

        // Adds the parameter to the URL's query string, keeping any parameters it already has.
        Uri uri = Uri.parse(urlThreeDS).buildUpon().appendQueryParameter("added_user", "candeias.android").build();
        // The builder gets no session, so the tab is not tied to a pre-warmed connection.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(null);
        // The toolbar takes the app's primary color, read without a theme.
        builder.setToolbarColor(context.getResources().getColor(R.color.primary));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(context, uri);
    }

    /**
     * Pads the parent of contentView by a fixed status bar height and colors it, then colors the
     * child with id content. Any failure, such as a parent that is not a View, is only logged.
     */
    public static void resizeTransparentStatusBarHack(Context context, ViewGroup contentView){
        try {
            //Código para corrigir problema com o padding da StatusBar.
            final float scale = context.getResources().getDisplayMetrics().density;
            View rootView = (View) contentView.getParent();
            // Converts 24 dp to pixels, rounded to nearest: density 2.75 gives 66 + 0.5 = 66.5,
            // cut to 66; density 1.5 gives 36.5, cut to 36.
            int pixels = (int) (24 * scale + 0.5f);  //24 é a altura da StatusBar.
            rootView.setPadding(0, pixels, 0, 0);
            rootView.setBackgroundColor(context.getResources().getColor(R.color.primaryDark));
            // findViewById searches the parent's subtree; if no content view is found, the
            // resulting NullPointerException is caught below.
            rootView.findViewById(R.id.content).setBackgroundColor(context.getResources().getColor(R.color.monochromaticLightest));
        }
        catch (Exception e){
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Same token check and hop to the UI thread as above, then starts the FAQ and service requests
     * task.
     */
    public static void callShowFaq(final Context context) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!Utility.userHasToken(context)) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                        ((Activity)context).finish();
                    } else {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GetFaqAndServiceRequestsAsyncTask getFaqAndServiceRequestsAsyncTask = new GetFaqAndServiceRequestsAsyncTask(new WeakReference<Activity>((Activity) context));
                                getFaqAndServiceRequestsAsyncTask.execute();
                            }
                        });
                    }
                }
                catch (Exception e) {
                     Log.d(LOG_TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Starts the pendencies task after the same background token check.
     */
    public static void callShowPendencies(final Context context){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!Utility.userHasToken(context)) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                        ((Activity)context).finish();
                    } else {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GetPendenciesAsyncTask getPendenciesAsyncTask = new GetPendenciesAsyncTask(new WeakReference<Activity>((Activity) context));
                                getPendenciesAsyncTask.execute();
                            }
                        });
                    }
                }
                catch (Exception e){
                     Log.d(LOG_TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Starts the destinations task after the same background token check.
     */
    public static void callShowCandeiasDestinations(final Context context) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    if (!Utility.userHasToken(context)) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                        ((Activity)context).finish();
                    } else {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GetDestinationsAsyncTask destinationsAsyncTask = new GetDestinationsAsyncTask(new WeakReference<>((Activity) context));
                                destinationsAsyncTask.execute();
                            }
                        });
                    }
                }
                catch (Exception e){
                     Log.d(LOG_TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Returns the first non-loopback IPv4 address in dotted form. Returns null when there is no
     * such address.
     */
    public static String getLocalIpAddress() {
        // Interfaces and their addresses are walked in enumeration order, so when several qualify,
        // that order decides the result; IPv6 addresses are skipped, and a SocketException also
        // ends in null.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(LOG_TAG, ex.toString());
        }
        return null;
    }

    /**
     * The target activity reads the membership back under the key membership_online_confirmation;
     * putExtra only accepts it because Membership is Serializable or Parcelable.
     */
    public static void openMembershipOnlineConfirmation(Context context, Class activityClass, Membership membership){
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("membership_online_confirmation", membership);
        context.startActivity(intent);
    }

    //region Relacionadas a página contact

    public static void displayContactInfos(Activity activity, FirebaseRemoteConfig firebaseRemoteConfig) {
        // Settings and defaults are applied asynchronously without waiting; the defaults from the
        // remote_config_defaults XML supply the values whenever nothing has been fetched.
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A minimum fetch interval of 86400 seconds, 24 hours, lets fetchAndActivate reuse values
        // fetched within the last day instead of contacting the server.
        final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(86400)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // The progress indicator appears before the fetch starts and is hidden in the completion
        // listener, whether the fetch succeeded or failed.
        CustomProgressBar progressDialog = new CustomProgressBar(null, activity);
        progressDialog.show();

        // The listener is scoped to the activity, so it is removed when the activity stops, and
        // then it neither hides the indicator nor fills the views.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // True when newly fetched values were activated, false when the active
                            // ones were already current.
                            boolean updated = task.getResult();
                            Log.d(LOG_TAG, "Config params updated: " + updated);

                        } else {
                            Log.w(LOG_TAG, "Não foi possível carregar as informações do Firebase.");
                        }
                        // The contact info is shown even when the fetch failed (defaults are used).
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.hide();
                            }
                        });
                        // Task listeners run on the main thread by default, so touching views here
                        // is allowed.
                        updateContactInfos(activity, mFirebaseRemoteConfig);
                    }
                });
    }

    /**
     * Every view looked up here must exist in the activity's layout, or its first use throws
     * NullPointerException. The texts are set once from the current values, while the social links
     * read their URLs when tapped.
     */
    public static void updateContactInfos(Activity activity, FirebaseRemoteConfig mFirebaseRemoteConfig) {
        TextView tv_version = activity.findViewById(R.id.tv_version);
        TextView tv_phone = activity.findViewById(R.id.tv_phone);
        TextView tv_phone_0800 = activity.findViewById(R.id.tv_phone_0800);
        TextView tv_business_hours = activity.findViewById(R.id.tv_business_hours);
        TextView tv_saturday_service_hours = activity.findViewById(R.id.tv_saturday_service_hours);


        TextView tv_whatsapp = activity.findViewById(R.id.tv_whatsapp);
        tv_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the URL stored under whatsapp_url, not the number shown as the text.
                callWhatsappApiContact(mFirebaseRemoteConfig, activity);
            }
        });

        ImageView iv_facebook = activity.findViewById(R.id.iv_facebook);
        iv_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read when the icon is tapped, so a later activation changes where it
                // leads without binding the listener again.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mFirebaseRemoteConfig.getString("facebook_url")));
                activity.startActivity(intent);
            }
        });

        ImageView iv_instagram = activity.findViewById(R.id.iv_instagram);
        iv_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mFirebaseRemoteConfig.getString("instagram_url")));
                activity.startActivity(intent);
            }
        });

        ImageView iv_youtube = activity.findViewById(R.id.iv_youtube);
        iv_youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mFirebaseRemoteConfig.getString("youtube_url")));
                activity.startActivity(intent);
            }
        });

        ImageView iv_twitter = activity.findViewById(R.id.iv_twitter);
        iv_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mFirebaseRemoteConfig.getString("twitter_url")));
                activity.startActivity(intent);
            }
        });

        // Fills the placeholder of the version string resource with the build's version name.
        String versionAccess = String.format(activity.getResources().getString(R.string.version), BuildConfig.VERSION_NAME);
        tv_version.setText(versionAccess);

        // getString returns an empty string for a key with neither a fetched value nor a default,
        // which leaves the view blank.
        tv_phone.setText(mFirebaseRemoteConfig.getString("phone_capitals"));
        tv_phone_0800.setText(mFirebaseRemoteConfig.getString("phone_0800"));
        tv_business_hours.setText(mFirebaseRemoteConfig.getString("business_hours"));
        tv_saturday_service_hours.setText(mFirebaseRemoteConfig.getString("saturday_service_hours"));

        tv_whatsapp.setText(mFirebaseRemoteConfig.getString("whatsapp_number"));
    }

    public static void callWhatsappApiContact(FirebaseRemoteConfig mFirebaseRemoteConfig, Context context) {
        // ACTION_VIEW on the configured URL; if no app handles it, startActivity throws
        // ActivityNotFoundException to the caller.
        context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(mFirebaseRemoteConfig.getString("whatsapp_url"))));
    }

    /**
     * Asks with a yes/no dialog. Yes opens a full-screen dialog hosting ContactFragment with an
     * empty argument bundle under the tag contact_fragment; no only dismisses, since its listener
     * is null.
     */
    public static void displayDialogContact(Activity activity, FragmentManager fragmentManager) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.incorrect_info)
                .setMessage(R.string.contact_attendance_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CustomFullScreenDialogFragment.Builder builder = new CustomFullScreenDialogFragment.Builder(activity)
                                .setTitle(R.string.contact)
                                .setContent(ContactFragment.class, new Bundle());
                        CustomFullScreenDialogFragment fullScreenDialog = builder.build();
                        fullScreenDialog.show(fragmentManager, "contact_fragment");
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
    //endregion

    public static void callKaledoAuthentication(final Context context){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The task is created and executed on the UI thread, so this method may be called
                // from any thread, but context must be an Activity.
                PostKaledoAuthenticationAsyncTask authenticationAsyncTask =  new PostKaledoAuthenticationAsyncTask(new WeakReference<>((Activity)context));
                authenticationAsyncTask.execute();
            }
        });
    }

    public static byte[] getKeyAndIv() {
        String keyAndIvString = "KEY_AND_IV_HERE_";
        return keyAndIvString.getBytes();
    }

    public static JSONObject getDeviceInfo(Context context) {
        // Fields are added one at a time, so a failure returns only the fields added before it: if
        // getPackageInfo throws, nothing has been added yet and an empty object is returned.
        JSONObject deviceInfo = new JSONObject();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            deviceInfo.put("os_name", "Android");
            deviceInfo.put("os_full_version", Build.VERSION.RELEASE);
            deviceInfo.put("device_type", "mobile");
            deviceInfo.put("device_brand", Build.BRAND);
            deviceInfo.put("device_manufacturer", Build.MANUFACTURER);
            deviceInfo.put("sdk_version", Build.VERSION.SDK_INT);
            deviceInfo.put("device_model", Build.MODEL);
            deviceInfo.put("app_version_name", packageInfo.versionName);
            deviceInfo.put("is_bot", "não");
            // From API 28 the long version code is used; older versions fall back to the int
            // versionCode field.
            deviceInfo.put("app_version_code", Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode);
        }
        catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return deviceInfo;
    }

    /**
     * Runs on a background thread. The user id and token are read first, while the account still
     * exists, because the push-token callbacks that need them may run only after the account is
     * removed further down.
     */
    public static void logout(CustomProgressBar progressBar, Context context, Integer messageID){
        AsyncTask.execute(() -> {
            progressBar.show();
            try {
                Integer userID = getUserID(context);
                String userToken = getUserToken(context);
                // If the push token cannot be read, nothing is sent to the server, but the local
                // logout below still happens.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    String pushToken = task.getResult();
                    // The device's push token is deleted before the server is told, and the saved
                    // status is set to false only once the deletion succeeds.
                    FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task2 -> {
                        if (task2.isSuccessful()) {
                            SharedPreferencesUtil.saveStatusTokenServer(context, false);
                            Log.d(LOG_TAG, "Token deletado com sucesso [2].");
                            try {
                                // The listener runs on the main thread, so the network requests go
                                // to another background run. The old push token is sent again
                                // under the not-logged-in token with the former user id and the
                                // saved device id, and then the logout is posted with the user's
                                // captured token.
                                AsyncTask.execute(() -> {
                                    try {
                                        Integer deviceID = SharedPreferencesUtil.getDeviceID(context);
                                        PutTokenRequest.queryForEntries(Utility.getNotLoggedInToken(), context, userID, pushToken, deviceID);
                                        PostLogoutRequest.queryForEntries(context, userToken);
                                    } catch (Exception e) {
                                        Log.d(LOG_TAG, e.getMessage());
                                    }
                                });
                            } catch (Exception e) {
                                Log.d(LOG_TAG, e.getMessage());
                            }
                        } else {
                            Log.d(LOG_TAG, task2.getException() != null ? task2.getException().getMessage() : "");
                        }
                    });
                });
            }
            catch (Exception e){
                Log.d(LOG_TAG, e.getMessage());
            }

            //Deleta a conta de usuário
            Account userAccount = getUserAccount(context);
            // getUserAccount is null when no account exists, for example on a second logout, and
            // then nothing is removed; the login screen still opens without waiting for the
            // push-token callbacks.
            if (userAccount != null){
                Utility.removeUserAccount(context, userAccount);
            }
            progressBar.hide();

            //Após deletar o token inicia tela de login.
            Intent intent = new Intent(context, LoginActivity.class);
            // messageID is optional; when given, the login screen receives it under
            // logout_message.
            if (messageID != null) {
                intent.putExtra("logout_message", messageID);
            }
            // If LoginActivity is already in the task, the activities above it are closed instead
            // of a new instance being placed on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        });
    }
}
