/*
 * Collects a mobile number and password, checks that neither is empty, and sends them through
 * VolleyApi. On Success the reply's "result" decides the outcome: "1" saves the id and
 * "ownreferal" through SessionManager and replaces this screen with HomeActivity, while any other
 * value shows an invalid-credentials snackbar. Error and parse failures also end in a snackbar,
 * and the progress dialog is closed on every path.
 */
package com.meltavex.kesarprouser.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.meltavex.kesarprouser.R;
import com.meltavex.kesarprouser.utils.CustomProgressDialog;
import com.meltavex.kesarprouser.utils.DisplayMessage;
import com.meltavex.kesarprouser.utils.SessionManager;
import com.meltavex.kesarprouser.utils.VolleyApi;
import com.meltavex.kesarprouser.utils.VolleyResultListner;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with mobile number and password. Result "1" stores the session and opens HomeActivity.
 */
public class LoginActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    SessionManager sessionManager;
    RelativeLayout rlRoot;
    AppCompatEditText etMobile, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Sign In");
        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        displayMessage = new DisplayMessage();
        sessionManager = new SessionManager(context);
        rlRoot = findViewById(R.id.rlRoot);
        etMobile = findViewById(R.id.etMobile);
        etPassword = findViewById(R.id.etPassword);

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is used untrimmed, so a number typed with spaces is sent with them, and
                // only a truly empty field is caught.
                String mobile = etMobile.getText().toString();
                String password = etPassword.getText().toString();
                // Mobile is checked first, so with both fields empty only the mobile field gets
                // the error and the focus.
                if (mobile.isEmpty()) {
                    etMobile.setError("Enter Mobile Number");
                    etMobile.requestFocus();
                } else if (password.isEmpty()) {
                    etPassword.setError("Enter Password");
                    etPassword.requestFocus();
                } else {
                    login(mobile, password);
                }
            }
        });
    }

    /**
     * Called only after both fields passed the empty checks in the click listener.
     */
    private void login(String mobile, String password) {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);

        VolleyApi volleyApi = new VolleyApi(context, "https://app.example/user/login/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString also turns a numeric 1 into "1", so both forms sign in; "0" or any
                    // other value falls to the else branch.
                    if (jsonObject.getString("result").equals("1")) {
                        // HomeActivity checks sessionManager.isLoggedIn() when it is created, so
                        // the session is saved before HomeActivity is started.
                        sessionManager.createLoginSession(jsonObject.getString("id"), jsonObject.getString("ownreferal"));
                        startActivity(new Intent(context, HomeActivity.class));
                        // finish() takes the sign-in screen off the back stack, so Back from Home
                        // does not return here.
                        finish();
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Invalid mobile number or password.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
            }
        });
        volleyApi.getResponse();
    }
}
