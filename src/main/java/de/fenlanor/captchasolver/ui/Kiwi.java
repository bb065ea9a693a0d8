/*
 * Opens an offer wall page for the current user inside a WebView with JavaScript enabled. Web
 * links load inside the view, and any other scheme goes to the system as a view intent. The view
 * is made visible once a page finishes loading. Any exception during setup, including one from
 * UserService, is swallowed and leaves the screen without a page.
 */
package de.fenlanor.captchasolver.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import de.fenlanor.captchasolver.R;
import de.fenlanor.captchasolver.UserService;

public class Kiwi extends AppCompatActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiwi);
        SetupWebView();
    }

    private void SetupWebView() {
        try
        {
            // The user's numeric ID is the last path segment, so UserService must already hold a
            // user.
            String url = "https://www.kiwiwall.com/wall/YOUR_KIWIWALL_APP_ID/" + UserService.GetUser().ID;

            final WebView myWebView = findViewById(R.id.WebViewKiwi);
            if(myWebView == null)
                return;
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false tells the WebView to load http and https links itself.
                    if(URLUtil.isNetworkUrl(url)){
                        return false;
                    }
                    try {
                        // Any other scheme goes to whichever app handles it. If none can, the
                        // exception is caught and the WebView is left to try the URL itself.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    catch (Exception e)
                    {
                        return false;
                    }


                }


                @Override
                public void onPageFinished(WebView view, String url) {
                    if(myWebView == null)
                        return;
                    myWebView.setVisibility(View.VISIBLE);
                }

            });
            myWebView.loadUrl(url);
        }
        catch (Exception e)
        {

        }
    }



}
