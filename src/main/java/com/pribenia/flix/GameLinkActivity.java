/*
 * Shows the games web page full screen in a WebView with JavaScript on. Setting a WebViewClient
 * keeps links inside the view, and a GameLinkBridge is published to the page's script under the
 * name GameLink.
 */
package com.pribenia.flix;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The sports area: the games page, whose script hands a chosen game to GameLink.openGame(json).
 */
public class GameLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        web.addJavascriptInterface(new GameLinkBridge(this), "GameLink");
        setContentView(web);
        web.loadUrl(getString(R.string.gamelink_url));
    }
}
