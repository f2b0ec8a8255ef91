package com.meldator;

import android.app.Activity;

import com.meldator.core.BoomCodesListener;
import com.meldator.internal.SignInDialog;
import com.meldator.internal.WebViewDialog;

/**
 * Web-page dialog for redeeming codes, starting on the "redeem" page of the bundled
 * boomcodes.html.
 */
public final class BoomCodesDialog extends WebViewDialog
{        
    String pendingCode;
    SignInDialog signInDialog;
    
    public BoomCodesDialog(Activity context, BoomCodesListener listener)
    {
        super(context);
        this.listener = listener;
        
        setContentPath("content/boomcodes.html");
        setCurrentPage("redeem");
        setCommandHandler(new BoomCodesDialog$RedeemCommandHandler(this, (byte) 0));
    }

    BoomCodesListener listener;
    
    /**
     * Returns false on "redeem" so the key event goes on and closes the dialog. From "options",
     * back always goes to "redeem". Anywhere else it swaps current and previous pages, so two
     * backs return to the same page.
     */
    @Override
    protected final boolean handleBack()
    {
        // nothing - it's a 'home' page
        
        if (currentPage.equals("redeem")){
            return false;
        }
        else if (currentPage.equals("options")){
            currentPage = "redeem";
        }
        else {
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
}
