package com.galrerel.piggy2048.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A dialog holding only a spinner, shown while a server call runs.
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
        // Outside taps don't close it; back still can, since cancelable is left as it is.
        setCanceledOnTouchOutside(false);
    }
}
