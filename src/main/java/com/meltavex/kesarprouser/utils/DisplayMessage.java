/*
 * Shows a message for the long duration, either as a snackbar anchored to a view or as a toast on
 * a context.
 */
package com.meltavex.kesarprouser.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public class DisplayMessage {

    public void displaySnackBarLong(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public void displayToastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
