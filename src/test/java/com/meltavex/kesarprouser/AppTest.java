package com.meltavex.kesarprouser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.kesarprouser.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Base of the tests: a local backend, a signed-in user (id 1234, referral code REF7). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected TestServer server;

    @Before
    public void startServer() throws Exception {
        server = new TestServer();
        server.answers.put("/user/updateAmounts/", "{\"result\":\"1\",\"wallet\":\"500\",\"commission\":\"0\",\"win_amount\":\"0\",\"add_video\":\"\",\"add_message\":\"\"}");
        server.answers.put("/app1/updateAmounts/", "{\"result\":\"1\",\"wallet\":\"100\",\"commission\":\"3\",\"win_amount\":\"0\"}");
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("1234", "REF7");
    }

    @After
    public void stopServer() {
        // Lets a snackbar still on screen leave: the next test's first one would wait for it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        server.stop();
    }

    protected static void waitFor(BooleanSupplier condition) {
        TestServer.waitFor(condition);
    }

    /** Waits until the screen's progress dialog is gone after a request to path. */
    protected void waitForReply(String path, int count) {
        waitFor(() -> server.count(path) >= count && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A snackbar waits for the one before it to leave, so the clock is moved on until it shows, then
     * until it has left: Material holds a waiting snackbar only weakly, and a collected one never shows.
     */
    protected static void assertSnackbar(Activity activity, String expected) {
        String shown = null;
        for (int i = 0; i < 50 && !expected.equals(shown); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            shown = snackbar == null ? null : snackbar.getText().toString();
        }
        assertEquals(expected, shown);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void assertStarted(Activity activity, Class<?> expected) {
        Intent intent = nextStarted(activity);
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    /** Lays a list out so that its rows exist, then returns the row at position. */
    protected static View row(RecyclerView recyclerView, int position) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        recyclerView.layout(0, 0, 1000, recyclerView.getMeasuredHeight());
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String clipboard(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    protected static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
