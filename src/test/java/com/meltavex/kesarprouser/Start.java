/*
 * Starts the app from the launcher screen and moves on through each screen that finishes and
 * starts another. It then prints the visible texts and saves a PNG of the final screen. No
 * TestServer runs here, so VolleyApi requests go to the app's own urls unless the server system
 * property is set. The sign-in step runs only when the chain stops on LoginActivity.
 */
package com.meltavex.kesarprouser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.kesarprouser.activity.HomeActivity;
import com.meltavex.kesarprouser.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The example that starts the app (mvn -q test -Dtest=Start): Robolectric launches the launcher
 * activity, the texts on screen are printed and a picture of it is saved to target/start.png.
 * With -Dmobile=.. -Dpassword=.. it signs in on the sign-in screen and shows the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // setup takes the launcher through create, start and resume, so its first requests and any
        // hand-over are queued before follow waits on them.
        Activity activity = follow(Robolectric.buildActivity(HomeActivity.class).setup().get());
        // When the mobile property is missing, or the chain does not stop on LoginActivity, the
        // screen that was reached is printed as it is.
        if (activity instanceof LoginActivity && System.getProperty("mobile") != null) {
            ((EditText) activity.findViewById(R.id.etMobile)).setText(System.getProperty("mobile"));
            ((EditText) activity.findViewById(R.id.etPassword)).setText(System.getProperty("password"));
            // The click is not idled here; follow drives the main looper, so the sign-in request
            // and its reply are handled there.
            activity.findViewById(R.id.btnLogin).performClick();
            activity = follow(activity);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(screen);
        // The class's NATIVE graphics mode is what lets draw render real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, as it does in a Maven build; the quality value
        // is ignored for lossless PNG.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    /** Waits for the screen's requests, then goes on to the activity it started when it finished. */
    private static Activity follow(Activity activity) throws Exception {
        // Polls for up to ten seconds. Each pass runs queued main-thread work, then sleeps so
        // Volley's network threads can answer. The do-while makes at least one pass even when no
        // dialog is showing.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only a screen that is finishing and has started another is followed; a screen that opens
        // another but stays open is returned as it is.
        if (activity.isFinishing() && next != null) {
            Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the captured intent gives the new activity its extras, and the recursion
            // repeats the wait for that screen.
            return follow(Robolectric.buildActivity(nextClass, next).setup().get());
        }
        return activity;
    }

    private static void print(View view) {
        // A view that is invisible or gone is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText and Button extend TextView, so fields and buttons are printed through this
        // branch.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Empty text falls back to the hint in brackets, so an empty field hinted Password
            // prints [Password]; with neither text nor hint, nothing is printed.
            String text = textView.getText().length() > 0 ? textView.getText().toString() : textView.getHint() == null ? "" : "[" + textView.getHint() + "]";
            if (!text.isEmpty()) System.out.println("  " + text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
