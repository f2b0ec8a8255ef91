package com.meldator.internal;

import android.webkit.JavascriptInterface;

/**
 * Receives commands from the page's JavaScript and runs them on the UI thread.
 */
class WebViewDialog$WebCommandBinder
{
    
    /**
     * Called from JavaScript on a non-UI thread, so the command is moved onto the UI thread before
     * touching views.
     */
    @JavascriptInterface
    public void doCommand(final String command)
    {
        dialog.activity.runOnUiThread(new WebCommandRunnable(this, command));
    }
    
    WebViewDialog$WebCommandBinder(WebViewDialog dialog, byte b){
        this(dialog);
    }

    private WebViewDialog$WebCommandBinder(final WebViewDialog dialog) {
        this.dialog = dialog;
    }

    final WebViewDialog dialog;
}
