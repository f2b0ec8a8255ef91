/*
 * Process-wide entry point: initialize builds the single instance and sets up BoomCodesCore with
 * the key and secret. After that, getInstance, feature checks and the code dialog can be used.
 */
package com.meldator;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.meldator.core.BoomCodesCore;
import com.meldator.core.BoomCodesListener;

public class MeldaTorClient
{
    private static String TAG = "ABCLIENTUI";
    private static MeldaTorClient instance = null;
    
    private MeldaTorClient(Context context, String key, String secret)
    {
        BoomCodesCore.initialize(context, key, secret);
    }

    public static MeldaTorClient getInstance()
    {
        // Before initialize has run, this only logs an error and returns null.
        if (instance == null) {
            Log.e(TAG, "ERROR -- call initialize first ");
        }
        
        return instance;
    }
    
    public static void initialize(Context context, String key, String secret) 
    {
        // Each call replaces the instance and initializes BoomCodesCore again.
        instance = new MeldaTorClient(context, key, secret);
    }
    
    public boolean isFeatureUnlocked(String featureId) 
    {
        return BoomCodesCore.getInstance().isFeatureUnlocked(featureId);
    }
    
    public void showBoomCodes(Activity activity, BoomCodesListener listener)
    {                  
        // Posted to the UI thread because the dialog has to be built there.
        activity.runOnUiThread(new ShowBoomCodesRunnable(this, activity, listener));
    }
}
