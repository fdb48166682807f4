/*
 * Walks the app from its launcher activity the way a user would see it: each activity started is
 * built in turn, and the wait for the next start is bounded so the walk ends on the last activity.
 * A URL from the system property is then entered into that activity's address box. The visible
 * view tree is printed as text, and the decor view is drawn into a bitmap saved as a PNG, which
 * needs the native graphics mode the class requests.
 */
package com.solvira.timberbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvira.timberbrowser.browser.UrlInputView;
import com.solvira.timberbrowser.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Runs the app in Robolectric, its host here, against the stand-in of its server: starts the
 * manifest's launcher activity, follows the activities it starts, loads the URL given as
 * -Durl=... into the active tab, then prints the screen and saves it as target/screen.png. Not
 * part of the test suite; see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user allows the permissions the app asks for.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
        // A device has an Android ID, from which the app makes its ad-block store's key.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The server must be running before the first activity starts, since the intro contacts it
        // at once.
        StandInServer server = StandInServer.start("1.0", "1.0");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Each round builds the activity named by the intent and polls up to 100 times 50 ms for a
        // newly started one; when none comes, the loop ends with the last activity built.
        while (intent != null) {
            // asSubclass fails with ClassCastException if the started component is not an
            // Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = null;
            for (int i = 0; i < 100 && intent == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        String url = System.getProperty("url", "");
        UrlInputView urlBox = (UrlInputView) activity.findViewById(R.id.url);
        // Loading is skipped when no url property is given or the activity has no address box;
        // IME_ACTION_GO makes the box load as if Go were pressed.
        if (url.length() > 0 && urlBox != null) {
            urlBox.setText(url);
            urlBox.onEditorAction(EditorInfo.IME_ACTION_GO);
        }
        // Runs what loading posted before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Activity: " + activity.getClass().getName());
        print(root);
        // The bitmap takes the decor view's laid-out size, so the activity must have been through
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file throws.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved to target/screen.png");
        server.stop();
    }

    /**
     * Prints depth first; a view that is not VISIBLE is skipped with all its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            // Robolectric's WebView has no size, so it counts as shown when visible.
            System.out.println("Tab URL: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (!view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
