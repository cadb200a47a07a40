/*
 * Builds its whole layout in code, with no XML: a vertical LinearLayout holding a centred 20sp
 * title, over a WebView that fills the rest of the screen. The page is loaded only after
 * setContentView.
 */
package com.galrerel.piggy2048.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a terms page: the "rule_title" extra as the title above the page of the "url" extra.
 */
public class RuleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        // If the extra is missing, the title gets null, which TextView shows as empty.
        title.setText(getIntent().getStringExtra("rule_title"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setGravity(Gravity.CENTER);
        // 12dp converted to pixels, for example 24 px at density 2, used on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        title.setPadding(padding, padding, padding, padding);
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        WebView webView = new WebView(this);
        // Links open inside this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // A height of 0 with weight 1 gives the WebView all the height left below the title.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(root);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
