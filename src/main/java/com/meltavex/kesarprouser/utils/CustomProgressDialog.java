/*
 * Builds a progress dialog with a fixed wait message that back presses cannot cancel; the caller
 * must show it and later dismiss it.
 */
package com.meltavex.kesarprouser.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog {

    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
