/*
 * Acts as the entry screen. onCreate first checks the stored session and leaves for sign-in when
 * there is none; only then does it build the home layout. Seven buttons each start a fixed screen
 * through openOnClick, and the logout button hands over to SessionManager. getGames loads the
 * "games" array into jsonArrayGames and a plain ListView. A tap on a row reads the same array at
 * that position and passes its fields to WriteAmountActivity as extras.
 */
package com.meltavex.kesarprouser.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.meltavex.kesarprouser.R;
import com.meltavex.kesarprouser.activity.crypto.CryptoWalletActivity;
import com.meltavex.kesarprouser.utils.CustomProgressDialog;
import com.meltavex.kesarprouser.utils.DisplayMessage;
import com.meltavex.kesarprouser.utils.SessionManager;
import com.meltavex.kesarprouser.utils.VolleyApi;
import com.meltavex.kesarprouser.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. Without a signed-in user it opens LoginActivity; otherwise it lists the games,
 * each opening WriteAmountActivity, and holds the buttons to the other screens.
 */
public class HomeActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    SessionManager sessionManager;
    RelativeLayout rlRoot;
    ListView lvGames;
    /**
     * Starts empty and is replaced by the server's array. The ListView's row order and this
     * array's order must match, because taps index into it.
     */
    JSONArray jsonArrayGames = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        sessionManager = new SessionManager(context);
        // This check runs before setContentView. The return is needed because finish() does not
        // stop onCreate: without it, the rest would bind views and start the games request for a
        // closing screen.
        if (!sessionManager.isLoggedIn()) {
            startActivity(new Intent(context, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Home");
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        displayMessage = new DisplayMessage();
        rlRoot = findViewById(R.id.rlRoot);

        openOnClick(R.id.btnWallet, WalletNewActivity.class);
        openOnClick(R.id.btnCryptoWallet, CryptoWalletActivity.class);
        openOnClick(R.id.btnMyBiddings, MyBiddingsActivity.class);
        openOnClick(R.id.btnStatement, StatementActivity.class);
        openOnClick(R.id.btnCommission, CommissionActivity.class);
        openOnClick(R.id.btnVideos, VideosActivity.class);
        openOnClick(R.id.btnBlogs, BlogsActivity.class);
        findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionManager.logoutUser();
            }
        });

        lvGames = findViewById(R.id.lvGames);
        lvGames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Example: a tap on the third row reads element 2 of jsonArrayGames, the same
                    // element that produced that row's label.
                    JSONObject jsonObjectGame = jsonArrayGames.getJSONObject(position);
                    Intent intent = new Intent(context, WriteAmountActivity.class);
                    // All five keys must be present. A missing one throws JSONException, which is
                    // only printed, so the tap does nothing.
                    intent.putExtra("gameid", jsonObjectGame.getString("id"));
                    intent.putExtra("gamename", jsonObjectGame.getString("name"));
                    intent.putExtra("starttime", jsonObjectGame.getString("start_time"));
                    intent.putExtra("endtime", jsonObjectGame.getString("end_time"));
                    intent.putExtra("category", jsonObjectGame.getString("category"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        getGames();
    }

    /**
     * Wires one button to start one screen, with no extras. The button id must exist in
     * activity_home, or findViewById returns null and setOnClickListener throws.
     */
    private void openOnClick(int buttonId, final Class<?> activityClass) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, activityClass));
            }
        });
    }

    private void getGames() {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();

        VolleyApi volleyApi = new VolleyApi(context, "https://bidding.example/app1/getGames/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    // The array is stored before the labels are built, so it is in place by the
                    // time rows can be tapped.
                    jsonArrayGames = new JSONObject(response).getJSONArray("games");
                    ArrayList<String> gameNames = new ArrayList<>();
                    for (int i = 0; i < jsonArrayGames.length(); i++) {
                        JSONObject jsonObjectGame = jsonArrayGames.getJSONObject(i);
                        // Label example: name "Morning", start "10:00" and end "11:00" give
                        // "Morning (10:00-11:00)".
                        gameNames.add(jsonObjectGame.getString("name") + " (" + jsonObjectGame.getString("start_time") + "-" + jsonObjectGame.getString("end_time") + ")");
                    }
                    lvGames.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, gameNames));
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                // On failure the ListView keeps whatever adapter it had, or none on the first
                // load.
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
            }
        });
        volleyApi.getResponse();
    }
}
