/*
 * Shows the user's account statement as a scrolling list. onCreate sets up the toolbar, a shared
 * progress dialog and the RecyclerView, then calls updateBalance. getStatementList runs only when
 * that refresh returns a result of "1", so statements load after the balance refresh and never on
 * their own. getStatementList turns each JSON entry into a StatementModel, splits its timestamp
 * into a display date and a display time, and hands the list to a StatementAdapter. Both requests
 * report failures in a snackbar on rlRoot, and a rejected refresh ends the session.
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
import com.meltavex.kesarprouser.adapter.StatementAdapter;
import com.meltavex.kesarprouser.model.StatementModel;
import com.meltavex.kesarprouser.utils.CustomProgressDialog;
import com.meltavex.kesarprouser.utils.DisplayMessage;
import com.meltavex.kesarprouser.utils.SessionManager;
import com.meltavex.kesarprouser.utils.VolleyApi;
import com.meltavex.kesarprouser.utils.VolleyResultListner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatementActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    SessionManager sessionManager;
    RelativeLayout rlRoot;
    RecyclerView rvStatement;
    RecyclerView.LayoutManager layoutManagerStatement;
    /**
     * Raw list of StatementModel entries that getStatementList only appends to; the adapter is
     * given this same reference.
     */
    ArrayList statementList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement);

        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Statement");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context=this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        sessionManager=new SessionManager(context);
        displayMessage=new DisplayMessage();
        rlRoot=findViewById(R.id.rlRoot);
        statementList=new ArrayList();

        rvStatement=findViewById(R.id.rvStatement);
        // Turns off the RecyclerView's own nested scrolling, which matters when the layout places
        // it inside another scrolling container.
        rvStatement.setNestedScrollingEnabled(false);
        layoutManagerStatement = new LinearLayoutManager(context);
        rvStatement.setLayoutManager(layoutManagerStatement);

        // Passing true asks for statements once the refresh succeeds; this is the only call, so
        // each activity instance loads statements at most once.
        updateBalance(true);
    }

    // Refreshes the balance on the server; on success optionally loads the statements, otherwise logs the user out.
    private void updateBalance(final boolean is_data) {

        // getStatementList shows this same dialog again from inside the success callback, before
        // that callback reaches its own dismiss.
        progressDialog.show();
        HashMap<String,String> params=new HashMap<>();

        VolleyApi volleyApi=new VolleyApi(context, "https://service.example/user/updateAmounts/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // Only a result of "1" counts as success. Any other value ends the session. A
                    // response that fails to parse does neither; it shows a message, and the dialog
                    // is still dismissed.
                    if(jsonObject.getString("result").equals("1")){
                        if(is_data) {
                            getStatementList();
                        }
                    }
                    else{
                        sessionManager.logoutUser();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                }
                // By this point getStatementList may already have called show on the shared
                // dialog, so this call dismisses that dialog as well.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot,error);

            }
        });
        volleyApi.getResponse();
    }

    /**
     * Fetches the statements and fills statementList; it is called only from updateBalance after a
     * successful refresh.
     */
    private void getStatementList() {

        progressDialog.show();
        HashMap<String,String> params=new HashMap<>();

        VolleyApi volleyApi=new VolleyApi(context, "https://service.example/user/myStatements/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);

                    JSONArray jsonArrayStatement=jsonObject.getJSONArray("statements");
                    // Entries are added in the order the server sent them.
                    for(int i=0;i<jsonArrayStatement.length();i++){

                        JSONObject jsonObjectStatement=jsonArrayStatement.getJSONObject(i);
                        // The formatters are rebuilt for each entry. Locale.ENGLISH keeps the
                        // parsing and the AM/PM marker in English whatever the device language.
                        SimpleDateFormat sdfinput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        SimpleDateFormat sdfoutputdate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                        SimpleDateFormat sdfoutputtime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        // A date that doesn't match the input pattern makes parse throw
                        // ParseException, which is why the catch below takes Exception rather than
                        // JSONException. For example, a time part of 14:05:00 gives a time of
                        // "02:05 PM", and the date is rewritten in day-month-year order.
                        Date inputDate = sdfinput.parse(jsonObjectStatement.getString("date"));
                        String date = sdfoutputdate.format(inputDate);
                        String time = sdfoutputtime.format(inputDate);

                        // All thirteen keys must be present, or getString throws and the loop
                        // stops. Entries already added remain in the list, but no adapter is
                        // attached and a message is shown.
                        StatementModel statementModel=new StatementModel(jsonObjectStatement.getString("id"),jsonObjectStatement.getString("amount"),jsonObjectStatement.getString("reason"),jsonObjectStatement.getString("statement_status"),jsonObjectStatement.getString("statement_reason"),date,time,jsonObjectStatement.getString("type"),jsonObjectStatement.getString("payment_type"),jsonObjectStatement.getString("acc_number"),jsonObjectStatement.getString("address"),jsonObjectStatement.getString("value_btc"),jsonObjectStatement.getString("txid"));
                        statementList.add(statementModel);
                    }
                    // An empty array attaches no adapter and shows no message, so the list area
                    // stays blank.
                    if(statementList.size()>0){
                        StatementAdapter sa=new StatementAdapter(context);
                        // The adapter gets the activity's own list, not a copy.
                        sa.statementList=statementList;
                        rvStatement.setAdapter(sa);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                // The error text is shown as received, and statementList is left unchanged.
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot,error);
            }
        });
        volleyApi.getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button, but the event is still passed to super
        // and its result is returned.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

}
