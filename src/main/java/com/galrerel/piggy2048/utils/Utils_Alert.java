/*
 * Builds AlertDialogs from resource ids. getDialogBuilder sets the title, message and up to two
 * buttons, and showAlertDialog adds an optional key listener and shows the dialog at once. Callers
 * that need to change the dialog further take the builder instead.
 */
package com.galrerel.piggy2048.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;

/**
 * Alert dialogs from string ids; an id of 0 leaves that part (message or button) out.
 */
public class Utils_Alert {

    /**
     * The dialog returned by show is not kept, so the caller cannot dismiss it from code; only
     * buttons, back or outside touches close it.
     */
    public static void showAlertDialog(Context context, int title, int message, boolean cancelable,
                                       int positive, OnClickListener positiveListener,
                                       int negative, OnClickListener negativeListener,
                                       OnKeyListener keyListener) {
        AlertDialog.Builder builder = getDialogBuilder(context, title, message, cancelable,
                positive, positiveListener, negative, negativeListener);
        // A null keyListener leaves the builder's key handling unchanged.
        if (keyListener != null) {
            builder.setOnKeyListener(keyListener);
        }
        builder.show();
    }

    public static AlertDialog.Builder getDialogBuilder(Context context, int title, int message, boolean cancelable,
                                                       int positive, OnClickListener positiveListener,
                                                       int negative, OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != 0) {
            builder.setTitle(title);
        }
        if (message != 0) {
            builder.setMessage(message);
        }
        // With cancelable false, back and outside touches do not close the dialog, so with both
        // button ids at 0 nothing on screen closes it.
        builder.setCancelable(cancelable);
        if (positive != 0) {
            // A null listener still shows the button, and AlertDialog dismisses the dialog when it
            // is pressed.
            builder.setPositiveButton(positive, positiveListener);
        }
        if (negative != 0) {
            builder.setNegativeButton(negative, negativeListener);
        }
        return builder;
    }
}
