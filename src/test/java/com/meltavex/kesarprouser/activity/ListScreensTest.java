/*
 * Opens each list screen against one TestServer answer and waits for its first reply. It then lays
 * the RecyclerView out and checks the rows' texts and colours and what their taps start. The last
 * test covers an empty list and a path with no answer.
 */
package com.meltavex.kesarprouser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.kesarprouser.AppTest;
import com.meltavex.kesarprouser.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ListScreensTest extends AppTest {

    /**
     * The answer is stored before the activity is built because setup already sends the request;
     * the wait ends once that reply is in and the dialog is gone.
     */
    private <T extends Activity> T open(Class<T> screen, String path, String answer) {
        server.answers.put(path, answer);
        T activity = Robolectric.buildActivity(screen).setup().get();
        waitForReply(path, 1);
        return activity;
    }

    /**
     * Row version of AppTest's text: it looks the id up inside one row view instead of the whole
     * activity.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void videosListAndTheTappedOnePlays() {
        VideosActivity activity = open(VideosActivity.class, "/user/getVideoList/",
                "{\"videos\":[{\"id\":\"1\",\"title\":\"How to bid\",\"url\":\"https://videos.example/1.mp4\"},{\"id\":\"2\",\"title\":\"How to add points\",\"url\":\"https://videos.example/2.mp4\"}]}");
        RecyclerView rvVideos = activity.findViewById(R.id.rvVideos);
        assertEquals(2, rvVideos.getAdapter().getItemCount());
        assertEquals("How to add points", text(row(rvVideos, 1), R.id.txtTitle));
        // Tapping the second row's title must start a screen whose url extra is that video's url.
        row(rvVideos, 1).findViewById(R.id.txtTitle).performClick();
        Intent intent = nextStarted(activity);
        assertEquals("https://videos.example/2.mp4", intent.getStringExtra("url"));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // The player's content view holds the VideoView as its first child, and the shadow reports
        // the uri it was given.
        VideoView videoView = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Uri.parse("https://videos.example/2.mp4").toString(), shadowOf(videoView).getVideoURIString());
    }

    @Test
    public void myBiddingsShowEachBidWithItsGameKinds() {
        // One bidding with four bids, one for each game category from 1 to 4, so every name and
        // colour is checked once.
        MyBiddingsActivity activity = open(MyBiddingsActivity.class, "/app1/myBiddings/",
                "{\"biddings\":[{\"game_name\":\"Kalyan\",\"start_time\":\"10:00\",\"end_time\":\"11:00\",\"date\":\"14-12-2026\",\"time\":\"02:05 PM\",\"total_amount\":\"70\",\"available_balance\":\"430\",\"bids\":["
                        + "{\"game_category\":\"1\",\"number\":\"128\",\"amount\":\"10\"},{\"game_category\":\"2\",\"number\":\"45\",\"amount\":\"20\"},"
                        + "{\"game_category\":\"3\",\"number\":\"4\",\"amount\":\"30\"},{\"game_category\":\"4\",\"number\":\"7\",\"amount\":\"10\"}]}]}");
        View bid = row(activity.findViewById(R.id.rvList), 0);
        assertEquals("Kalyan", text(bid, R.id.txtGameName));
        // The expected time text keeps a space on each side of the brackets.
        assertEquals(" (10:00-11:00) ", text(bid, R.id.txtGameTime));
        assertEquals("70 Points", text(bid, R.id.txtTotalAmountPaid));
        assertEquals("430 Points", text(bid, R.id.txtAvailableBalance));
        RecyclerView rvBidAmount = bid.findViewById(R.id.rvBidAmount);
        // Expected mapping: category 1 is Teen Patti in red, 2 is Double in green, 3 is Open in
        // blue and 4 is Close in purple.
        String[][] rows = {{"Teen Patti", "128", "10"}, {"Double", "45", "20"}, {"Open", "4", "30"}, {"Close", "7", "10"}};
        int[] colours = {R.color.red, R.color.green, R.color.blue, R.color.purple};
        for (int i = 0; i < rows.length; i++) {
            View line = row(rvBidAmount, i);
            assertEquals(rows[i][0], text(line, R.id.txtGameType));
            assertEquals(rows[i][1], text(line, R.id.txtNumber));
            assertEquals(rows[i][2], text(line, R.id.txtBid));
            // Colours are compared as values resolved from the activity, so editing a colour
            // resource keeps this passing, but swapping two colours fails it.
            assertEquals(activity.getColor(colours[i]), ((TextView) line.findViewById(R.id.txtGameType)).getCurrentTextColor());
        }
    }

    @Test
    public void commissionRowsShowTheirPoints() {
        CommissionActivity activity = open(CommissionActivity.class, "/user/myCommission/",
                "{\"commissions\":[{\"date\":\"14-12-2026\",\"time\":\"02:05 PM\",\"amount\":\"12\"},{\"date\":\"15-12-2026\",\"time\":\"09:30 AM\",\"amount\":\"8\"}]}");
        RecyclerView rvList = activity.findViewById(R.id.rvList);
        assertEquals(2, rvList.getAdapter().getItemCount());
        // Row 1 is the second commission, whose amount gains the Points suffix: 8 becomes 8
        // Points.
        assertEquals("8 Points", text(row(rvList, 1), R.id.txtAmount));
        assertEquals("15-12-2026", text(row(rvList, 1), R.id.txtDate));
    }

    @Test
    public void blogsOpenTheirPage() {
        BlogsActivity activity = open(BlogsActivity.class, "/appuser/getBlogs/",
                "{\"blogs\":[{\"title\":\"Results\",\"image\":\"uploads/a.png\",\"description\":\"Today's results\",\"date\":\"14-12-2026\"},"
                        + "{\"title\":\"New game\",\"image\":\"uploads/b.png\",\"description\":\"Milan starts at 1\",\"date\":\"15-12-2026\"}]}");
        RecyclerView rvList = activity.findViewById(R.id.rvList);
        assertEquals(2, rvList.getAdapter().getItemCount());
        // The click goes to the whole row here, not to one of its text views.
        row(rvList, 1).performClick();
        Intent intent = nextStarted(activity);
        // The image path must be passed on exactly as the answer gave it, with no host added.
        assertEquals("uploads/b.png", intent.getStringExtra("image"));

        // Building the detail screen from the captured intent checks that the title, date and
        // description reach it from the tapped row.
        BlogDetailActivity blog = Robolectric.buildActivity(BlogDetailActivity.class, intent).setup().get();
        assertEquals("New game", text(blog, R.id.txtTitle));
        assertEquals("15-12-2026", text(blog, R.id.txtDate));
        assertEquals("Milan starts at 1", text(blog, R.id.txtDescription));
    }

    @Test
    public void anEmptyListShowsNoRowsAndAServerErrorItsMessage() {
        CommissionActivity empty = open(CommissionActivity.class, "/user/myCommission/", "{\"commissions\":[]}");
        // An empty list leaves the adapter unset instead of setting one with zero rows.
        assertNull(((RecyclerView) empty.findViewById(R.id.rvList)).getAdapter());

        // No answer is registered for getBlogs, so TestServer replies 404 and the screen must show
        // VolleyApi's server error text.
        BlogsActivity failed = Robolectric.buildActivity(BlogsActivity.class).setup().get();
        waitForReply("/appuser/getBlogs/", 1);
        assertSnackbar(failed, "Server error 404. Please try again.");
    }
}
