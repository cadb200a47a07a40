package com.galrerel.piggy2048.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galrerel.piggy2048.R;

/**
 * The privacy consent asked for before the game starts: agreeing calls onSuccess, refusing calls
 * onCancle. It cannot be dismissed without a choice.
 */
public class PolicyDialog extends AlertDialog {

    public PolicyDialog(Activity activity, final OnPolicyCallback callback) {
        super(activity);
        setTitle(R.string.policy_title);
        setMessage(activity.getString(R.string.policy_message));
        // Back can't dismiss it, so a button must be chosen; either button also closes the dialog.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.policy_agree), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onSuccess();
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.policy_refuse), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancle();
            }
        });
    }
}
