package com.valvobex.candeiasandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valvobex.candeiasandroid.activities.LoginActivity;
import com.valvobex.candeiasandroid.activities.MainActivity;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiServer;

/**
 * Base of the job tests: the stand-in server runs in-process and native-lib points the app at it;
 * screens are the real activities, driven by clicks and typed text.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // A Glide load of an earlier test that was cut off mid-way can leave Glide marked as
        // initializing, with no instance: the next Glide call would then always fail.
        Field glide = Glide.class.getDeclaredField("glide");
        Field initializing = Glide.class.getDeclaredField("isInitializing");
        glide.setAccessible(true);
        initializing.setAccessible(true);
        synchronized (Glide.class) {
            if (glide.get(null) == null) {
                initializing.setBoolean(null, false);
            }
        }
        // The snackbar manager outlives a test: a snackbar an earlier test left up would hold back
        // this test's first one.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        server = new ApiServer(0).start();
        System.setProperty("candeias.api.url", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and its delayed posts) until the condition holds, for at most 30 s. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /**
     * Waits for the next activity the app starts (the system's permission dialog aside), checks its
     * class, and returns its intent.
     */
    protected Intent nextStarted(Class<? extends Activity> expected) {
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(started[0].getAction());
        });
        assertNotNull(started[0].toString(), started[0].getComponent());
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Starts the activity that the app asked for, as the system would. */
    protected <T extends Activity> T follow(Class<T> expected) {
        return Robolectric.buildActivity(expected, nextStarted(expected)).setup().get();
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The first TextView under root whose text contains the text given, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or its nearest ancestor that listens for clicks (a list row). */
    protected void tap(View view) {
        assertNotNull(view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the snackbar the screen shows, or null. */
    protected String snackbarText(Activity activity) {
        TextView text = activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Waits for the screen's snackbar to show and then to go. A snackbar shown while another is up
     * waits behind it, so a test that expects a later one lets the earlier one go first.
     */
    protected void waitForSnackbarToGo(Activity activity) {
        waitUntil(() -> snackbarText(activity) != null);
        waitUntil(() -> snackbarText(activity) == null);
    }

    /** Logs in through the login screen and returns the home screen it opens. */
    protected MainActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        click(login, R.id.email_sign_in_button);
        return follow(MainActivity.class);
    }
}
