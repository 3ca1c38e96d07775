/*
 * Loads the user's commission history when the screen opens and lists it through a
 * CommissionAdapter. getList shows the progress dialog and sends a request with no parameters. On
 * Success the "commissions" array becomes CommissionModel items of date, time and amount, and on
 * Error the message is shown in a snackbar. Both callbacks close the dialog.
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
import com.meltavex.kesarprouser.adapter.CommissionAdapter;
import com.meltavex.kesarprouser.model.CommissionModel;
import com.meltavex.kesarprouser.utils.CustomProgressDialog;
import com.meltavex.kesarprouser.utils.DisplayMessage;
import com.meltavex.kesarprouser.utils.VolleyApi;
import com.meltavex.kesarprouser.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's commission entries returned by the server.
 */
public class CommissionActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    RelativeLayout rlRoot;
    RecyclerView rvList;
    /**
     * Filled in response order, one CommissionModel per array element, then passed by reference to
     * the adapter.
     */
    ArrayList commissionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Commission");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        displayMessage = new DisplayMessage();
        rlRoot = findViewById(R.id.rlRoot);
        commissionList = new ArrayList();

        rvList = findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(context));

        getList();
    }

    private void getList() {

        progressDialog.show();
        // This method adds no parameters to the map.
        HashMap<String, String> params = new HashMap<>();

        VolleyApi volleyApi = new VolleyApi(context, "https://service.example/user/myCommission/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    // A reply without a "commissions" array, or one that is not valid JSON, throws
                    // before any item is added and ends in "Something went wrong.".
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("commissions");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                        // The amount is kept as the server's string with no parsing, so a value
                        // such as "12.50" passes through unchanged.
                        commissionList.add(new CommissionModel(jsonObjectItem.getString("date"), jsonObjectItem.getString("time"), jsonObjectItem.getString("amount")));
                    }
                    // With zero entries no adapter is attached, and the screen stays empty without
                    // a message.
                    if (commissionList.size() > 0) {
                        CommissionAdapter adapter = new CommissionAdapter(context);
                        adapter.commissionList = commissionList;
                        rvList.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                }
                // Runs after both the parsed path and the caught path.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                // Error dismisses the dialog first, then shows the text VolleyApi passed in.
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
            }
        });
        volleyApi.getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like Back.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

}
