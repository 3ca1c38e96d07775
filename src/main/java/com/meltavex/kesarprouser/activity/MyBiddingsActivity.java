/*
 * Loads the user's bids when the screen opens and shows one row per bid through a BiddingsAdapter.
 * getList shows the progress dialog and sends a request with no parameters. On Success it walks
 * two levels of the reply: each "biddings" element becomes a BiddingsModel, and that element's own
 * "bids" array becomes its list of BidAmountModel rows. Error and parse failures show a snackbar,
 * and the dialog is closed on every path.
 */
package com.meltavex.kesarprouser.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.kesarprouser.R;
import com.meltavex.kesarprouser.adapter.BiddingsAdapter;
import com.meltavex.kesarprouser.model.BidAmountModel;
import com.meltavex.kesarprouser.model.BiddingsModel;
import com.meltavex.kesarprouser.utils.CustomProgressDialog;
import com.meltavex.kesarprouser.utils.DisplayMessage;
import com.meltavex.kesarprouser.utils.VolleyApi;
import com.meltavex.kesarprouser.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's bids returned by the server, each with its numbers and points.
 */
public class MyBiddingsActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    RelativeLayout rlRoot;
    RecyclerView rvList;
    /**
     * Holds BiddingsModel items in response order. The adapter receives this same list, not a
     * copy.
     */
    ArrayList biddingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Biddings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        displayMessage = new DisplayMessage();
        rlRoot = findViewById(R.id.rlRoot);
        biddingList = new ArrayList();

        rvList = findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(context));

        getList();
    }

    private void getList() {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();

        VolleyApi volleyApi = new VolleyApi(context, "https://bidding.example/app1/myBiddings/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("biddings");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                        // Each bid holds its rows of category, number and points under "bids".
                        ArrayList bidAmountList = new ArrayList();
                        // A missing "bids" key, or any missing field inside it, throws and
                        // abandons the whole list: the adapter is never attached, even for bids
                        // already parsed.
                        JSONArray jsonArrayBids = jsonObjectItem.getJSONArray("bids");
                        // Example: two biddings with three rows and one row give two BiddingsModel
                        // items whose lists hold 3 and 1 BidAmountModel entries.
                        for (int j = 0; j < jsonArrayBids.length(); j++) {
                            JSONObject jsonObjectBid = jsonArrayBids.getJSONObject(j);
                            // Rows are built in array order, and "amount" stays the server's
                            // string.
                            bidAmountList.add(new BidAmountModel(jsonObjectBid.getString("game_category"), jsonObjectBid.getString("number"), jsonObjectBid.getString("amount")));
                        }
                        // The parent fields are read after the inner loop, so a missing
                        // "game_name" or "available_balance" throws only once that bid's rows are
                        // parsed.
                        biddingList.add(new BiddingsModel(jsonObjectItem.getString("game_name"), jsonObjectItem.getString("start_time"), jsonObjectItem.getString("end_time"), jsonObjectItem.getString("date"), jsonObjectItem.getString("time"), jsonObjectItem.getString("total_amount"), jsonObjectItem.getString("available_balance"), bidAmountList));
                    }
                    // No bids means no adapter, and a blank list with no message.
                    if (biddingList.size() > 0) {
                        BiddingsAdapter adapter = new BiddingsAdapter(context);
                        adapter.biddingList = biddingList;
                        rvList.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                // Error closes the dialog, then shows the text handed back by VolleyApi.
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
            }
        });
        volleyApi.getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as Back.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

}
