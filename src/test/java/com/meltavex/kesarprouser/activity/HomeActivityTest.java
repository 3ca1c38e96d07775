/*
 * Drives the launcher, sign-in and game list screens against TestServer and checks what they
 * request, show and start. Each test starts with AppTest's session for user 1234. home returns
 * only after the game list has its adapter. One test logs out first to walk the whole path through
 * sign-in.
 */
package com.meltavex.kesarprouser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.meltavex.kesarprouser.AppTest;
import com.meltavex.kesarprouser.R;
import com.meltavex.kesarprouser.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeActivityTest extends AppTest {

    /**
     * Two games, so a tap at position 1 can be told apart from position 0; the id, times and
     * category are expected back unchanged as extras.
     */
    private static final String GAMES = "{\"games\":[{\"id\":\"7\",\"name\":\"Kalyan\",\"start_time\":\"10:00\",\"end_time\":\"11:00\",\"category\":\"13\"},"
            + "{\"id\":\"8\",\"name\":\"Milan\",\"start_time\":\"13:00\",\"end_time\":\"14:00\",\"category\":\"2\"}]}";

    private HomeActivity home() {
        server.answers.put("/app1/getGames/", GAMES);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView lvGames = activity.findViewById(R.id.lvGames);
        // Waits for the list to get an adapter, for up to TestServer's ten seconds, rather than
        // for a fixed time.
        waitFor(() -> lvGames.getAdapter() != null);
        return activity;
    }

    @Test
    public void signInLeadsFromTheLauncherToTheGames() {
        SessionManager sessionManager = new SessionManager(RuntimeEnvironment.getApplication());
        // Clears the session AppTest created, so the launcher must finish and start LoginActivity.
        sessionManager.logoutUser();
        HomeActivity launcher = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        assertStarted(launcher, LoginActivity.class);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText etMobile = login.findViewById(R.id.etMobile);
        EditText etPassword = login.findViewById(R.id.etPassword);
        // An empty field fails on the device: the first missing field gets an error, and the login
        // count of zero proves no request was sent.
        click(login, R.id.btnLogin);
        assertEquals("Enter Mobile Number", etMobile.getError().toString());
        etMobile.setText("9876543210");
        click(login, R.id.btnLogin);
        assertEquals("Enter Password", etPassword.getError().toString());
        assertEquals(0, server.count("/user/login/"));

        etPassword.setText("secret");
        // A result of 0 must show the snackbar text checked below and leave the session signed
        // out.
        server.answers.put("/user/login/", "{\"result\":\"0\"}");
        click(login, R.id.btnLogin);
        waitForReply("/user/login/", 1);
        assertSnackbar(login, "Invalid mobile number or password.");
        // The form of the latest login request must carry the typed mobile number.
        assertEquals("9876543210", server.last("/user/login/").get("mobile"));
        assertFalse(sessionManager.isLoggedIn());

        // A result of 1 with an id and a referral code stores the session; the count of 2 waits
        // for this second login.
        server.answers.put("/user/login/", "{\"result\":\"1\",\"id\":\"57\",\"ownreferal\":\"AB12\"}");
        click(login, R.id.btnLogin);
        waitForReply("/user/login/", 2);
        assertStarted(login, HomeActivity.class);
        assertEquals("57", sessionManager.getUserDetails().get("id"));
        assertEquals("AB12", sessionManager.getUserDetails().get("ownreferal"));

        // userid 57 shows VolleyApi now reads the id from the new session instead of AppTest's
        // 1234.
        ListView lvGames = home().findViewById(R.id.lvGames);
        assertEquals(2, lvGames.getAdapter().getCount());
        assertEquals("Kalyan (10:00-11:00)", lvGames.getAdapter().getItem(0));
        assertEquals("57", server.last("/app1/getGames/").get("userid"));
    }

    @Test
    public void tappingAGameOpensItsBidScreen() {
        HomeActivity activity = home();
        ListView lvGames = activity.findViewById(R.id.lvGames);
        // Position 1 selects Milan, whose id, name, times and category must all arrive as extras.
        lvGames.performItemClick(null, 1, 1);
        Intent intent = nextStarted(activity);
        assertEquals(WriteAmountActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("8", intent.getStringExtra("gameid"));
        assertEquals("Milan", intent.getStringExtra("gamename"));
        assertEquals("13:00", intent.getStringExtra("starttime"));
        assertEquals("14:00", intent.getStringExtra("endtime"));
        assertEquals("2", intent.getStringExtra("category"));
    }

    @Test
    public void buttonsOpenTheirScreensAndLogOutEndsTheSession() {
        HomeActivity activity = home();
        click(activity, R.id.btnStatement);
        assertStarted(activity, StatementActivity.class);
        click(activity, R.id.btnLogout);
        Intent intent = nextStarted(activity);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Checks for the CLEAR_TASK flag that logoutUser adds to its intent.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(new SessionManager(activity).isLoggedIn());
    }

    @Test
    public void aSessionTheServerRefusesLogsOut() {
        // Overrides AppTest's default result of 1, so the amounts check is refused.
        server.answers.put("/user/updateAmounts/", "{\"result\":\"0\"}");
        StatementActivity activity = Robolectric.buildActivity(StatementActivity.class).setup().get();
        waitForReply("/user/updateAmounts/", 1);
        assertStarted(activity, LoginActivity.class);
        assertFalse(new SessionManager(activity).isLoggedIn());
        // Zero statement requests shows that the screen stops after the refused check instead of
        // loading its list.
        assertEquals(0, server.count("/user/myStatements/"));
    }
}
