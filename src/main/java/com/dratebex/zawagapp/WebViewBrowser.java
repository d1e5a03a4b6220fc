/*
 * Loads one site page in a WebView and checks every navigation for a social-login token. Each URL
 * goes through HandleURL from shouldOverrideUrlLoading, and through CheckSocialToken again in
 * onPageStarted. The first URL that carries a token sets ResultSent, returns the token as the
 * activity result and finishes the screen. Links with non-web schemes go to other apps. The
 * loading overlay shows on each page start and hides on page finish, on a main-frame error, on
 * token capture or in onDestroy.
 */
package com.dratebex.zawagapp;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;

/**
 * Shows a page of the site inside the app. The "URL" extra is a path (with its query) relative to
 * MyProperties.BaseURL, e.g. "/API/QandA?Wlang=ar".
 *
 * Instagram login (Login, request code 88): the site's login flow ends on a URL that carries the
 * token as the query parameter "ComeFromInstgramToken" (or "TokenLoginSocial"). That URL is not
 * loaded; the token goes back to the caller as the result extra "ComeFromInstgramToken" and this
 * screen closes. The payment pages need nothing back: UpgradeOffers checks the membership itself
 * in onResume.
 */
public class WebViewBrowser extends AppCompatActivity {

    private static final String TAG = "WebViewBrowser";
    /**
     * This result extra key is also the first query parameter looked up in token URLs.
     */
    private static final String RESULT_INSTGRAM_TOKEN = "ComeFromInstgramToken";
    private WebView webView;
    private LoadingAnimation LAC;
    /**
     * Set once the token result has been sent. After that, CheckSocialToken returns true for every
     * URL, so nothing more loads while the screen closes.
     */
    private boolean ResultSent = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_browser);

        ViewGroup rl = findViewById(R.id.ConWebViewBrowser);
        // The overlay attaches to the root layout, and onDestroy hides it as well.
        LAC = LoadingAnimation.getInstance(rl);

        webView = findViewById(R.id.webView);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String Path = getIntent().getStringExtra("URL");
        // With no path there is nothing to show. The screen closes at once without setting a
        // result, so the caller gets RESULT_CANCELED, and the return skips the WebView setup.
        if (Path == null || Path.isEmpty()) {
            finish();
            return;
        }

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are switched on for the loaded pages; without them,
        // script-driven pages would not run.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            // Newer WebView releases call this overload; returning true keeps the WebView from
            // loading the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return HandleURL(request.getUrl().toString());
            }

            // Older Android releases call this deprecated string overload instead, so both
            // overloads route through HandleURL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return HandleURL(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A redirect can land on the token URL without passing shouldOverrideUrlLoading
                if (CheckSocialToken(url)) {
                    view.stopLoading();
                    return;
                }
                // Shown on every page start, redirects included; onPageFinished or a main-frame
                // error hides it again.
                LAC.LoadingShow(true, false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LAC.LoadingHide();
                // The bar title follows the loaded page's title; a null title leaves the previous
                // title in place.
                if (getSupportActionBar() != null && view.getTitle() != null) {
                    getSupportActionBar().setTitle(view.getTitle());
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A failed subresource such as an image leaves the overlay alone; only a failed
                // main page ends the wait.
                if (request.isForMainFrame()) {
                    LAC.LoadingHide();
                }
            }
        });

        // Path is appended directly to BaseURL with no separator added; the path
        // "/API/QandA?Wlang=ar" yields BaseURL followed by exactly that text.
        String TheURL = MyProperties.getInstance().BaseURL + Path;
        Log.i(TAG, "Load " + TheURL);
        webView.loadUrl(TheURL);
    }

    /**
     * True when the WebView must not load the URL itself: the social login token arrived, or the
     * link is not a web page (mailto:, tel:, whatsapp: ...) and goes to the app that handles it.
     */
    private boolean HandleURL(String url) {
        if (CheckSocialToken(url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // A null scheme, as in relative or malformed text, falls through to the WebView. Only
        // schemes other than http and https leave it; for example, "mailto:x" has the scheme
        // mailto and is sent as ACTION_VIEW.
        if (scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                Log.i(TAG, "No app for " + url);
            }
            return true;
        }
        return false;
    }

    /**
     * Sends the token back to Login and closes when the URL carries it.
     */
    private boolean CheckSocialToken(String url) {
        // After the token has been sent, every later URL reports true, so both callers block it. A
        // null URL before that point is simply not a token.
        if (ResultSent || url == null) {
            return ResultSent;
        }
        Uri uri = Uri.parse(url);
        // Opaque URIs such as mailto: have no query, and getQueryParameter throws
        // UnsupportedOperationException on them, so they are ruled out first.
        if (!uri.isHierarchical()) {
            return false;
        }
        String Token = uri.getQueryParameter(RESULT_INSTGRAM_TOKEN);
        // An empty ComeFromInstgramToken counts as absent, so TokenLoginSocial is tried next. For
        // example, "...?TokenLoginSocial=abc" returns "abc" under the ComeFromInstgramToken key.
        if (Token == null || Token.isEmpty()) {
            Token = uri.getQueryParameter("TokenLoginSocial");
        }
        if (Token == null || Token.isEmpty()) {
            return false;
        }
        // The flag is set before finish so that a later onPageStarted or override callback for the
        // same URL cannot send a second result.
        ResultSent = true;
        Intent data = new Intent();
        data.putExtra(RESULT_INSTGRAM_TOKEN, Token);
        setResult(RESULT_OK, data);
        // The overlay is hidden here because the stopped or skipped load may never reach
        // onPageFinished.
        LAC.LoadingHide();
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first, then closes the screen
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the browser whatever page it is on
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The null checks cover a destroy that arrives before onCreate assigned these fields.
        if (LAC != null) {
            LAC.LoadingHide();
        }
        if (webView != null) {
            // The WebView is stopped and then destroyed before super.onDestroy, so it is released
            // together with the activity.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with LocaleHelper before any resource lookup, so this screen's
        // strings follow the locale it supplies.
        super.attachBaseContext(LocaleHelper.onCreate(base));
    }
}
