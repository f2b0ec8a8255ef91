/*
 * Full-screen translucent dialog hosting a WebView that loads a page from the app's assets and
 * takes commands from its JavaScript. The page calls AB.doCommand, and the binder moves each call
 * to the UI thread. The command URI is then parsed into a name and query parameters, and
 * executeCommand invokes the handler method of that name by reflection. In the other direction,
 * showPage, showMessage and updateProfile call JavaScript functions in the page. Subclasses set
 * the content path, start page and handler before creation and decide back navigation in
 * handleBack.
 */
package com.meldator.internal;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.meldator.core.BoomCodesCore;
import com.meldator.util.TextUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public abstract class WebViewDialog extends Dialog
{    
    public WebView webView = null;
    
    private String startUrl;
    private WebCommandBinder commandBinder = new WebCommandBinder(this);
    public Activity activity;
    /**
     * Page history is one level deep: showPage moves currentPage into previousPage.
     */
    protected String previousPage, currentPage;
    WebCommandHandler commandHandler;
    private ProgressDialog progressDialog;
    /**
     * Shared by all instances; it makes the WebView fill its parent.
     */
    static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private FrameLayout container;
    
    protected abstract boolean handleBack();
    
    public WebViewDialog(Activity context)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        activity = context;
    }

    /**
     * Hide the progress dialog
     */
    public final void hideProgress()
    {        
        // progressDialog is created in onCreate, so hideProgress and showProgress work only after
        // that. The isShowing checks make repeated calls harmless.
        if(progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Show the progress dialog
     */
    public final void showProgress()
    {        
        if(!progressDialog.isShowing())
            progressDialog.show();
    }
    
    private WebCommand parseCommand(Uri uri)
    {
        String command;
        Map<String, String>params;
        
        try {
            command = uri.getHost().replaceFirst("/", "");
            
            List<NameValuePair> l = URLEncodedUtils.parse(new URI(uri.toString()), "UTF-8");

            params = new HashMap<String, String> ();
            
            for(NameValuePair p : l){
                params.put(p.getName(), p.getValue());
            }
                                    
            return new WebCommand(this, command, params);
            
        } catch (Exception e) {
            
            Log.e("MELDATOR_WebViewDialog", "Exception handling command: " + uri.toString());
            e.printStackTrace();    
            return null;       
        }        
    }
    
    /**
     * Calls the handler method named by the command URI, passing its query parameters
     */
    static void executeCommand(WebViewDialog dialog, Uri uri)
    {
        WebCommand command = dialog.parseCommand(uri);
        
        try {
            // getMethod finds only public methods with one Map parameter. A null command from a
            // failed parse throws here and is logged by the second catch.
            dialog.commandHandler.getClass().getMethod(command.getName(), Map.class)
                .invoke(dialog.commandHandler, command.getParams());
        } catch (NoSuchMethodException e) {
            Log.e("MELDATOR_WebViewDialog", "NoSuchMethodException handling command: " + uri.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("MELDATOR_WebViewDialog", "Exception handling command: " + uri.toString());
            e.printStackTrace();
        }
    }
    
    protected final void setCommandHandler(WebCommandHandler handler)
    {
        commandHandler = handler;
    } 
    
    protected final void setContentPath(String path)
    {
        // Paths are relative to the app's assets under meldator/.
        startUrl = "file:///android_asset/meldator/" + path;
    }  
        
    public final void showMessage(String msg, String type)
    {        
        // Only msg is escaped; type goes into the script as is, so callers pass fixed words such
        // as "error".
        webView.loadUrl("javascript:showMessage('" + TextUtil.escapeJavaScript(msg) + "', " + Boolean.toString(false) + ", '" + type + "', " + Boolean.toString(false) + ");");
    }
    
    public final void updateProfile(boolean authenticated)
    {
        // String.valueOf turns a null guid or username into the text "null" instead of throwing.
        webView.loadUrl("javascript:setProfile({'device_guid':'" + TextUtil.escapeJavaScript(String.valueOf(BoomCodesCore.getInstance().getDeviceGuid())) + "','signed': '" + Boolean.toString(authenticated) + "', 'username': '" + 
                TextUtil.escapeJavaScript(String.valueOf(BoomCodesCore.getInstance().getUsername())) + "'});");
    }
    
    protected final void setCurrentPage(String page)
    {
        currentPage = page;
    }  
    
    public final void showPage(String page)
    {        
        // previousPage is updated before currentPage; handleBack relies on this order.
        previousPage = currentPage;
        currentPage = page;
        webView.loadUrl("javascript:showPage('" + page + "');");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        progressDialog = new ProgressDialog(getContext());
        // The title is turned off before the dialogs show content.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Please wait...");
 
        // Window features have to be requested before content is added below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new FrameLayout(getContext());
        
        LinearLayout v = new LinearLayout(getContext());
        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new CommandWebViewClient(this, (byte) 0));
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // startUrl comes from setContentPath, which must have run before this point.
        webView.loadUrl(startUrl);
        // Exposes the binder to the page's scripts under the name AB.
        webView.addJavascriptInterface(commandBinder, "AB");
        webView.setLayoutParams(fullScreenParams);
        webView.setVisibility(View.INVISIBLE);
        
        webView.setBackgroundColor(Color.parseColor("#222222"));

        v.setPadding(0, 0, 0, 0);

        v.addView(webView);
      
        container.addView(v);      

        this.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Listen for the back button to be pressed
     * If we click back and we have no where to go - dismiss the dialog
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // When handleBack moves to another page, progress is hidden and the key is not passed on;
        // otherwise the default Dialog back handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK ) {
            if(handleBack()) {                
                hideProgress();
                return false;
            }
           
            return super.onKeyDown(keyCode, event);
        }
        
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives commands from the page's JavaScript and runs them on the UI thread.
     */
    static class WebCommandBinder
    {
    
        /**
         * The annotation is what exposes this method to page JavaScript. Those calls arrive on a
         * background thread, so the work is posted to the UI thread.
         */
        @JavascriptInterface
        public void doCommand(final String command)
        {
            dialog.activity.runOnUiThread(new WebCommandRunnable(this, command));
        }
    
        WebCommandBinder(final WebViewDialog dialog) {
            this.dialog = dialog;
        }

        final WebViewDialog dialog;
    }
}
