/*
 * Shows an offerwall web page inside this activity, tagged with the logged-in user's ID as the
 * external identifier; for user 1 the URL ends in "?external_identifier=1". A user must already be
 * logged in, or GetUser() returns null.
 */
package de.fenlanor.captchasolver;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

//The Ayet web offerwall for the current user
public class OfferwallActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offerwall);

        String url = "https://www.ayetstudios.com/offers/web_offerwall/YOUR_AYET_ADSLOT_ID?external_identifier=" + UserService.GetUser().ID;
        WebView webView = findViewById(R.id.WebViewOfferwall);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links followed on the page inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
