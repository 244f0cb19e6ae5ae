/*
 * Shows one web page in a WebView, picked by the "whoUrl" extra: that extra sets the action-bar
 * title, names the tracked screen and is appended to a base address from a string resource. Page
 * loads drive a progress bar and loadFailed, which decide whether the WebView stays visible. Mail,
 * phone, SMS, map and WhatsApp links are turned into intents or dropped instead of loaded. When
 * pop-ups are allowed, a chrome client also tracks progress, silences JavaScript dialogs and opens
 * new windows in a hidden WebView whose URLs go to settingsManager. The lifecycle methods pass
 * pause, resume and destroy on to the WebViews.
 */
package bible.free.download.robesmouke;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import bible.free.download.BaseActivity;
import bible.free.download.R;
import bible.free.download.ViolencLevite;

public class ExtendAnger extends BaseActivity {

    private String whoUrl;
    private WebView webView;
    /**
     * Holds the last pop-up created by onCreateWindow so it can be destroyed when the next one
     * arrives or when the activity is destroyed.
     */
    private WebView popupWebView;

    private TextView statusText;

    private boolean loadFailed;

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the activity only when there is
        // nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.broke_confo);
        ProgressBar progress = findViewById(R.id.xresurreSorrow);
        progress.setVisibility(View.GONE);
        progress.setProgress(0);

        webView = findViewById(R.id.mvbesEbuor);

        settingsManager.loadPreferences(context, getWindow());

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            // Inflated with a null parent because the action bar attaches the view itself.
            View mCustomView = LayoutInflater.from(this).inflate(R.layout.drive_blesse, null);

            statusText = mCustomView.findViewById(R.id.vpreparSamuel);
            ab.setCustomView(mCustomView);
            ab.setDisplayShowCustomEnabled(true);
        }

        ViolencLevite.highlightCount = 0;

        Bundle extra = getIntent().getExtras();

        if (extra != null) {
            whoUrl = extra.getString("whoUrl");

            if (whoUrl != null) {
                int resource;
                // Only "vid" and "str" have their own titles; any other non-null value falls
                // through to the default title.
                switch (whoUrl) {
                    case "vid":
                        resource = R.string.qqzgStandin;
                        break;
                    case "str":
                        resource = R.string.uhigherHimse;
                        break;
                    default:
                        resource = R.string.nsheepfAmorite;
                        break;
                }

                if (logger != null) {
                    logger.trackScreen(this, whoUrl);
                }
                statusText.setText(getResources().getString(resource));
            }
        }

        if (webView != null) {
            // A hardware layer draws the WebView into an off-screen buffer on the GPU.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            WebSettings webSettings = webView.getSettings();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setAcceptThirdPartyCookies only exists from API 21, hence the version check.
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }

            // The chrome client, and with it progress updates, pop-up handling and the JavaScript
            // dialog overrides, is installed only when pop-ups are allowed; without it the bar
            // appears at zero on page start and hides on finish.
            if (settingsManager.isPopupAllowed(context)) {
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog,
                                                  boolean isUserGesture, Message resultMsg) {
                        // The new view must be put in the transport and the message sent before
                        // returning true; true tells the WebView a window was created. The previous
                        // pop-up has done its work and is released; the last one goes at destroy.
                        if (popupWebView != null) popupWebView.destroy();
                        WebView newWebView = popupWebView = new WebView(view.getContext());
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(newWebView);
                        resultMsg.sendToTarget();

                        // Pop-up windows hand their URL to the settings manager instead of loading it
                        newWebView.setWebViewClient(new WebViewClient() {

                            @SuppressLint("NewApi")
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                // The newer overload forwards to the string overload so both API
                                // levels share one rule.
                                return shouldOverrideUrlLoading(view, request.getUrl().toString());
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                if (url != null && !url.isEmpty()) {
                                    settingsManager.openUrl(context, url);
                                }
                                // Always true, so the pop-up WebView never loads anything itself,
                                // even for an empty URL.
                                return true;
                            }
                        });
                        return true;
                    }

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        progress.setProgress(newProgress);
                    }

                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
                    {
                        // cancel() ends the script's call as if the dialog had been dismissed, and
                        // returning true stops the WebView from showing its own dialog.
                        result.cancel();
                        return true;
                    }
                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
                    {
                        result.cancel();
                        return true;
                    }
                    @Override
                    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
                    {
                        result.cancel();
                        return true;
                    }
                });
            }

            webSettings.setJavaScriptEnabled(true);
            // Together with setSupportMultipleWindows below, this lets a script's window.open
            // reach onCreateWindow rather than loading in the current view.
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setDomStorageEnabled(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setSupportMultipleWindows(true);

            // loadFailed is cleared at each page start, set by an error, and read when the page
            // finishes to hide the view, or show it again after a load that succeeded.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progress.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the WebView's space in the layout while an
                    // error page is hidden.
                    webView.setVisibility(loadFailed ? View.INVISIBLE : View.VISIBLE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Cleared here so an error on an earlier page cannot hide a later one that
                    // loads fine.
                    loadFailed = false;
                    webView.requestFocus();
                    progress.setProgress(0);
                    progress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    loadFailed = true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The checks are separate ifs, not else-ifs; any match sets handled, and false
                    // lets the WebView load the URL itself.
                    boolean handled = false;

                    if (MailTo.isMailTo(url)) {
                        String subject, body, recipient = "";

                        MailTo mt = MailTo.parse(url);

                        recipient = mt.getTo() != null ? mt.getTo() : recipient;
                        subject = mt.getSubject() != null ? mt.getSubject() : "";
                        body = mt.getBody() != null ? mt.getBody() : "";

                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
                        email.putExtra(Intent.EXTRA_SUBJECT, subject);
                        email.putExtra(Intent.EXTRA_TEXT, body);

                        // The message/rfc822 type limits the chooser to apps that handle email.
                        email.setType("message/rfc822");
                        try {
                            startActivity(Intent.createChooser(email, "Send email using:"));
                        } catch (android.content.ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                        // The link counts as handled even when no app could take it, so the
                        // WebView never tries to load the mailto scheme.
                        handled = true;
                    }

                    if (url.startsWith("tel:")) {
                        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        try {
                            startActivity(i);
                        } catch (android.content.ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                        handled = true;
                    }

                    if (url.startsWith("sms:") || url.startsWith("smsto:")) {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                        try {
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                        handled = true;
                    }

                    if (url.startsWith("whatsapp:")) {
                        // WhatsApp links are consumed without any action, so the page simply does
                        // not navigate.
                        handled = true;
                    }

                    if (url.startsWith("map:")) {
                        // substring(4) strips "map:", so "map:Paris" becomes a maps query for
                        // "Paris"; the rest is appended without encoding.
                        String httpUrl = "http://maps.google.com/maps?q=" + url.substring(4);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
                        try {
                            startActivity(mapIntent);
                        } catch (android.content.ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        handled = true;
                    }

                    return handled;
                }
            });

            if (settingsManager.isNetworkAvailable(context) && whoUrl != null) {
                // The address is the resource string, then whoUrl, then a slash; with no network
                // or no whoUrl nothing is loaded and a message is shown instead.
                webView.loadUrl(context.getResources().getString(R.string.idrawsThirty) + whoUrl + "/");
            } else {
                settingsManager.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.arevealMorning)), "LONG", 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The pop-up WebView is never in the layout, so it is destroyed here explicitly along
            // with the main one.
            webView.destroy();
        }
        if (popupWebView != null) {
            popupWebView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
        {
            // After finish() the call still reaches super, and its result is what gets returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume do not depend on the network, so a change of network in between cannot
        // leave the WebView paused or running.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
