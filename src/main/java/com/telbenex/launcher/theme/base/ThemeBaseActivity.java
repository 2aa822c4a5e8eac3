/*
 * Runs a theme's detail screen and steers the user toward applying the theme through a separate
 * launcher app. onCreate publishes shared static state (application context, theme name, service
 * action, screen size), loads the theme list and probes installed packages with getLauncherStatus.
 * It then binds the launcher's manager service and registers a package-change receiver and a daily
 * alarm. The apply button branches on the launcher status: it applies through the bound service
 * with a download thread and a timeout, shows an update dialog, or opens the Play Store, falling
 * back to a channel-specific APK download or a local installer. getLauncherStatus must run before
 * bindManagerService, because it fills launcherPackage, which the bind needs.
 */
package com.telbenex.launcher.theme.base;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cm.config.ThemeConfig;
import com.telbenex.common.util.AppUtils;
import com.telbenex.common.util.IoUtils;
import com.telbenex.common.util.PackageUtils;
import com.telbenex.launcher.cmbase.utils.AppInitializer;
import com.telbenex.launcher.cmbase.utils.ChannelUtils;
import com.telbenex.launcher.notify.ThemeAlarmReceiver;
import com.telbenex.launcher.theme.service.ThemeService;
import com.telbenex.launcher.theme.base.stats.ThemeStats;
import com.telbenex.launcher.theme.base.view.GuideDialog;
import com.telbenex.launcher.theme.base.view.ExitDialog;
import com.telbenex.launcher.theme.base.view.HighlightTextView;
import com.telbenex.launcher.theme.base.view.LoadingDialog;
import com.telbenex.launcher.theme.base.view.ThemeDetail;
import com.telbenex.launcher.theme.base.view.ThemeDetailListener;
import com.telbenex.launcher.theme.base.view.ThemeProgressDialog;
import com.telbenex.launcher.theme.base.view.share.ShareChooser;
import com.telbenex.launcher.theme.base.view.share.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Subclasses supply the theme name, the manager service action and the theme list; onCreate
 * finishes the activity when that list is null.
 */
