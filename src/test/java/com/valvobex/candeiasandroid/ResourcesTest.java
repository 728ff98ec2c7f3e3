/*
 * For each of the two themes, the test lists the files under src/main/res/layout and
 * src/main/res/menu and resolves each file name to a resource id. Each one is inflated in a plain
 * AppCompatActivity that received the theme before create. A layout that throws fails with its
 * name, and a menu must yield at least one item.
 */
package com.valvobex.candeiasandroid;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import java.io.File;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Every layout and menu of the app inflates with the app's themes. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private static String[] names(String folder) {
        // The path is relative to the working directory, so the test must run from the module
        // folder. requireNonNull fails when the folder is not there.
        String[] files = Objects.requireNonNull(new File("src/main/res/" + folder).list());
        assertTrue(files.length > 0);
        return files;
    }

    private static AppCompatActivity themed(int theme) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // setTheme comes before create, so the theme is already in place when the activity
        // resolves its attributes.
        controller.get().setTheme(theme);
        return controller.create().get();
    }

    @Test
    public void everyLayoutAndMenuInflates() {
        for (int theme : new int[]{R.style.AppTheme, R.style.AppTheme_NoActionBar}) {
            for (String file : names("layout")) {
                String name = file.replace(".xml", "");
                AppCompatActivity activity = themed(theme);
                int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
                // getIdentifier returns 0 when no layout has that name, and the message names the
                // file.
                assertNotEquals(name, 0, id);
                try {
                    // The FrameLayout supplies layout params for the root element, while
                    // attachToRoot false keeps the inflated view detached.
                    activity.getLayoutInflater().inflate(id, new FrameLayout(activity), false);
                } catch (RuntimeException e) {
                    throw new AssertionError("layout " + name, e);
                }
            }
            AppCompatActivity activity = themed(theme);
            for (String file : names("menu")) {
                String name = file.replace(".xml", "");
                Menu menu = new PopupMenu(activity, new FrameLayout(activity)).getMenu();
                activity.getMenuInflater().inflate(activity.getResources().getIdentifier(name, "menu", activity.getPackageName()), menu);
                assertTrue(name, menu.size() > 0);
            }
        }
    }
}
