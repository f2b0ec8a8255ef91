/*
 * Web-based dialog for redeeming codes, built on WebViewDialog: the page at content/boomcodes.html
 * sends commands that are dispatched by name to RedeemCommandHandler. The handlers validate input,
 * ask BoomCodesCore to redeem, sync or sign in, and drive the page through showPage, showMessage
 * and showProgress. When the user is not signed in, the request is kept (pendingCode,
 * signInDialog) and the sign-in page is shown instead. handleBack walks the one-level page
 * history.
 */
package com.meldator;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.meldator.core.BoomCodesCore;
import com.meldator.core.BoomCodesListener;
import com.meldator.internal.SignInDialog;
import com.meldator.internal.WebCommandHandler;
import com.meldator.internal.WebViewDialog;
import com.meldator.util.TextUtil;

import java.util.Locale;
import java.util.Map;

public final class BoomCodesDialog extends WebViewDialog
{        
    String pendingCode;
    SignInDialog signInDialog;
    
    public BoomCodesDialog(Activity context, BoomCodesListener listener)
    {
        super(context);
        this.listener = listener;
        
        // Must be set before the dialog is created, because onCreate loads this path.
        setContentPath("content/boomcodes.html");
        setCurrentPage("redeem");
        setCommandHandler(new RedeemCommandHandler(this));
    }

    BoomCodesListener listener;
    
    @Override
    protected final boolean handleBack()
    {
        // nothing - it's a 'home' page
        
        if (currentPage.equals("redeem")){
            // The home page is not handled here, so onKeyDown falls through to the default Dialog
            // back handling.
            return false;
        }
        else if (currentPage.equals("options")){
            // The options page always leads back to redeem.
            currentPage = "redeem";
        }
        else {
            // Swaps the two pages. For example, current "signin" and previous "redeem" leads back
            // to "redeem", with "signin" kept as previous.
            String tmp = previousPage;
            previousPage = currentPage;
            currentPage = tmp;
        }
        
        // showPage sets previousPage to the current page again before loading, so the page just
        // left is put back as the previous one afterwards.
        String left = previousPage;
        showPage(currentPage);
        previousPage = left;
        return true;
    }

    /**
     * Each public method taking a Map is a command the page can call by name, through
     * executeCommand's reflection, with the URI query parameters as the map. Renaming one breaks
     * the matching page command.
     */
    static final class RedeemCommandHandler implements WebCommandHandler
    {
        final void sync()
        {
            // Progress is shown before the sync request, which reports back through
            // RedeemSyncCallback.
            dialog.showProgress();
            BoomCodesCore.getInstance().syncFeatures(new RedeemSyncCallback(this));
        }
    
        public void syncFeatures(Map<String, String> params)
        {
            if(BoomCodesCore.getInstance().isSignedIn()) {
                Log.d("REDEEM_DIALOG.syncfeatures()", "syncing features");
                sync();
            }
            else {
                // ask the user to sign in first
                this.dialog.signInDialog = new SyncSignInCallback(this);
                dialog.showPage("signin");                
            }
        }

        final void redeemCode()
        {
            dialog.showProgress();
            BoomCodesCore.getInstance().redeemCode(this.dialog.pendingCode, new CodeRedeemCallback(this));
        }
    
        public void redeem(Map<String, String> parms)
        {            
            // Kept on the dialog so redeemCode can still read it after a sign-in round trip.
            dialog.pendingCode = parms.get("code");
        
            // A code must be exactly 12 characters; null or any other length shows an error
            // without contacting the service.
            if(dialog.pendingCode == null || dialog.pendingCode.length() != 12) {
                dialog.showMessage("Invalid code", "error");
                return;                
            }
        
            // Locale.ROOT keeps upper-casing independent of the device language, e.g.
            // "abcd1234efgh" becomes "ABCD1234EFGH".
            dialog.pendingCode = dialog.pendingCode.toUpperCase(Locale.ROOT);
        
            if(BoomCodesCore.getInstance().isSignedIn()) {
                Log.d("REDEEM_DIALOG.redeem()", "redeeming code"); 
                this.redeemCode();
            }
            else {
                // ask the user to sign in first
                this.dialog.signInDialog = new SignInCallback(this);
                dialog.showPage("signin");                
            }                           
        }
    
        public void signout(Map<String, String> parms)
        {
            // Not cancelable, so the user has to pick Ok or Cancel, and each choice goes to its
            // own listener.
            new AlertDialog.Builder(dialog.webView.getContext())
                .setMessage("Sign out from BoomCodes?")
                .setTitle("Sign out?")
                .setCancelable(false)
                .setPositiveButton("Ok", new SignOutConfirmListener(this))
                .setNegativeButton("Cancel", new SignOutCancelListener(this))
                .create().show();
        
        }
    
        public void showRedeem(Map<String, String> parms)
        {
            dialog.showPage("redeem");            
        }
    
        public void showOptions(Map<String, String> parms)
        {
            dialog.showPage("options");
        }

        public void facebook(Map<String, String> parms)
        {         
            dialog.showProgress();
            // Signs in through the "facebook" provider using the dialog's activity; the result
            // arrives in FacebookCallback.
            BoomCodesCore.getInstance().signIn("facebook", dialog.activity, new FacebookCallback(this));
        }
          
        public void emailCode(Map<String, String> parms)
        {
            String email = parms.get("email");
        
            // A null or malformed email shows an error and sends nothing.
            if(email == null || !TextUtil.isValidEmail(email)) {
                dialog.showMessage("Invalid email", "error");
                return;
            }
        
            dialog.showProgress();
            BoomCodesCore.getInstance().emailCode(email, new EmailCodeCallback(this));
        }
    
        public void cancelSignIn(Map<String, String> parms)
        {
            // Requires that redeem or syncFeatures has set signInDialog earlier.
            dialog.signInDialog.cancel();        
        }

        public void dismiss(Map<String, String> parms)
        {
            dialog.dismiss();        
        }
    
        public void setSignOut(Map<String, String> parms)
        {
            // Pushes the current sign-in state to the page's profile view.
            if(BoomCodesCore.getInstance().isSignedIn()) {
                dialog.updateProfile(true);
            }
            else {
                dialog.updateProfile(false);
            }            
        }

        RedeemCommandHandler(BoomCodesDialog dialog) {
            this.dialog = dialog;
        }

        final BoomCodesDialog dialog;
    }
}
