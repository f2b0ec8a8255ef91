/*
 * Chooses and shows ads for one activity. init stores the activity and its kind, reads ad weights
 * and region switches from preferences, wires the fullscreen pro banner and starts Appodeal with
 * logging callbacks. showRandom hides the banner, then either shows the pro banner on the first
 * eligible call or starts ShowRandomTask. That task rolls a number and picks an AdMob
 * interstitial, an Appodeal ad or the pro banner by the stored weights, and a failed AdMob load
 * calls showRandom again. The static adPaused flag blocks showRandom and holds back a loaded
 * interstitial. Instance methods need init first.
 */
package com.cynotro.rf.code.Ad.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.VideoCallbacks;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cynotro.rf.code.Shop.ShopHelper;
import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.code.Util.MathHelper;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.version.normal.R;
import com.cynotro.rf.version.normal.StaticHelper;

import java.util.Random;

public class LBAdManager {
	public static final int BannerPro=0;
	public static final int BannerAdFree=1;
	public static final int BannerDemoOff=2;
	public static final int BannerRandom=3;
    public static final String screamfacePkg = "com.cynotro.screamface.free";
	
	Activity context=null;
	View banner;
	InterstitialAd interstitial;
	SharedPreferences sharedPreferences;
	public static final String PREF_CHARTBOOST_PERCENTAGE="PREF_CHARTBOOST_PERCENTAGE";
	public static final String PREF_ADMOB_PERCENTAGE="PREF_ADMOB_PERCENTAGE";
	public static final String PREF_BANNERPRO_PERCETAGE="PREF_BANNERPRO_PERCETAGE";
    public static final String PREF_ENABLE_MAINMENU_GALLERY_AD_USA = "PREF_ENABLE_MAINMENU_GALLERY_AD_USA";
    public static final String PREF_ENABLE_MAINMENU_GALLERY_AD_NONUSA = "PREF_ENABLE_MAINMENU_GALLERY_AD_NONUSA";
    public static final String PREF_SESSIONM_SCREAMFACE_ENABLED = "PREF_SESSIONM_SCREAMFACE_ENABLED";
    public static final String PREF_EDIT_FIRST_DELAY = "PREF_EDIT_FIRST_DELAY";
    public static final String PREF_EDIT_NEXT_DELAY = "PREF_EDIT_NEXT_DELAY";
    public static final int EditFirstDelayDefValue = 45000;
    public static final int EditNextDelayDefValue = 70000;

