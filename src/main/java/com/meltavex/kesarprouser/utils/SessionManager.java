/*
 * Keeps the signed-in user's id, referral code, balances and last request times in one private
 * preferences file. It hands them out as a map. createLoginSession marks the user as signed in,
 * the update methods overwrite stored values, and logoutUser wipes everything and returns to
 * sign-in.
 */
package com.meltavex.kesarprouser.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.meltavex.kesarprouser.activity.LoginActivity;

import java.util.HashMap;

/**
 * The signed-in user's session, kept in SharedPreferences. Unset values read as "".
 */
public class SessionManager {

    private static final String PREF_NAME = "KesarProUserSession";
    /**
     * getUserDetails copies exactly these seven keys, so anything stored under another key is
     * never returned.
     */
    private static final String[] KEYS = {"id", "ownreferal", "wallet", "commission", "win_amount", "time_wallet_request", "time_upi_request"};

    Context context;
    SharedPreferences pref;

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String id, String ownreferal) {
        pref.edit().putString("id", id).putString("ownreferal", ownreferal).apply();
    }

    public boolean isLoggedIn() {
        // Signed in means a non-empty id, so a session created with an empty id counts as signed
        // out.
        return !pref.getString("id", "").equals("");
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        for (String key : KEYS) {
            user.put(key, pref.getString(key, ""));
        }
        return user;
    }

    public void updateUserAmount(String wallet, String commission, String win_amount) {
        pref.edit().putString("wallet", wallet).putString("commission", commission).putString("win_amount", win_amount).apply();
    }

    public void updateRequestWalletTime(String time) {
        pref.edit().putString("time_wallet_request", time).apply();
    }

    public void updateRequestUpiTime(String time) {
        pref.edit().putString("time_upi_request", time).apply();
    }

    // Clears the session and opens the sign-in screen on a cleared task.
    public void logoutUser() {
        // clear removes all seven keys, including both request times, not just the id.
        pref.edit().clear().apply();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is required when the context is not an activity, and CLEAR_TASK drops every
        // screen left in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
