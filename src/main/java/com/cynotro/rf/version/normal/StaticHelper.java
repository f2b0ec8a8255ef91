/*
 * StaticHelper is the app's Application object and keeps process-wide state in static fields. That
 * state covers the edition flags chosen by setVersion, touch-tuning values read from resources, a
 * shared analytics Tracker, and key and id constants used across screens. onCreate fills the
 * static context and package manager, so getContext, getRes, the mode checks, InitAppData,
 * getTracker and isMultitouchSupported all depend on it having run first. InitAppData then applies
 * stored purchase flags on top of the flags that setVersion chose.
 */
package com.cynotro.rf.version.normal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.cynotro.rf.code.Data.ObscuredSharedPreferences;
import com.cynotro.rf.code.Util.Analytics.AnalyticsExceptionParser;
import com.cynotro.rf.code.Util.ViewHelper;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class StaticHelper extends Application {
    /**
     * Keys for preferences and intent extras; each string value equals its constant name.
     */
    public static final String PREF_DEMO_ID_SET = "PREF_DEMO_ID_SET";
    public static final String PREF_APPTURBO_PROMO_STARTED = "PREF_APPTURBO_PROMO_STARTED";
    public static final String PREF_APPRATER_DAYS_PROMT = "PREF_APPRATER_DAYS_PROMT";
    public static final String PREF_APPRATER_EXIT_FROM_APP = "PREF_APPRATER_EXIT_FROM_APP";
    public static final String PREF_APPRATER_GALLERY_INIT = "PREF_APPRATER_GALLERY_INIT";
    public static final String PREF_APPRATER_DONT_SHOW = "PREF_APPRATER_DONT_SHOW";
    public static final String PREF_BILLING_RETORE = "PREF_BILLING_RETORE";
    public static final String PREF_APPRATER_DATE_FIRST_LAUNCH = "PREF_APPRATER_DATE_FIRST_LAUNCH";
    public static final String PREF_COUNTDOWN = "PREF_COUNTDOWN";
    public static final String PREF_COUNTDOWN_TIME_PROMT = "PREF_COUNTDOWN_TIME_PROMT";
    public static final String PREF_COUNTDOWN_TIME_FIRST_LAUNCH = "PREF_COUNTDOWN_TIME_FIRST_LAUNCH";
    public static final String PREF_COUNTDOWN_DONTSHOW = "PREF_COUNTDOWN_DONTSHOW";
    public static final String PREF_APPRATER = "PREF_APPRATER";
    public static final String BUNDLE_GetJarId = "GetJarId";
    public static final String BUNDLE_BuyPro = "BUNDLE_BuyPro";
    public static final String BUNDLE_SCREENSHOT = "BUNDLE_SCREENSHOT";
    public static final String PE_VIEW_ID_FROM_GALLERY = "PE_VIEW_ID_FROM_GALLERY";
    public static final String SHOP_FROM = "SHOP_FROM";
    public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";
    public static final String SETTINGS_BONUS_SHARE_PHOTO_COUNT = "SETTINGS_BONUS_SHARE_PHOTO_COUNT";
    public static final String SHOW_RF_BANNERS_FIRST = "SHOW_RF_BANNERS_FIRST";
    public static final String SHOW_RF_BANNERS_FIRST_ID = "SHOW_RF_BANNERS_FIRST_ID";
    public static final String FIRST_START_AMAZON = "FIRST_START_AMAZON";
    public static final String FIRST_START_AD = "FIRST_START_AD";
    public static final String TRANSACTION_ID = "TRANSACTION_ID";
    public static final String DATABASE_INITIALIZED = "DATABASE_INITIALIZED";


    // dialogs id's
    public static final int DIALOG_EDIT_REMOVE_MESSAGE = 991;
    public static final int DIALOG_EDIT_COMMIT_OBJECTS_MESSAGE = 992;
    public static final int DIALOG_EDIT_COMMIT_EFFECTS_MESSAGE = 993;
    public static final int DIALOG_EDIT_SAVE_MESSAGE = 994;
    public static final int DIALOG_EDIT_SAVE_AND_EXIT_MESSAGE = 995;
    public static final int DIALOG_GALLERY_REMOVE_MESSAGE = 996;
    public static final int DIALOG_SHOP_BUY_MESSAGE = 997;
    public static final int DIALOG_PROJECT_LIMITED = 998;
    public static final int DIALOG_SHOP_GET_FREE_MESSAGE = 999;
    public static final int DIALOG_SHOP_GET_FREE_not_enough = 1001;
    public static final int DIALOG_PROJECT_DEMO_ICON = 1002;
    public static final int DIALOG_PROJECT_DEMO_ICON_ALERT = 1003;

    public static final int limitProjects = 9;

    /**
     * Edition codes are not ordered by tier (Full is 2, Pro is 4), so callers compare exact
     * values, as setVersion's switch does.
     */
    public static final int VersionLight = 1;
    public static final int VersionPro = 4;
    public static final int VersionFull = 2;
    public static final int VersionTest = 3;

    /**
     * Starts at 2; InitAppData lowers it to 1 in Amazon mode unless the Pro upgrade is stored.
     */
    public static int DemoProjectsCount = 2;



    public static final String Request = "Request";
    /**
     * pm and context stay null until onCreate runs, and every accessor that reads them needs that
     * order.
     */
    private static PackageManager pm;
    private static Context context;
    /**
     * Scaled by screen width in onCreate; getBigTouchesKoeff returns it truncated to an int.
     */
    private static float BigTouchesKoeff;

    private static String appName = "RottenFriends";

    public static String APP_PATH = "com.cynotro.rf.version.normal";
    public static String APP_PRO_PATH = "com.cynotro.rf.version.pro";

    private static int currency = 0;

    // Variables

    public static int TouchRadius;
    public static int RadiusKoeff;
    public static int RotateTouchKoeff;
    public static int ExternalRectKoeff;

    static boolean oldAppVersion = true;

    private static boolean bigTouchesMode;
    /**
     * These defaults hold only until setVersion overwrites the flags its matched case assigns.
     */
    private static boolean isAdEnabled = false;
    private static boolean isProjectsLimited = false;
    private static boolean isContentPackagesAvailable = false;
    private static boolean isBonusSharePhotoAvailable = false;
    private static boolean isDemoProjectsEnabled = false;

    /**
     * Defaults to VersionLight, so the setVersion(Version) call in onCreate applies the Light
     * flags unless Version was assigned before.
     */
    public static int Version = VersionLight;
    private static Tracker tracker = null;

    public static int getVersion() {
        return StaticHelper.Version;
    };


    /**
     * Each case sets only the flags it names, and the rest keep earlier values. For example, after
     * onCreate applies Light, setVersion(VersionFull) turns ads off, but content packages and demo
     * projects stay true. An unknown code is stored but changes no flag.
     */
    public static void setVersion(int value) {
        StaticHelper.Version = value;

        switch (StaticHelper.Version) {
            case VersionLight:
                isAdEnabled = true;
                isProjectsLimited = false;
                isContentPackagesAvailable = true;
                isDemoProjectsEnabled = true;
                break;

            case VersionFull:
                isAdEnabled = false;
                isProjectsLimited = false;
                break;

            case VersionTest:
                isAdEnabled = true;
                isProjectsLimited = false;
                isContentPackagesAvailable = true;
                break;

            case VersionPro:
                isAdEnabled = false;
                isProjectsLimited = false;
                isContentPackagesAvailable = true;
                isDemoProjectsEnabled = false;
                break;
        }
    };


    /**
     * A weak memory cache lets the garbage collector reclaim cached bitmaps. LIFO makes the most
     * recently queued load run first. Only one decoded size per image is kept in memory.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public static boolean isOldAppVersion() {
        return oldAppVersion;
    }
    public static void setOldAppVersion(boolean oldAppVersion) {
        StaticHelper.oldAppVersion = oldAppVersion;
    }

    /**
     * Needs onCreate to have set the context. The Pro upgrade takes priority and skips every other
     * check. Otherwise the Full upgrade and "get all" are applied independently: with both stored,
     * the Full flags are set first, then content packages turn on and demo projects turn off.
     */
    public static void InitAppData() {
        // Reads purchase flags from the private "ShopHelperPres" file through
        // ObscuredSharedPreferences, with false as the default for any absent key.
        SharedPreferences prefs = new ObscuredSharedPreferences(
                getContext(),  getContext().getSharedPreferences("ShopHelperPres", MODE_PRIVATE));

        if (prefs.getBoolean("pack_upgrade_pro", false)) {
            setVersion(StaticHelper.VersionPro);
        }
        else {
            if (prefs.getBoolean("pack_upgrade_full", false)) {
                setVersion(StaticHelper.VersionFull);
            }

            if (prefs.getBoolean("pack_get_all", false)) {
                setContentPackagesAvailable(true);
                setDemoProjectsEnabled(false);
            }

            if(StaticHelper.isAmazonMode()) {
                DemoProjectsCount = 1;
            }
        }
    }


    public static boolean isAdEnabled() {
        return isAdEnabled;
    }

    public static void setAdEnabled(boolean adEnabled) {
        isAdEnabled = adEnabled;
    }

    public static boolean isContentPackagesAvailable() {
        return isContentPackagesAvailable;
    }

    public static void setContentPackagesAvailable(boolean contentPackagesAvailable) {
        isContentPackagesAvailable = contentPackagesAvailable;
    }

    public static boolean isDemoProjectsEnabled() {
        return isDemoProjectsEnabled;
    }

    public static void setDemoProjectsEnabled(boolean isDemoProjectsEnabled) {
        StaticHelper.isDemoProjectsEnabled = isDemoProjectsEnabled;
    }

    public static boolean isProjectsLimited() {
        return isProjectsLimited;
    }

    /**
     * Does nothing while ads are enabled. Otherwise it removes the adViewAmazon view, which has an
     * effect only when that view is a direct child of the given container.
     */
    public static void disableAd(Activity context, int AdLayoutID) {
        if(!StaticHelper.isAdEnabled()) {
            ViewGroup vg = (ViewGroup)context.findViewById(AdLayoutID);
            if(vg != null) {
                View v1 = context.findViewById(R.id.adViewAmazon);
                if(v1 != null) {
                    vg.removeView(v1);
                }
            }
        }
    }

    public static boolean isBonusSharePhotoAvailable() {
        return isBonusSharePhotoAvailable;
    }

    public static void setBonusSharePhotoAvailable(boolean bonusSharePhotoAvailable) {
        isBonusSharePhotoAvailable = bonusSharePhotoAvailable;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigns the static context from this instance, since the Application object lasts as
        // long as the process.
        this.context = this;

        setVersion(StaticHelper.Version);

        initImageLoader(getApplicationContext());

        // Touch tolerances come from integer resources, so each resource configuration can tune
        // them separately.
        StaticHelper.TouchRadius = getResources().getInteger(R.integer.TouchRadius);
        StaticHelper.RadiusKoeff = getResources().getInteger(R.integer.RadiusKoeff);
        StaticHelper.RotateTouchKoeff = getResources().getInteger(R.integer.RotateTouchKoeff);
        StaticHelper.ExternalRectKoeff = getResources().getInteger(R.integer.ExternalRectKoeff);

        //Big images koeff calculate
        float sharedKoef = ViewHelper.GetScreenSize().x / 800.0f;
        // Resource value times screen width over 800. For example, a value of 20 on a
        // 1080-pixel-wide screen gives 20 × 1.35 = 27.0.
        BigTouchesKoeff = getResources().getInteger(R.integer.BigTouchesKoeff) * sharedKoef;
        // Get package manager
        pm = getPackageManager();

        // Check multi-touch
        pm.hasSystemFeature(pm.FEATURE_TOUCHSCREEN_MULTITOUCH);

        // Big-touch mode is switched on at every start, so getBigTouchesKoeff returns the scaled
        // value unless a later call turns it off.
        setBigTouchesMode(true);

        // Use the custom exception parser for Analytics crash reports
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

        // Only when the default uncaught-exception handler is the Analytics ExceptionReporter do
        // crash descriptions come from AnalyticsExceptionParser; any other handler is left as it
        // is.
        if (handler instanceof ExceptionReporter) {
            ExceptionReporter reporter = (ExceptionReporter)handler;
            reporter.setExceptionParser(new AnalyticsExceptionParser());
        }
    }

    /**
     * Built lazily from the R.xml.ga_tracker configuration on the first call, then reused. The
     * splash screen sends campaign hits through it in onStart.
     */
    public static Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(getContext()).newTracker(R.xml.ga_tracker);
        }
        return tracker;
    }

    public static int getBigTouchesKoeff() {
        // Returns 0 when big-touch mode is off; otherwise the float coefficient is truncated, so
        // 27.9 becomes 27.
        return !isBigTouchesMode() ? 0:(int)BigTouchesKoeff;
    }

    public static boolean isBigTouchesMode() {
        return bigTouchesMode;
    }
    public static void setBigTouchesMode(boolean bigTouchesMode) {
        StaticHelper.bigTouchesMode = bigTouchesMode;
    }

    /**
     * Queries the package manager on each call and needs onCreate to have stored pm.
     */
    public static boolean isMultitouchSupported() {
        return pm.hasSystemFeature(pm.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }

    public static Context getContext() {
        return context;
    }
    public static String getAppName() {
        return appName;
    }

    public static Resources getRes() {
        return context.getResources();
    }

    /**
     * These mode checks re-read boolean resources on every call, so they follow whichever resource
     * set the build and device select.
     */
    public static boolean isGoogleMode() {
        return context.getResources().getBoolean(R.bool.GoogleMode);
    }

    public static boolean isLightMode() {
        return context.getResources().getBoolean(R.bool.LightMode);
    }

    public static boolean isAmazonMode() {
        return context.getResources().getBoolean(R.bool.AmazonMode);
    }

    /**
     * Request and result codes for activity results.
     */
    public static final int REQUEST_UPLOAD_PHOTO = 1001;

    public static final int CAMERA_PIC_REQUEST1 = 107;
    public static final int RESULT_FILEPATH = 106;
    public static final int RESULT_GALLERY = 105;
    public static final int RESULT_CAMERA = 104;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