    /**
     * Moves StaticHelper to version 4 when the screamface package is installed, and writes only if
     * the version isn't already 4.
     */
    public static void checkForNewAchievements(Context c) {
        if (isAppInstalled(c, LBAdManager.screamfacePkg) && StaticHelper.getVersion() != 4)
            StaticHelper.setVersion(4);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, which maps
     * to false; any returned info means installed.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    /**
     * Used only for analytics labels; BannerRandom and unknown ids give "fail".
     */
    String getBannerName(int bid){
		String name="";
		switch(bid){
		case BannerPro: name="BannerPro"; break;
		case BannerAdFree: name="BannerAdFree"; break;
		case BannerDemoOff: name="BannerDemoOff"; break;
		default:	name="fail";
		}
		return name;
	}
    /**
     * Outside MainMenu and Gallery this is always true. On those two screens it is false only when
     * the user's own region switch is 0. A USA user with adEnabledMMGalleryUSA at 0 gets false,
     * and the non-USA switch has no effect for that user.
     */
    boolean isMMGallerAdEnabled() {
        return (currentActivity != activities.MainMenu && currentActivity != activities.Gallery)
            || (ViewHelper.checkIsUSAUser(context) && adEnabledMMGalleryUSA == 0) == false &&
                (ViewHelper.checkIsUSAUser(context) == false && adEnabledMMGalleryNonUSA == 0) == false;
    }
	ShopHelper shopHelper;
	/**
	 * Order matters: context and currentActivity are set first because initBanner, initAmazonAd
	 * and the callback labels read them. sharedPreferences is kept for the banner's upgrade click.
	 */
	public void init(Activity c, activities t, SharedPreferences prefs) {
		context=c;
		currentActivity=t;
		loadPrefs(prefs);
		sharedPreferences=prefs;
		initBanner(0);
		shopHelper = new ShopHelper(context);
        initAmazonAd();

        String appKey = "YOUR_APPODEAL_APP_KEY";
        Appodeal.initialize(c, appKey);
        // These callbacks only log, and each label carries currentActivity's name so events are
        // split by screen.
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean b) {
                GAHelper.SendEvent(context, "Ad", "Appodeal - Interstitial - " + currentActivity.name(), "onInterstitialLoaded "+b);
            }
            @Override
            public void onInterstitialFailedToLoad() {
                GAHelper.SendEvent(context, "Ad", "Appodeal - Interstitial - " + currentActivity.name(), "onInterstitialFailedToLoad");
            }
            @Override
            public void onInterstitialShown() {
                GAHelper.SendEvent(context, "Ad", "Appodeal - Interstitial - " + currentActivity.name(), "onInterstitialShown");
            }
            @Override
            public void onInterstitialClicked() {
                GAHelper.SendEvent(context, "Ad", "Appodeal - Interstitial - " + currentActivity.name(), "onInterstitialClicked");
            }
            @Override
            public void onInterstitialClosed() {
                GAHelper.SendEvent(context, "Ad", "Appodeal - Interstitial - " + currentActivity.name(), "onInterstitialClosed");
            }
        });
        Appodeal.setVideoCallbacks(new VideoCallbacks() {
            @Override
            public void onVideoLoaded() {
                GAHelper.SendEvent(context, "Ad", "Appodeal - Video - " + currentActivity.name(), "onVideoLoaded");
            }

            @Override
            public void onVideoFailedToLoad() {
                GAHelper.SendEvent(context, "Ad", "Appodeal - Video - " + currentActivity.name(), "onVideoFailedToLoad");
            }

            @Override
            public void onVideoShown() {
                GAHelper.SendEvent(context, "Ad", "Appodeal - Video - " + currentActivity.name(), "onVideoShown");
            }

            @Override
            public void onVideoFinished() {
                GAHelper.SendEvent(context, "Ad", "Appodeal - Video - " + currentActivity.name(), "onVideoFinished");
            }

            @Override
            public void onVideoClosed() {
                GAHelper.SendEvent(context, "Ad", "Appodeal - Video - " + currentActivity.name(), "onVideoClosed");
            }
        });
	}
	
	public void onSaveInstanceStateStatic(Bundle outState, Activity c) {}
	public void onRestoreInstanceStateStatic(Bundle savedInstanceState, Activity c) {}
	
	public boolean backPressed() {
		return false;
	}
	/**
	 * Static, so one pause state is shared by every instance. The static hooks set it
	 * unconditionally; the instance hooks set it only when Google mode, the screen check and the
	 * ads switch all pass.
	 */
	static boolean adPaused = false;

	public static boolean isAdPaused() {
		return adPaused;
	}
	
	public static void OnResumeStatic() {
		adPaused = false;
	}
	public static void OnPauseStatic() {
		adPaused = true;
	}
	
	public void onResume(Activity c) {
		if(StaticHelper.isGoogleMode() && isMMGallerAdEnabled() && StaticHelper.isAdEnabled()){
			try {
				adPaused = false;
            } catch (Throwable e) {
				GAHelper.SendE(e, true);
			}
		}
	}
	public void onPause(Activity c) {
		if(StaticHelper.isGoogleMode() && isMMGallerAdEnabled() && StaticHelper.isAdEnabled()){
			try {
				adPaused = true;
            } catch (Throwable e) {
				GAHelper.SendE(e, true);
			}
		}
	}
	public enum activities{MainMenu,Shop,Edit,Gallery, NONE};
	activities currentActivity = activities.NONE;
	boolean firstshow = false;
    boolean oldSession = false;

    boolean samplessInited = false;
    boolean interestialAdFailLoaded = false;

	/**
	 * doInBackground does no work; the task only defers the choice to onPostExecute, which
	 * AsyncTask runs on the UI thread.
	 */
	private class ShowRandomTask extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {}
				
		protected String doInBackground(String... args) {
			return "Executed";
		}
				
		protected void onPostExecute(String result) {
			try {
				// In Google mode on version 1, with ads allowed for this screen, the weights
				// admobP, appodealP and bannerproP split the roll. Otherwise a fixed bound of 90
				// picks AdMob over the pro banner.
				if(StaticHelper.isGoogleMode() && isMMGallerAdEnabled() && StaticHelper.getVersion()==1){
					int p=0;
					p+=admobP;
					p+=appodealP;
					p+=bannerproP;

					// roll is 1 to 99. The band bounds simplify to admobP, admobP+appodealP and
					// admobP+appodealP+bannerproP+1. With the defaults 5, 90 and 5 that gives 0–5
					// AdMob, 5–95 Appodeal and 95–101 pro banner, so a roll of 40 shows Appodeal.
					// If no band matches, nothing is shown.
					int roll = 1+ new Random().nextInt(99);
					if(MathHelper.between2(roll, 0f, (float)(p-(p-admobP) ))){
						showAdMobInterestitial();
						GAHelper.SendEvent(context, "Ad", currentActivity.name(), "AdMob (Show Random)");
					}else if(MathHelper.between2(roll, p-(p-admobP), (float)(p-(p-admobP-appodealP) ))){
                        // ad type flag 3
                        Appodeal.show(context, 3);
                        GAHelper.SendEvent(context, "Ad", currentActivity.name(), "Appodeal (Show Random)");
					}else if(MathHelper.between2(roll, p-(p-admobP-appodealP), (float)(p-(p-admobP-appodealP-bannerproP) +1)) ){
						showBannerPro(0);
						GAHelper.SendEvent(context, "Ad", currentActivity.name(), "BannerPro (Show Random)");
					}
				}else{
					int roll = 1+ new Random().nextInt(99);
					if(MathHelper.between2(roll, 0f, 90)){
						showAdMobInterestitial();
						GAHelper.SendEvent(context, "Ad", currentActivity.name(), "AdMob (Show Random)");
					}else{
						showBannerPro(0);
						GAHelper.SendEvent(context, "Ad", currentActivity.name(), "BannerPro (Show Random)");
					}
				}
			} catch (Throwable e) {
				GAHelper.SendE(e, true);
			}
		}
	}
	
    /**
     * Does nothing while paused, before init, or with ads disabled. The pro banner is hidden first
     * so a previous one is not left on screen under the new ad.
     */
    public void showRandom(boolean showBannerFirst) {
		if(adPaused==false && context!=null && StaticHelper.isAdEnabled()){
			if(banner!=null)
				banner.setVisibility(View.GONE);
	
			if(showBannerFirst){
				// With showBannerFirst, a stored counter starts at 0. The first call shows banner
				// id 0 (BannerPro) and raises the counter to 1, after which every call goes to the
				// random pick.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				int id = prefs.getInt("SHOW_RF_BANNERS_FIRST_ID", 0);
				
				if(id>=1){
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					    // On Honeycomb and later the thread pool executor is used, since plain
					    // execute there runs tasks one at a time.
					    new ShowRandomTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new ShowRandomTask().execute();
					}
				}else{	
					showBannerPro(id);
					prefs.edit().putInt("SHOW_RF_BANNERS_FIRST_ID", ++id).commit();
					if(id>=1)
						prefs.edit().putBoolean("SHOW_RF_BANNERS_FIRST", false).commit();
				}
			}else{
				try {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					    new ShowRandomTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new ShowRandomTask().execute();
					}
				} catch (Throwable e) {
				}
			}
		}
	}
	
	public void showBannerPro(int id){
		try {
			int bannerid=id;
			// nextInt(3) picks 0, 1 or 2, which are the three concrete banner ids.
			if(bannerid==BannerRandom){
				Random r = new Random();
				bannerid = r.nextInt((2 - 0) +1)+0;
			}
			interestialAdFailLoaded=false;
			if(StaticHelper.isAdEnabled()){
				// initBanner rebinds the click listeners so that the get button acts for this
				// bannerid.
				initBanner(bannerid);
				if(banner!=null){
					banner.setVisibility(View.VISIBLE);
					GAHelper.SendEvent(context, currentActivity.name(), "BannerRF", getBannerName(id)+" "+"VISIBLE");
				}
			}
		} catch (Throwable e) {
        }
	}
	
	
	
	/**
	 * Hides the banner and destroys the Amazon ad view when the layout has one.
	 */
	public void destroyAd(){
        if(banner!=null)
			banner.setVisibility(View.GONE);
		if(context!=null){
			AdLayout adView = (AdLayout) context.findViewById(R.id.adViewAmazon);
			if(adView!=null)
				adView.destroy();
		}
		if(shopHelper!=null)
			shopHelper.destroy();
		// Dropped, so a later pro banner click makes a new one.
		shopHelper = null;
	}

    public void initAmazonAd() {
        AdRegistration.setAppKey(context.getString(R.string.amazon_app_key_free));
    }
    public void showAdMobInterestitial(){
		try {
			
			// The interstitial is created once and reused; while ads are disabled and none exists
			// yet, nothing is requested.
			if(interstitial==null && StaticHelper.isAdEnabled()){
				interstitial = new InterstitialAd(context);
				interstitial.setAdUnitId(context.getString(R.string.admob_publisher_id_interstial));
			}
			if(interstitial!=null){
				// Each call requests a fresh ad, and the listener set right after loadAd is
				// replaced on every call.
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
				interstitial.setAdListener(new AdListener() {
					  @Override
					  public void onAdFailedToLoad(int errorCode) {
					    super.onAdFailedToLoad(errorCode);
					    try {
							// On failure the whole random pick runs again, which may land on AdMob
							// once more.
							showRandom(false);
						} catch (Throwable e) {
                        }
					  }
					  
					  @Override
					  public void onAdLoaded() {
					    super.onAdLoaded();
					    try {
					    	// A loaded ad is shown only if it still exists and no pause has
					    	// happened in the meantime; otherwise it is not shown.
					    	if (interstitial != null && interstitial.isLoaded() && isAdPaused()==false) 
					        	interstitial.show();
						} catch (Throwable e) {
                        }
					  }
					  @Override
					  public void onAdClosed() {
					    super.onAdClosed();
					  }
					  @Override
					  public void onAdLeftApplication() {
					    super.onAdLeftApplication();
					  }
					  @Override
					  public void onAdOpened() {
					    super.onAdOpened();
					  }
					});
			}
		} catch (Throwable t) {
			GAHelper.SendE(t, true);
		}
	}
	public void loadSmallBanner(SharedPreferences _sharedPreferences, Activity activity){
	}
	int admobP;
	int appodealP;
	int bannerproP;
    int adEnabledMMGalleryUSA = 1;
    int adEnabledMMGalleryNonUSA = 1;
    int sessionmSFEnabled = 0;

    /**
     * The defaults give weights of 5, 90 and 5 against a 1–99 roll. The Appodeal weight is read
     * from the chartboost key. Both region switches default to 1, which keeps ads on for MainMenu
     * and Gallery.
     */
    public void loadPrefs(SharedPreferences _sharedPreferences) {
		admobP=_sharedPreferences.getInt(PREF_ADMOB_PERCENTAGE, 5);
		appodealP=_sharedPreferences.getInt(PREF_CHARTBOOST_PERCENTAGE, 90);
		bannerproP=_sharedPreferences.getInt(PREF_BANNERPRO_PERCETAGE, 5);
        adEnabledMMGalleryUSA = _sharedPreferences.getInt(PREF_ENABLE_MAINMENU_GALLERY_AD_USA, 1);
        adEnabledMMGalleryNonUSA = _sharedPreferences.getInt(PREF_ENABLE_MAINMENU_GALLERY_AD_NONUSA, 1);
        // Reset to 0 on every load rather than read from PREF_SESSIONM_SCREAMFACE_ENABLED.
        sessionmSFEnabled = 0;
	}

	public boolean onActivityResult(int requestCode, int resultCode,Intent data) {
		// After destroyAd there is no shop helper to take the result.
		return shopHelper != null && shopHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	public void initBanner(final int bannerid) {
		// When this layout has no fullscreen banner view, banner stays null and the show and hide
		// calls skip it.
		banner=context.findViewById(R.id.banner_fullscreen_rfpro);
		if(banner!=null){
			View banner_full_rf_pro_btn_esc=context.findViewById(R.id.banner_full_rf_pro_btn_esc);	
			// The buttons are looked up without a null check, so a layout that has the banner must
			// also contain its escape and get buttons.
			banner_full_rf_pro_btn_esc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					banner.setVisibility(View.GONE);
				}
			});
			
			ImageView banner_full_rf_pro_btn_get=(ImageView) context.findViewById(R.id.banner_full_rf_pro_btn_get);	
			    
			// The get button is given an 800 by 480 size, and ViewHelper.UpdatePosition2 then
			// adjusts it against 960 by 576.
			android.widget.RelativeLayout.LayoutParams lp=new android.widget.RelativeLayout.LayoutParams(800,480);
			banner_full_rf_pro_btn_get.setImageResource(R.drawable.banner_pro_new);
			banner_full_rf_pro_btn_get.setLayoutParams(lp);
			ViewHelper.UpdatePosition2(context, banner_full_rf_pro_btn_get, 960, 576);
			banner_full_rf_pro_btn_get.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(shopHelper==null)
						shopHelper = new ShopHelper(context);
					banner.setVisibility(View.GONE);
					// Only BannerPro starts the upgrade purchase; other ids just close the banner
					// and log the click.
					switch(bannerid){
					case BannerPro : {shopHelper.upgradePro(sharedPreferences); break;}
					default: break;
					}
					// Shop and NONE log nothing.
					switch(currentActivity){
					case MainMenu: GAHelper.SendEvent(context, "MainMenuActivity", "Button", "BANNER RF ID : "+getBannerName(bannerid)); break;
					case Edit: GAHelper.SendEvent(context, "EditActivity", "Button", "BANNER RF ID : "+getBannerName(bannerid)); break;
					case Gallery: GAHelper.SendEvent(context, "GalleryActivity", "Button", "BANNER RF ID : "+getBannerName(bannerid)); break;
                    default:                            break;
                    }
				}
			});
		}
	}
}
