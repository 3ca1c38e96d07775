/*
 * Checks that the statement screen lists the entries returned for /user/myStatements/. A canned
 * reply with two entries is set before the activity starts. The test then waits for the adapter,
 * forces a layout and reads the rows.
 */
package com.meltavex.kesarprouser.activity;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.kesarprouser.AppTest;
import com.meltavex.kesarprouser.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StatementActivityTest extends AppTest {

    /**
     * Builds one statement entry as JSON. Only id, amount and date vary; every other field is
     * fixed.
     */
    private static String statement(String id, String amount, String date) {
        return "{\"id\":\"" + id + "\",\"amount\":\"" + amount + "\",\"reason\":\"Add Points\",\"statement_status\":\"1\",\"statement_reason\":\"\",\"date\":\"" + date
                + "\",\"type\":\"1\",\"payment_type\":\"16\",\"acc_number\":\"\",\"address\":\"\",\"value_btc\":\"\",\"txid\":\"\"}";
    }

    @Test
    public void showsTheStatementsAfterTheBalanceUpdate() {
        server.answers.put("/user/myStatements/", "{\"statements\":[" + statement("1", "150", "2026-12-14 14:05:00") + "," + statement("2", "40", "2026-12-15 09:30:00") + "]}");
        StatementActivity activity = Robolectric.buildActivity(StatementActivity.class).setup().get();
        RecyclerView rvStatement = activity.findViewById(R.id.rvStatement);
        waitFor(() -> rvStatement.getAdapter() != null);
        // RecyclerView creates no child rows until it is measured and laid out, so without these
        // calls getChildCount would be 0.
        rvStatement.measure(0, 0);
        rvStatement.layout(0, 0, 1000, 2000);

        assertEquals(2, rvStatement.getChildCount());
        // findViewById returns the first matching view, so these checks read the first entry: its
        // time 14:05:00 is expected as 02:05 PM and its amount 150 as 150 Points.
        assertEquals("14-12-2026", text(activity, R.id.txtDate));
        assertEquals("02:05 PM", text(activity, R.id.txtTime));
        assertEquals("150 Points", text(activity, R.id.txtAmount));
        assertEquals("1234", server.last("/user/myStatements/").get("userid"));
    }
}
