/*
 * Drives the bidding screen, which is opened with a game and category and reads the wallet and win
 * balances from /app1/updateAmounts/. Tests fill bid number and points fields, press save and
 * check the /app1/saveBidding/ form. They also check how the total is split between the win
 * balance and the wallet, and how the screen reacts to each result code and rule break. The last
 * test checks the DatabaseNumber table directly.
 */
package com.meltavex.kesarprouser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.meltavex.kesarprouser.AppTest;
import com.meltavex.kesarprouser.R;
import com.meltavex.kesarprouser.utils.DatabaseNumber;
import com.meltavex.kesarprouser.utils.SessionManager;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WriteAmountActivityTest extends AppTest {

    /**
     * Sets the balance reply, opens the screen with game 7, its name and times, and waits for the
     * first balance request. The given wallet and win values are then what save must split.
     */
    private WriteAmountActivity open(String category, String wallet, String win) {
        server.answers.put("/app1/updateAmounts/", "{\"result\":\"1\",\"wallet\":\"" + wallet + "\",\"commission\":\"3\",\"win_amount\":\"" + win + "\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteAmountActivity.class)
                .putExtra("gameid", "7").putExtra("gamename", "Kalyan").putExtra("starttime", "10:00").putExtra("endtime", "11:00").putExtra("category", category);
        WriteAmountActivity activity = Robolectric.buildActivity(WriteAmountActivity.class, intent).setup().get();
        waitForReply("/app1/updateAmounts/", 1);
        return activity;
    }

    private static void type(WriteAmountActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks save and waits for one request more than before, then returns the form just sent.
     */
    private Map<String, String> save(WriteAmountActivity activity) {
        int before = server.count("/app1/saveBidding/");
        click(activity, R.id.btnSave);
        waitForReply("/app1/saveBidding/", before + 1);
        return server.last("/app1/saveBidding/");
    }

    @Test
    public void savesTheMergedBidsPaidFromTheWallet() throws Exception {
        // Category 13 shows the Teen Patti and Dhai cards and hides Double and Haru.
        WriteAmountActivity activity = open("13", "100", "0");
        assertTrue(visible(activity, R.id.cvTeenPatti));
        assertFalse(visible(activity, R.id.cvDouble));
        assertTrue(visible(activity, R.id.cvDhai));
        assertFalse(visible(activity, R.id.cvHaru));
        assertEquals("Kalyan", text(activity, R.id.txtGameName));
        assertEquals(" (10:00-11:00) ", text(activity, R.id.txtGameTime));
        assertEquals("100.0 Points", text(activity, R.id.txtWalletBalance));
        assertEquals("0.0 Points", text(activity, R.id.txtWinAmount));

        // Two Teen Patti rows with the same number 123 are merged into one bid of 10 + 5 = 15. The
        // Dhai row for number 4 adds 20. The 40 typed into the hidden Double card is not counted,
        // so the total is 35.
        type(activity, R.id.etTPN0, "123");
        type(activity, R.id.etTPA0, "10");
        type(activity, R.id.etTPN1, "123");
        type(activity, R.id.etTPA1, "5");
        type(activity, R.id.etDIA4, "20");
        type(activity, R.id.etDBA0, "40");
        assertEquals("35.0 Points", text(activity, R.id.txtTotalAmount));

        server.answers.put("/app1/saveBidding/", "{\"result\":\"1\"}");
        Map<String, String> form = save(activity);
        // Teen Patti bids carry game_category 1 and Dhai bids 3. With no win balance, the whole 35
        // is paid from the wallet under statementid 7, leaving 100 − 35 = 65.
        assertEquals("[{\"game_category\":\"1\",\"number\":\"123\",\"amount\":\"15\"},{\"game_category\":\"3\",\"number\":\"4\",\"amount\":\"20\"}]",
                new JSONArray(form.get("jsonBidding")).toString());
        assertEquals("7", form.get("statementid"));
        assertEquals("35.0", form.get("total_amount"));
        assertEquals("7", form.get("gameid"));
        assertEquals("100.0", form.get("available_balance"));
        assertEquals("65.0 Points", text(activity, R.id.txtWalletBalance));
        assertEquals("65.0", new SessionManager(activity).getUserDetails().get("wallet"));
        assertSnackbar(activity, "Successfully Saved Bidding.");
        // After success the typed numbers and points are cleared, but the Dhai number field keeps
        // its fixed 4 and the total returns to 0.
        assertEquals("", text(activity, R.id.etTPN0));
        assertEquals("", text(activity, R.id.etDIA4));
        assertEquals("4", text(activity, R.id.etDIN4));
        assertEquals("0.0 Points", text(activity, R.id.txtTotalAmount));
    }

    @Test
    public void aShortWinBalanceIsToppedUpFromTheWallet() {
        // A 50-point Double bid with win 30 and wallet 100 takes all 30 from the win balance
        // (statementid_win 15) and the remaining 20 from the wallet (statementid_wallet 7). That
        // leaves wallet 80 and win 0.
        WriteAmountActivity activity = open("12", "100", "30");
        type(activity, R.id.etDBN0, "45");
        type(activity, R.id.etDBA0, "50");
        server.answers.put("/app1/saveBidding/", "{\"result\":\"1\"}");
        Map<String, String> form = save(activity);
        assertEquals("15", form.get("statementid_win"));
        assertEquals("30.0", form.get("total_amount_win"));
        assertEquals("7", form.get("statementid_wallet"));
        assertEquals("20.0", form.get("total_amount_wallet"));
        assertEquals("80.0 Points", text(activity, R.id.txtWalletBalance));
        assertEquals("0.0 Points", text(activity, R.id.txtWinAmount));
    }

    @Test
    public void aWinBalanceThatCoversTheBidPaysAlone() {
        // Win 60 covers a 50-point bid, so only statementid 15 is used and the win balance drops
        // to 10.
        WriteAmountActivity activity = open("1", "0", "60");
        type(activity, R.id.etTPN0, "550");
        type(activity, R.id.etTPA0, "50");
        server.answers.put("/app1/saveBidding/", "{\"result\":\"1\"}");
        assertEquals("15", save(activity).get("statementid"));
        assertEquals("10.0 Points", text(activity, R.id.txtWinAmount));
    }

    @Test
    public void refusesBidsThatBreakARule() {
        WriteAmountActivity activity = open("12", "100", "0");
        // Each case overwrites all four fields, so it starts clean of the previous one. The first
        // failing rule decides the message. 200 points exceeds the 100 wallet, and no case may
        // reach the server.
        String[][] cases = {
                // Teen Patti number, points, Double number, points, message
                {"", "", "", "", "Please add atleast one bid"},
                {"821", "10", "", "", "Please Enter Correct Teenpatti Number"},
                {"12", "10", "", "", "Please Enter 3 Digit Number(From 000 To 999)"},
                {"", "10", "", "", "Please Enter Number"},
                {"128", "10", "5", "10", "Please Enter 2 Digit Number(From 00 To 99)"},
                {"128", "10", "05", "", "Please Enter Points"},
                {"128", "200", "", "", "Your wallet points is less than total bid points."},
        };
        for (String[] bid : cases) {
            type(activity, R.id.etTPN0, bid[0]);
            type(activity, R.id.etTPA0, bid[1]);
            type(activity, R.id.etDBN0, bid[2]);
            type(activity, R.id.etDBA0, bid[3]);
            click(activity, R.id.btnSave);
            assertSnackbar(activity, bid[4]);
        }
        assertEquals(0, server.count("/app1/saveBidding/"));

        // With both balances 0, a different message reports the empty wallet.
        WriteAmountActivity empty = open("1", "0", "0");
        type(empty, R.id.etTPN0, "128");
        type(empty, R.id.etTPA0, "10");
        click(empty, R.id.btnSave);
        assertSnackbar(empty, "Your wallet points is 0");
    }

    @Test
    public void showsEachResultOfTheSaveAndLogsOutOnMinusThree() {
        WriteAmountActivity activity = open("1", "1000", "0");
        // Every result except success leaves the typed bid and the 1000 balance untouched. Without
        // a canned reply the balance and the session wallet also stay 1000.0, and -3 starts
        // LoginActivity.
        String[][] results = {{"-1", "Time Over!"}, {"-2", "You are unverified user."}, {"-4", "Insufficient points in your wallet."}, {"9", "Some issue found. Please try again."}};
        type(activity, R.id.etTPN0, "000");
        type(activity, R.id.etTPA0, "10");
        for (String[] result : results) {
            server.answers.put("/app1/saveBidding/", "{\"result\":\"" + result[0] + "\"}");
            save(activity);
            assertSnackbar(activity, result[1]);
            assertEquals("000", text(activity, R.id.etTPN0));
            assertEquals("1000.0 Points", text(activity, R.id.txtWalletBalance));
        }
        server.answers.remove("/app1/saveBidding/");
        save(activity);
        assertEquals("1000.0 Points", text(activity, R.id.txtWalletBalance));
        assertEquals("1000.0", new SessionManager(activity).getUserDetails().get("wallet"));
        server.answers.put("/app1/saveBidding/", "{\"result\":\"-3\"}");
        save(activity);
        assertStarted(activity, LoginActivity.class);
    }

    @Test
    public void tappingABalanceReloadsBothFromTheServer() {
        WriteAmountActivity activity = open("1", "100", "0");
        // Tapping the win amount requests the balances again and both labels take the new values.
        server.answers.put("/app1/updateAmounts/", "{\"result\":\"1\",\"wallet\":\"250\",\"commission\":\"3\",\"win_amount\":\"40\"}");
        click(activity, R.id.txtWinAmount);
        waitForReply("/app1/updateAmounts/", 2);
        assertEquals("250.0 Points", text(activity, R.id.txtWalletBalance));
        assertEquals("40.0 Points", text(activity, R.id.txtWinAmount));
    }

    @Test
    public void theNumberTableHoldsExactlyTheNonDecreasingNumbers() {
        DatabaseNumber databaseNumber = new DatabaseNumber(RuntimeEnvironment.getApplication());
        // Accepted numbers have digits that never decrease when 0 ranks above 9. So 390 and 100
        // pass, while 821, 012 and 901 fail, and non-digit input is not found.
        for (String valid : new String[]{"128", "550", "000", "390", "999", "100"}) {
            assertTrue(valid, databaseNumber.isNumberAvailable(valid));
        }
        for (String invalid : new String[]{"821", "012", "901", "1' OR '1'='1"}) {
            assertFalse(invalid, databaseNumber.isNumberAvailable(invalid));
        }
        int count = 0;
        for (int i = 0; i < 1000; i++) {
            if (databaseNumber.isNumberAvailable(String.format("%03d", i))) count++;
        }
        // Three digits chosen with repetition from 10 in one fixed order give C(12,3) = 220
        // numbers out of 000 to 999.
        assertEquals(220, count);
    }
}
