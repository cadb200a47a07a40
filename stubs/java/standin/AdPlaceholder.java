/*
 * Stand-in, not the real thing: the placeholder that the ad SDK stand-ins (com.igaworks.ssp,
 * com.google.android.gms.ads) show instead of a full-screen ad. A full-screen dialog of one colour with the
 * word "Ad", its label and a Close button; closing it (button or back key) runs onClosed once. No network.
 * fill says whether those stand-ins' ads fill; a test switches it off to get "no ad".
 */
package standin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdPlaceholder {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Whether the SDK stand-ins' loads fill (interstitials, banner and reward video); a test switches it off to get "no ad". */
    public static volatile boolean fill = true;

    private AdPlaceholder() {
    }

    /** Runs r on the main thread, after the current message (an ad "fills" this way). */
    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** Runs r on the main thread after delayMillis (an ad that does not fill fails this way, as a network answer would). */
    public static void postDelayed(Runnable r, long delayMillis) {
        MAIN.postDelayed(r, delayMillis);
    }

    /** Shows the placeholder; returns the dialog. */
    public static Dialog show(Context context, String label, int color, final Runnable onClosed) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(color);

        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setTextSize(48);
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        root.addView(ad);

        TextView text = new TextView(context);
        text.setText(label);
        text.setTextSize(16);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        root.addView(text);

        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(close);

        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onClosed != null) onClosed.run();
            }
        });
        dialog.show();
        return dialog;
    }
}