public abstract class ThemeBaseActivity extends Activity implements
        View.OnClickListener, ThemeDetailListener {

    /** Constants.*/
    private static final String TAG = "ThemeBaseActivity";

    /**
     * Channel names that openInMarket matches to pick a fallback APK URL; any other or missing
     * channel gets DEFAULT_APK_URL.
     */
    private static final String OPERA_CHANNEL = "ibd_apk_opera";
    private static final String SAMSUNG_CHANNEL = "ibd_apk_samsung";

    private static final String DEFAULT_APK_URL = "https://downloads.example/launcher/apk/launcher-10033.apk";
    private static final String OPERA_APK_URL = "https://downloads.example/launcher/apk/launcher-10034_opera.apk";
    private static final String SAMSUNG_APK_URL = "https://downloads.example/launcher/apk/launcher-10035_samsung.apk";

    /**
     * Preferred launcher package: getLauncherStatus takes it over any other package offering the
     * manager service, and the home, personalization and store intents target it by name.
     */
    public static final String LAUNCHER_PACKAGE = "com.telbenex.launcher";
    /**
     * Queried to find launcher candidates and used again as the bind action in bindManagerService.
     */
    private static final String MANAGER_SERVICE_ACTION = "android.service.theme.ManagerService";
    private static final String LOCKER_PACKAGE = "com.cmcm.locker";
    private static final String WALLPAPER_MARKET_PACKAGE = "com.telbenex.wallpaper.market";
    private static final String EXTRA_FROM_CML_THEME = "from_cml_theme";
    private static final String EXTRA_FROM_CML = "from_cml";
    private static final String EXTRA_MOVE_TO_DEFAULT = "Theme_moveToDefault";
    /**
     * 60 * 1000 = 60,000 ms, the delay before startDownload's timer runs its TimeoutTask.
     */
    private static final long TIMEOUT_MS = 60 * 1000;
    /**
     * A big theme needs a launcher versionCode of at least this, checked after
     * MIN_LAUNCHER_VERSION in getLauncherStatus.
     */
    private static final int BIG_THEME_VERSION_LIMIT = 50000;

    //share
    private static final String PREF_SHARE_IMG_URL = "pref_share_img_url";
    private static final String SHARE_URL = "https://short.example/theme";
    /**
     * fetchShareImageUrl appends the package name as the query value.
     */
    private static final String IMAGE_URL_API = "http://api.example/Theme/getUrlByPackage?package=";

    //preference.
    private static final String PREF_LAUNCHED = "pref_launched";

    /**
     * Any launcher below this versionCode reports NeedUpdate, whatever the big-theme setting.
     */
    private static final int MIN_LAUNCHER_VERSION = 11901;

    /**
     * Package-private like several fields below, so classes in this package can read or set it;
     * onClick treats null as not connected and binds instead of downloading.
     */
    ThemeService themeService;

    private ThemeServiceConnection themeServiceConnection = new ThemeServiceConnection(this);
    /**
     * Set right after bindService is requested and never reset in this class; onDestroy unbinds
     * only when it is true.
     */
    private boolean serviceBound;
    private FrameLayout container;
    protected ThemeDetail themeDetail;
    /**
     * Non-null exactly while a preview overlay sits in the container; hasPreview and onBackPressed
     * test it.
     */
    private PreviewView previewView;

    private PackageChangeReceiver packageReceiver;
    private ThemeAlarmReceiver alarmReceiver = new ThemeAlarmReceiver();

    LoadingDialog loadingDialog;
    private ExitDialog exitDialog;
    private ThemeProgressDialog progressDialog;

    /**
     * Latest load task; startThemeLoad and cancelThemeLoad cancel it, so a new load first stops
     * the previous one.
     */
    private ThemeLoadTask themeLoadTask;

    String themeUrl;
    /**
     * Raw list from loadThemeList, handed to each PreviewView together with the tapped index.
     */
    private List themes;

    /**Theme, the name of theme*/
    private static String themeName = null;
    /**
     * These statics are overwritten by each onCreate, so the static getters return values from the
     * most recently created instance.
     */
    private static String managerServiceAction = null;
    /**Context, the context of theme*/
    static Context appContext = null;
    private static Application application = null;
    /**
     * Store details URL for the launcher ending in an encoded referrer key; buildPlayStoreUrl
     * appends the theme id as its value.
     */
    private static String PLAY_STORE_URL_PREFIX = "https://play.google.com/store/apps/details?id="
            + LAUNCHER_PACKAGE + "&referrer=utm_source%3D";
    /**
     * True until the first back press shows the exit dialog or the apply button is pressed; once
     * false, back leaves directly.
     */
    private boolean showExitPrompt = true;
    /**
     * Portrait defaults that hold until updateScreenSize runs in onCreate.
     */
    private static int screenWidth = 480;
    private static int screenHeight = 800;
    /**
     * Filled as a side effect of getLauncherStatus and kept between calls; bindManagerService
     * returns early while it is empty.
     */
    private String launcherPackage;
    /**
     * Both come from launch intent extras in onCreate: fromCmlTheme suppresses the exit dialog,
     * fromCml makes moveToDefaultHome do nothing.
     */
    private boolean fromCmlTheme = false;
    private boolean fromCml = false;
    /**
     * Replaced by a new Timer on every startDownload call.
     */
    Timer timeoutTimer;
    Handler handler = new ThemeHandler(this);

    /**
     * Counts the locker app as installed when at least one activity resolves for an intent
     * restricted to its package. A null package manager or a query exception yields false, and the
     * result only feeds the open report in onCreate.
     */
    private boolean isLockerInstalled() {
        boolean installed = false;

            if (getPackageManager() != null) {
                Intent lockerIntent = new Intent();
                lockerIntent.setPackage(LOCKER_PACKAGE);

                List<ResolveInfo> list = null;
                try {
                    list = getPackageManager().queryIntentActivities(
                            lockerIntent, PackageManager.GET_ACTIVITIES);

                    if (list != null) {
                        installed = list.size() > 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        return installed;
    }

    /**
     * Launcher candidates are packages offering MANAGER_SERVICE_ACTION: LAUNCHER_PACKAGE wins and
     * ends the scan, otherwise the last non-empty package seen is kept. Services in pkgA then pkgB
     * give pkgB, while pkgA, LAUNCHER_PACKAGE, pkgB give LAUNCHER_PACKAGE. The chosen versionCode
     * then decides: 9000 gives NeedUpdate, 20000 gives BigThemeNeedUpdate for a big theme and
     * CanApply otherwise, and 60000 gives CanApply. No candidate, or package info that cannot be
     * read, gives UnInstall.
     */
    final LauncherStatus getLauncherStatus() {
        PackageManager pm = getPackageManager();
        if (pm == null) {
            return LauncherStatus.UnInstall;
        }

        Intent intent = new Intent(MANAGER_SERVICE_ACTION);
        List<ResolveInfo> list = null;
        try {
            list = getPackageManager().queryIntentServices(intent, PackageManager.GET_SERVICES);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (list != null) {
            for (ResolveInfo info : list) {
                if (info != null && info.serviceInfo != null) {
                    String pkg = info.serviceInfo.packageName;
                    if (!TextUtils.isEmpty(pkg)) {
                        if (LAUNCHER_PACKAGE.equals(pkg)) {
                            launcherPackage = LAUNCHER_PACKAGE;
                            break;
                        }
                        launcherPackage = pkg;
                    }
                }
            }
        }

        // launcherPackage is a field, so a package found by an earlier call is still checked when
        // this query finds nothing.
        if (!TextUtils.isEmpty(launcherPackage)) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(launcherPackage, 0);
            } catch (Exception e) {}

            if (packageInfo != null) {
                if (packageInfo.versionCode < MIN_LAUNCHER_VERSION) {
                    return LauncherStatus.NeedUpdate;
                }
                if (ThemeConfig.getInstance(this).isBigTheme()
                        && packageInfo.versionCode < BIG_THEME_VERSION_LIMIT) {
                    return LauncherStatus.BigThemeNeedUpdate;
                }
                return LauncherStatus.CanApply;
            }
        }

        return LauncherStatus.UnInstall;
    }

    protected abstract String getThemeName();

    protected abstract String getManagerService();

    protected boolean isBackEnabled() {
        return true;
    }

    protected abstract List loadThemeList();

    /**
     * Every status but UnInstall counts, including both update-needed ones.
     */
    public boolean isLauncherInstalled() {
        LauncherStatus status = getLauncherStatus();
        return status != LauncherStatus.UnInstall;
    }

    /**
     * Cancels the running task, if any, and starts a new one for the given url.
     * @param url the url handed to the task.
     */
    public void startThemeLoad(String url) {
        if (themeLoadTask != null) {
            themeLoadTask.cancel();
        }

        themeLoadTask = new ThemeLoadTask(this, url);
        // The task runs on its own plain thread, not the UI thread.
        Thread thread = new Thread(themeLoadTask);
        thread.start();
    }

    /**
     * To Set Full Screen Display.
     * @param fullscreen whether full screen display or not
     */
    public void setFullScreen(boolean fullscreen) {
        // FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN oppose each other, so turning full screen
        // on also clears the force flag.
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    public boolean hasPreview() {
        return previewView != null;
    }

    /**
     * Needs an open preview and a completed onCreate. Clearing the detail view comes first;
     * nulling previewView then makes hasPreview false and lets the next back press reach the exit
     * logic.
     */
    final void removePreview() {
        themeDetail.clear();
        container.removeView(previewView);
        previewView = null;
    }

    /**
     * Paired with onPreviewStopped: the detail view is cleared while a preview runs and refreshed
     * when it stops.
     */
    public void onPreviewResumed() {
        themeDetail.clear();
    }

    protected void onPreviewStopped() {
        themeDetail.refresh();
    }

    @Override
    public void onThemeApply() {
        // Always goes to the store page and is reported as a non-first install.
        openInMarket(this, buildPlayStoreUrl(this), false);
    }

    public boolean isFromCmlTheme() {
        return fromCmlTheme;
    }

    /**
     * Equal when IoUtils.compare returns 0; prepareShareImage uses this to decide whether the
     * cached share image can be reused.
     */
    private boolean isSameImage(String imgUrl1, String imgUrl2) {
        return IoUtils.compare(imgUrl2, imgUrl1) == 0;
    }

    public Drawable getBlurBackground() {
        int assetId = getResources().getIdentifier("blur_wallpaper",
                "drawable", getPackageName());
        // getIdentifier returns 0 when the theme ships no blur_wallpaper drawable, so the detail
        // view gets null.
        if (assetId == 0) {
            return null;
        }

        return getResources().getDrawable(assetId);
    }

    public static String getCurrentThemeName() {
        return themeName;
    }

    public static String getManagerServiceAction() {
        return managerServiceAction;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static Application getApplication2() {
        return application;
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at density
     * 1.5 is 4.5, plus 0.5 gives 5.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static String buildPlayStoreUrl(Context context) {
        // setup theme id for Play Store URL
        int themeIdResId = context.getResources().getIdentifier("theme_id", "string", context.getPackageName());
        // The theme must define a theme_id string, because a missing one yields identifier 0 and
        // getString(0) throws Resources.NotFoundException. With theme_id abc the URL ends in
        // utm_source%3Dabc, which decodes to utm_source=abc.
        String themeId = context.getResources().getString(themeIdResId);
        return PLAY_STORE_URL_PREFIX + themeId;
    }

    @Override
    public void onClick(View view) {
        // Handles the apply button, the two exit-dialog buttons and preview thumbnails; a
        // thumbnail is recognised only by having a non-null tag.
        if (view.getId() == R.id.theme_controll) {
            //apply or download theme
            LauncherStatus status = getLauncherStatus();
            if (status == LauncherStatus.BigThemeNeedUpdate) {
                showBigThemeUpdateDialog();
            } else if (status == LauncherStatus.CanApply) {
                ((HighlightTextView) view).startHighlight();
                // With the service connected the theme is sent now; otherwise the apply request is
                // recorded on the connection before binding.
                if (themeService != null) {
                    showLoadingAndDownload();
                } else {
                    themeServiceConnection.setApplyPending();
                    bindManagerService();
                }
            } else {
                // NeedUpdate and UnInstall both lead here; only UnInstall is reported as a first
                // install.
                boolean uninstalled = status == LauncherStatus.UnInstall;
                openInMarket(this, buildPlayStoreUrl(this), uninstalled);
            }
            // Every apply-button press, whatever its branch, disables the exit dialog for the next
            // back press.
            showExitPrompt = false;
        } else if (view.getId() == R.id.btn_negative) {
            ThemeStats.report(false, "beautify_theme_detail", "click", "17", "inlet", "2", "context", "1");

            dismissDialog(exitDialog);
            moveToDefaultHome();
            finish();
        } else if (view.getId() == R.id.btn_positive) {
            ThemeStats.report(false, "beautify_theme_detail", "click", "16", "inlet", "2", "context", "1");

            LauncherStatus status = getLauncherStatus();
            // With no launcher, or one too old for a big theme, the web theme list opens; an
            // appliable or updatable launcher gets its personalization screen instead.
            if (status != LauncherStatus.CanApply && status != LauncherStatus.NeedUpdate) {
                openThemeListWeb();
            } else {
                openPersonalization();
            }
            dismissDialog(exitDialog);
            finish();
        } else {
            Object tag = view.getTag();
            if (tag != null) {
                ThemeStats.report(false, "beautify_theme_detail", "click", "4", "inlet", "2", "context", "1");

                // Thumbnail tags must be Integer indexes into themes. The overlay is added on top
                // of the container after themeDetail refreshes.
                int index = (Integer) tag;
                previewView = new PreviewView(this);
                previewView.setup(index, themes);
                previewView.setImageClickListener(new PreviewClickListener(this));
                themeDetail.refresh();
                container.addView(previewView);
            }
        }
    }

    /**
     * A launch failure is ignored, so without a browser the click only dismisses the dialog and
     * finishes.
     */
    private void openThemeListWeb() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String themeUrl = "http://themes.example/themelist/?f=themequit";
        intent.setData(Uri.parse(themeUrl));
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Targets an explicit activity inside LAUNCHER_PACKAGE with extras for that activity; if it
     * cannot start, the exception is swallowed.
     */
    private void openPersonalization() {
        Intent intent = new Intent();
        intent.setClassName(LAUNCHER_PACKAGE, "com.telbenex.launcher.wallpaper.PersonalizationActivity");
        intent.putExtra("target", 2);
        intent.putExtra("TARGET_PAGE", 1);
        intent.putExtra("inlet", "22");
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Three paths in order: close an open preview, show the exit dialog once, or leave for the
        // launcher home and finish.
        if (previewView != null) {
            removePreview();
        } else if (showExitPrompt && !fromCmlTheme) {
            // The first argument says whether a launcher was found, the second which back path
            // ran: 1 for the dialog, 3 for leaving directly.
            reportBackClick(isLauncherInstalled() ? "1" : "2", "1");

            Drawable image = getResources().getDrawable(R.drawable.theme_quit_dialog_img);
            exitDialog = new ExitDialog(this);
            exitDialog.setContentView(R.layout.custom_alert_dialog);
            exitDialog.setCanceledOnTouchOutside(false);

            exitDialog.findViewById(R.id.btn_negative).setOnClickListener(this);
            exitDialog.findViewById(R.id.btn_positive).setOnClickListener(this);
            exitDialog.setOnKeyListener(new BackKeyListener(this));

            // The header takes 90% of the screen width and keeps the drawable's aspect ratio: on a
            // 1080 px screen with a 600 by 300 image, width is 972 and height 972 * 300 / 600 =
            // 486.
            int imgMaxWidth = image.getIntrinsicWidth();
            int imgMaxHeight = image.getIntrinsicHeight();
            int imgRealWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.9f);
            int imgRealHeight = imgRealWidth * imgMaxHeight / imgMaxWidth;

            View imgView = exitDialog.findViewById(R.id.header_layout);
            ViewGroup.LayoutParams params = imgView.getLayoutParams();
            params.width = imgRealWidth;
            params.height = imgRealHeight;
            imgView.setLayoutParams(params);

            exitDialog.show();

            ThemeStats.report(false, "beautify_theme_detail", "click", "15", "inlet", "2", "context", "1");

            // The dialog shows once; a further back press takes the else branch.
            showExitPrompt = false;
        } else {
            reportBackClick(isLauncherInstalled() ? "1" : "2", "3");

            moveToDefaultHome();
            finish();
        }
    }

    final void reportBackClick(String launcherInstalled, String click) {
        ThemeStats.report(false, "beautify_theme_back_click", "cminstalled", launcherInstalled, "click", click);
    }

    /**
     * Null-safe and ignores dismiss errors, so onDestroy can call it for dialogs that were never
     * created or whose window is gone.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Does nothing when launched with the from_cml extra. Otherwise it sends a home intent
     * restricted to LAUNCHER_PACKAGE and tagged with the move-to-default extra that goHome omits;
     * if no such activity exists, the thrown exception is ignored.
     */
    final void moveToDefaultHome() {
        if (fromCml) {
            return;
        }

        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMain.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startMain.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        startMain.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startMain.putExtra(EXTRA_MOVE_TO_DEFAULT, "");
        try {
            startMain.setPackage(LAUNCHER_PACKAGE);
            startActivity(startMain);
        } catch (Exception e) {
        }
    }

    /**
     * Same home intent as moveToDefaultHome, but without the from_cml check or the marker extra.
     */
    final void goHome() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMain.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startMain.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        startMain.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            startMain.setPackage(LAUNCHER_PACKAGE);
            startActivity(startMain);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.init();
        // Static state is published before anything else because the static getters serve other
        // classes.
        appContext = getApplicationContext();
        application = getApplication();
        themeName = getThemeName();
        managerServiceAction = getManagerService();

        // These let the layout extend over the whole screen, together with the full-screen flag
        // set next.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setFullScreen(true);

        Intent intent = getIntent();
        fromCml = intent.getBooleanExtra(EXTRA_FROM_CML, false);
        fromCmlTheme = intent.getBooleanExtra(EXTRA_FROM_CML_THEME, false);

        setContentView(R.layout.theme_main_activity);
        updateScreenSize(this);

        // A null list ends the activity before views, service or receiver are set up; onDestroy
        // copes because serviceBound stays false and packageReceiver stays null.
        themes = loadThemeList();
        if (themes == null) {
            finish();
            return;
        }

        themeDetail = findViewById(R.id.theme_detail);
        container = findViewById(R.id.container);
        themeDetail.setIsAutoApply(true);
        themeDetail.setOnThemeClickListener(this);
        // Besides the status, this fills launcherPackage, which bindManagerService below depends
        // on.
        LauncherStatus launcherStatus = getLauncherStatus();

        boolean lockerInstalled = isLockerInstalled();
        boolean hdinstalled = isWallpaperMarketInstalled();

        bindManagerService();

        ThemeStats.report(false, "beautify_theme_detail", "click", "0", "inlet", "2", "context", "1");

        // The first ever open is reported as action 1, later opens as 2.
        boolean launched = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_LAUNCHED, false);
        if (!launched) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PREF_LAUNCHED, true).apply();
        }

        // Encodes which optional previews the theme ships: both gives 1, lockscreen only 2,
        // contacts only 3, neither 0.
        int contactsPreviewId = AppUtils.getResourceId(this, "contacts_preview", "drawable");
        int lockscreenPreviewId = AppUtils.getResourceId(this, "lockscreen_new_preview", "drawable");
        int bigTheme = 0;
        if (contactsPreviewId > 0 && lockscreenPreviewId > 0) {
            bigTheme = 1;
        } else if (contactsPreviewId > 0 && lockscreenPreviewId <= 0) {
            bigTheme = 3;
        } else if (contactsPreviewId <= 0 && lockscreenPreviewId > 0) {
            bigTheme = 2;
        }

        ThemeStats.report(true, "beautify_theme_open", "action", launched ? "2" : "1",
                "inlet", fromCmlTheme ? "1" : "2", "cmlinstalled", launcherStatus == LauncherStatus.UnInstall ? "0" : "1",
                "lockerinstalled", lockerInstalled ? "1" : "0", "context", "1", "hdinstalled", hdinstalled ? "1" : "0",
                        "bigtheme", bigTheme + "");

        themeDetail.setLauncherStatus(launcherStatus);
        themeDetail.setBlurBackground(getBlurBackground());

        // Registered here and unregistered in onDestroy; the filter needs the package data scheme
        // to match package added and removed broadcasts.
        packageReceiver = new PackageChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        registerReceiver(packageReceiver, intentFilter);

        //schedule the daily alarm, first run in 30 minutes
        Intent alarmIntent = alarmReceiver.buildAlarmIntent(this);
        // 30 * 60 * 1000 = 1,800,000 ms, so the first alarm is due half an hour from now, with
        // INTERVAL_DAY passed as the repeat interval.
        long delayMills = 30 * 60 * 1000 + System.currentTimeMillis();
        alarmReceiver.scheduleAlarm(this, alarmIntent, delayMills, AlarmManager.INTERVAL_DAY);
    }

    /**
     * Stores portrait-oriented sizes: in landscape the metrics are swapped, so a 1920 by 1080
     * landscape display is stored as width 1080 and height 1920.
     */
    public static void updateScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = metrics.heightPixels;
            screenHeight = metrics.widthPixels;
        } else {
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
    }

    /**
     * Same resolution check as isLockerInstalled, for the wallpaper market package; it is reported
     * as hdinstalled.
     */
    private boolean isWallpaperMarketInstalled() {
        boolean installed = false;

        if (getPackageManager() != null) {
            Intent marketIntent = new Intent();
            marketIntent.setPackage(WALLPAPER_MARKET_PACKAGE);

            List<ResolveInfo> list = null;
            try {
                list = getPackageManager().queryIntentActivities(
                        marketIntent, PackageManager.GET_ACTIVITIES);

                if (list != null) {
                    installed = list.size() > 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return installed;
    }

    private void bindManagerService() {
        // With no launcher found there is no package to bind to, and an implicit bind throws.
        if (TextUtils.isEmpty(launcherPackage)) {
            return;
        }
        Intent intent = new Intent(MANAGER_SERVICE_ACTION);

        intent.setPackage(launcherPackage);
        // The bind goes through the application context, so onDestroy must unbind through that
        // same context.
        getApplicationContext().bindService(intent, themeServiceConnection,
                Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    @Override
    protected void onDestroy() {
        // Unbinds whenever a bind was made, connected or not. The receiver is unregistered only if
        // onCreate got far enough to register it.
        if (serviceBound) {
            getApplicationContext().unbindService(themeServiceConnection);
        }

        // Each dialog may be null or already closed; dismissDialog handles both.
        dismissDialog(loadingDialog);
        dismissDialog(exitDialog);
        dismissDialog(progressDialog);

        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The null check covers onCreate ending before themeDetail was looked up.
        if (themeDetail != null) {
            themeDetail.resume();
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        if (themeDetail != null) {
            themeDetail.pause();
        }

        super.onStop();
    }

    /**
     * Showing this dialog also turns off the big-theme tip in ThemeConfig.
     */
    private void showBigThemeUpdateDialog() {
        progressDialog = new ThemeProgressDialog(this);
        progressDialog.setOwner(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        ThemeConfig.getInstance(this).setBigThemeTipEnabled(false);
    }

    private void cancelThemeLoad() {
        if (themeLoadTask != null) {
            themeLoadTask.cancel();
        }
    }

    private void showLoadingDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Any earlier loading dialog is dismissed first so only one shows; the download then starts
     * for this theme's name.
     */
    void showLoadingAndDownload() {
        dismissDialog(loadingDialog);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        startDownload(getThemeName());
    }

    private void startDownload(String themeName) {
        ThemeStats.report(false, "beautify_theme_detail", "click", "2", "inlet", "2", "context", "1");

        // The download runs on its own thread while a timer fires TimeoutTask after TIMEOUT_MS
        // (60,000 ms); both are built with this activity as their owner.
        final DownloadCallback callback = new DownloadCallback(this);
        new ThemeDownloadThread(this, themeName, callback).start();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimeoutTask(this),  TIMEOUT_MS);
    }

    /**
     * Nulling the field turns later dismissDialog calls on it into no-ops.
     */
    void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Returns null when the request yields no body, the body is not JSON, or image_url is missing.
     */
    private String fetchShareImageUrl() {
        String response = IoUtils.httpGet(IMAGE_URL_API + getPackageName());
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                return json.getString("image_url");
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * The share image URL is fetched only when none is cached, and a fetched value is committed to
     * preferences for later calls. The method returns true when that URL matches imageUrl.
     * Otherwise it makes sure the local preview file exists, copying it once from the
     * launcher_preview1 drawable.
     */
    private boolean prepareShareImage(String imageUrl) {
        boolean reuse = false;
        String shareImageUrl = null;

        shareImageUrl = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(PREF_SHARE_IMG_URL, null);
        if (shareImageUrl == null) {
            shareImageUrl = fetchShareImageUrl();
            if (shareImageUrl != null) {
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit().putString(PREF_SHARE_IMG_URL, shareImageUrl).commit();
            }
        }

        if (shareImageUrl != null && isSameImage(imageUrl, shareImageUrl)) {
            reuse = true;
        } else {
            File image = getPreviewFile();
            if (!image.exists()) {
                copyPreviewImage(image);
            }
        }

        return reuse;
    }

    private File getPreviewFile() {
        // The name is per package inside AppUtils' storage directory, so an existing file is
        // reused across calls.
        return new File(AppUtils.getStorageDir(this), getPackageName() + ".preview.jpg");
    }

    private void copyPreviewImage(File image) {
        int assetId = getResources().getIdentifier("launcher_preview1",
                "drawable", getPackageName());
        // Without the launcher_preview1 drawable nothing is written and the file stays absent.
        if (assetId > 0) {
            InputStream is = getResources().openRawResource(assetId);
            IoUtils.writeStream(image.getAbsolutePath(), is);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * A missing launcher package makes getPackageInfo throw, which counts as too old.
     */
    private boolean isLauncherVersionAtLeast(int minVersion) {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(LAUNCHER_PACKAGE, 0);
            return info.versionCode >= minVersion;
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * NEW_TASK lets a non-activity context start it; returns false only when no activity handles
     * the URL.
     */
    private boolean openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Tries the Play Store app first, reporting 8 for a first install and 6 otherwise; null
     * context or url returns false before anything is started.
     */
    private boolean openInMarket(Context context, String url, boolean firstInstall) {
        if (context == null || url == null) {
            return false;
        }

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
            ThemeStats.report(false, "beautify_theme_detail", "click",
                    firstInstall ? "8" : "6", "inlet", "2", "context", "1");
            return true;
        } catch (Exception e) {
            // Store not available: the APK URL is chosen by install channel, defaulting to
            // DEFAULT_APK_URL when there is no channel.
            String channel = null;
            if (ChannelUtils.hasChannel()) {
                channel = ChannelUtils.getChannel(context);
            }
            String apkUrl = DEFAULT_APK_URL;
            if (OPERA_CHANNEL.equals(channel)) {
                apkUrl = OPERA_APK_URL;
            } else if (SAMSUNG_CHANNEL.equals(channel)) {
                apkUrl = SAMSUNG_APK_URL;
            }

            // When PackageUtils reports its target package installed, the local installer's result
            // is returned (stat 12). Otherwise the APK download starts (stat 11) and true is
            // returned once it has been started.
            boolean canInstallLauncher = PackageUtils.
                    isInstalled(this, PackageUtils.getTargetPackage());
            if (canInstallLauncher) {
                boolean status = ThemeInstaller.install(this);
                ThemeStats.report(false, "beautify_theme_detail", "click", "12", "inlet", "2", "context", "1");
                return status;
            } else {
                startThemeLoad(apkUrl);
                ThemeStats.report(false, "beautify_theme_detail", "click", "11", "inlet", "2", "context", "1");
            }
        }

        return true;
    }

    /**
     * Blocking download that streams the response body into targetFile. It returns true only when
     * the whole copy finished without exception, and both streams are closed in finally whatever
     * happened.
     */
    public static boolean downloadFile(String url, File targetFile) {
        boolean success = false;
        InputStream is = null;
        FileOutputStream fos = null;

        if (!targetFile.exists()) {
            // Parent directories are created only when the target file is missing, and targetFile
            // needs a parent for this call.
            targetFile.getParentFile().mkdirs();
        }

        try {
            HttpGet get = new HttpGet(url);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

            fos = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1028];
            int readCount = 0;
            while((readCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, readCount);
            }

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        return success;
    }

    /**
     * The message is the share text followed by SHARE_URL; the image path may point to the preview
     * file prepared by prepareShareImage.
     */
    private void shareTheme(String imagePath) {
        Intent intent = ShareUtils.createShareIntent(null, imagePath,
                getString(R.string.share_title),
                getString(R.string.share_theme_msg) + SHARE_URL, null);

        new ShareChooser(this, intent, null).show(this);
    }

    /**
     * firstInstall picks the stat code (7 or 5), the body text and the button label: install
     * wording for a first install, update wording otherwise.
     */
    void showGuideDialog(final boolean firstInstall) {
        ThemeStats.report(false, "beautify_theme_detail", "click",
                firstInstall ? "7" : "5", "inlet", "2", "context", "1");

        final GuideDialog guideDialog = new GuideDialog(this);
        GuideInstallListener guideClickListener = new GuideInstallListener(this, firstInstall, guideDialog);

        try {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.launcher_guide_install_layout, null);
            TextView title = view.findViewById(R.id.guide_word_title);
            title.getPaint().setFakeBoldText(true);
            String content = getString(
                    firstInstall ? R.string.laucher_guide_uninstall_word :
                        R.string.laucher_guide_content_word);
            try {
                // Removes line breaks so the text shows as a single paragraph.
                Pattern pattern = Pattern.compile("\n");
                content = pattern.matcher(content).replaceAll("");
            } catch (Exception e) {
            }
            ((TextView)view.findViewById(R.id.guide_word_content)).setText(content);

            guideDialog.setButton(
                    view,
                    firstInstall ? R.string.launcher_guide_install
                            : R.string.theme_detail_btn_update,
                    DialogInterface.BUTTON_POSITIVE, guideClickListener, null);
        } catch (Throwable e) {
        }

        // Shown even when building the content failed, because the catch above ignores any
        // Throwable.
        guideDialog.show();
    }

}
