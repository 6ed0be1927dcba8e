/*
 * Shows a web page in a WebView, gives the page a JavaScript bridge, and reports each step of the
 * visit through ReportHelper whenever a source type is set. Callers start it with launch or
 * createLaunchIntent. Both onCreate and onNewIntent read the extras, set up the views again and
 * load the URL. The WebView clients then switch between the loading/error flipper and the page.
 * ProcessExitGuard ties the process to this screen: onStop schedules a kill five seconds later,
 * and every entry point cancels it. All report timings count from startTime, which is reset
 * whenever extras are read.
 */
package com.ixvotec.gamebox.ui.game;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.util.system.ActivityLauncher;
import com.ixvotec.gamebox.base.util.system.PackageUtils;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.ui.widget.CmNetworkStateViewFlipper;

import java.lang.ref.WeakReference;
import com.ixvotec.gamebox.base.util.system.ConnectivityUtil;
import com.ixvotec.gamebox.cleancloud.core.DeviceInfo;

public class GameWebActivity extends Activity {

    /**
     * The value under EXTRA_FROM becomes sourceType. SOURCE_NONE turns off every report this
     * activity sends.
     */
    public static final String EXTRA_FROM = "extras_from";
    public static final String EXTRA_PUSH_ID = "extras_push_id";
    public static final int SOURCE_NONE = 0;
    public static final int SOURCE_TYPE_1 = 1;
    public static final int SOURCE_PUSH = 2;
    public static final int SOURCE_TYPE_3 = 3;
    private static final String EXTRA_PKG = "extras_pkg";
    private static final String EXTRA_APP = "extras_app";
    private static final String EXTRA_URL = "extras_url";
    private static final int DEFAULT_SOURCE = SOURCE_NONE;
    // Flag for js settings
    private static final int JS_DISABLED = 1;
    private FrameLayout rootLayout;
    private View customView;
    private View normalContentView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private ImageButton backButton;
    private WebView webView;
    private CmNetworkStateViewFlipper stateFlipper;
    private String url;
    private String pkgName;
    private String appName;
    private boolean jsEnabled;
    /**
     * True only after a page finishes with no error since the last loadUrl. Reports send 2 when it
     * is true and 1 when it is false.
     */
    private boolean pageLoaded;
    /**
     * Set by onReceivedError and cleared only in loadUrl, so it covers a single load attempt.
     */
    private boolean loadFailed;
    private long startTime;
    private int sourceType;
    private Context activityContext;
    /**
     * When true, the back button skips the GameDialogLauncher call for push sources.
     */
    private boolean launchedRecently;
    private boolean userTouched = false;
    private String pushId;

    /**
     * Cancels any pending kill before starting, so a kill scheduled by an earlier onStop cannot
     * end the process while this activity starts. Failures to start are handled by
     * ActivityLauncher.startActivitySafely.
     */
    public static void launch(Context context, String url, String pkgName, String title, int source, String pushId) {

        // Make sure process will not exit.
        ProcessExitGuard.getInstance().cancelKill();

        Intent intent = new Intent(context, GameWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_PKG, pkgName);
        intent.putExtra(EXTRA_APP, title);
        intent.putExtra(EXTRA_FROM, source);
        intent.putExtra(EXTRA_PUSH_ID, pushId);

        ActivityLauncher.startActivitySafely(context, intent);

    }

    /**
     * Builds the same extras as launch against the app context from GameBoxManager. It starts
     * nothing and does not cancel a pending kill; the caller starts the intent.
     */
    public static Intent createLaunchIntent(String url, String pkgName, String title, int source, String pushId) {
        Context context = GameBoxManager.getInstance().getContext();
        Intent intent = new Intent(context, GameWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_APP, title);
        intent.putExtra(EXTRA_PKG, pkgName);
        intent.putExtra(EXTRA_FROM, source);
        intent.putExtra(EXTRA_PUSH_ID, pushId);
        return intent;
    }

    @SuppressWarnings("unused")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void addNewTaskFlag(Intent intent) {
        assert(intent != null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Make sure process will not exit.
        ProcessExitGuard.getInstance().cancelKill();
        // Only the first activity ever bound is kept, and only weakly, so the kill runnable can
        // finish it.
        ProcessExitGuard.getInstance().bindActivity(this);

        super.onCreate(savedInstanceState);

        // Runs before the extras are read. Its result later decides whether a back press from a
        // push source opens the dialog.
        checkRecentLaunch();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gamebox_tag_activity_game_web);

        // Held so the back button's listener can pass this activity to GameDialogLauncher.
        activityContext = this;

        // Must run before initViews, which applies jsEnabled to the WebView, and before loadUrl,
        // which needs url.
        loadIntentExtras(getIntent());

        initViews();

        loadUrl();
    }

    @Override
    public void onNewIntent(Intent intent) {

        // Make sure process will not exit.
        ProcessExitGuard.getInstance().cancelKill();

        super.onNewIntent(intent);
        // The new intent replaces all extras and restarts timing. initViews then runs again on the
        // same views, replacing the listeners and clients and adding the bridge again under the
        // same name.
        loadIntentExtras(intent);
        initViews();

        loadUrl();
    }

    @Override
    public void onStart() {

        // Make sure process will not exit.
        ProcessExitGuard.getInstance().cancelKill();

        super.onStart();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Called by reflection with every failure swallowed, including a null webView after
        // onDestroy, so resuming never throws from here.
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onResume", null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses the WebView the same way onResume resumes it, ignoring any failure.
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Kill the process shortly after the page is left.
        ProcessExitGuard.getInstance().scheduleKill();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling webView lets showWebView and showErrorView skip it if a callback arrives after
        // destruction.
        if (webView != null) {
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    public void checkRecentLaunch() {
        // Whether the last launch happened less than 500 ms ago.
        long lastLaunchTime = GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).getLastLaunchTime();
        // A stored time 300 ms ago gives true; one 800 ms ago gives false.
        launchedRecently = (System.currentTimeMillis() - lastLaunchTime) < 500L;
    }

    @SuppressWarnings("deprecation")
    private void loadIntentExtras(Intent intent) {
        // A null intent leaves every field as it was.
        if (intent != null) {
            jsEnabled = getJsSwitch() != JS_DISABLED; // For web js.
            url = intent.getStringExtra(EXTRA_URL);
            pkgName = intent.getStringExtra(EXTRA_PKG);
            appName = intent.getStringExtra(EXTRA_APP);
            sourceType = intent.getIntExtra(EXTRA_FROM, DEFAULT_SOURCE);
            pushId = intent.getStringExtra(EXTRA_PUSH_ID);
            // startTime and pageLoaded are reset here, so every later report measures from this
            // intent.
            startTime = System.currentTimeMillis();
            pageLoaded = false;

            if (sourceType != SOURCE_NONE) {
                int notifyOrShortCut = 1;
                // Every source other than SOURCE_NONE reports step 11 once per intent, before any
                // page loads.
                ReportHelper.report(sourceType, 11,appName, pkgName, notifyOrShortCut, 0L);
                if (sourceType == SOURCE_PUSH) {
                    int eventId = 42;

                    // If source is push message, report push 42 event.

                    ReportHelper.report(appName,pkgName,1,0,0,0,0, pushId, eventId);
                }

            }
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews() {

        // normalContentView is the part that leaves rootLayout while the page shows a full-screen
        // custom view.
        normalContentView = findViewById(R.id.root_scan);
        rootLayout = (FrameLayout) findViewById(R.id.root_parent);

        stateFlipper = (CmNetworkStateViewFlipper) findViewById(R.id.viewflipper_layout);
        stateFlipper.setLoadingText(getString(R.string.gamebox_tag_market_picks_net_loading_hotword));
        // The flipper's retry calls loadUrl, which clears loadFailed and loads the same url again.
        stateFlipper.setRequestLoadCB(new CmNetworkStateViewFlipper.LoadRequestCallback() {
            @Override
            public void onRequestLoad() {
                loadUrl();
            }
        });

        backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For a push source, the dialog opens only when the last launch was 500 ms or more
                // ago. Step 22 is then reported with page status and elapsed time; a loaded page
                // closed after three seconds sends 2 and about 3000.
                if (sourceType != SOURCE_NONE) {
                    if (sourceType == SOURCE_PUSH && !launchedRecently) {
                        GameDialogLauncher.launch(activityContext, 105);
                    }
                    int pageStatus = pageLoaded ? 2 : 1;
                    long time = System.currentTimeMillis();
                    ReportHelper.report(sourceType,22,appName,pkgName,pageStatus,time-startTime);
                }

                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webview);
        // jsEnabled is read from the cloud switch in loadIntentExtras, so a change takes effect
        // with the next intent.
        webView.getSettings().setJavaScriptEnabled(jsEnabled);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);

        // The page reaches WebAppInterface as window.cm_web_app.
        webView.addJavascriptInterface(new WebAppInterface(this), "cm_web_app");
        // setDisplayZoomControls exists only from Honeycomb on, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // Only one custom view is shown at a time. A second request is refused at once by
                // telling its callback that it is hidden.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                // The normal content leaves rootLayout so the custom view fills it.
                // onHideCustomView puts the normal content back.
                rootLayout.removeView(normalContentView);
                rootLayout.addView(view);
                customView = view;
                customViewCallback = callback;
            }

            @Override
            public void onHideCustomView()
            {
                // Does nothing when no custom view is shown, so the stored callback is called only
                // once per shown view.
                if (customView != null)
                {
                    rootLayout.removeView(customView);
                    customView = null;
                    rootLayout.addView(normalContentView);
                    customViewCallback.onCustomViewHidden();
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // onPageFinished reads this flag, so a page that had an error is never marked as
                // loaded.
                loadFailed = true;
                showErrorView();
                if (sourceType != SOURCE_NONE) {
                    ReportHelper.report(sourceType,31,appName,pkgName,1,System.currentTimeMillis()-startTime);
                }

                // SOURCE_TYPE_3 also sends the no-argument ReportHelper.report().
                if (sourceType == SOURCE_TYPE_3) {
                    ReportHelper.report();
                }

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                // The page and its bridge stay on the game's own site; other pages open outside.
                if (TextUtils.equals(Uri.parse(target).getAuthority(), Uri.parse(url).getAuthority())) {
                    return false;
                }
                PackageUtils.openLink(GameBoxManager.getAppContext(), target);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // A page that failed to load keeps the error view and is reported as not loaded.
                pageLoaded = !loadFailed;
                if (sourceType != SOURCE_NONE) {
                    long time = System.currentTimeMillis();
                    // Step 12 is reported every time the WebView finishes a page, not only the
                    // first time.
                    ReportHelper.report(sourceType, 12, appName, pkgName, pageLoaded ? 2
                                    : 1,
                            time - startTime);
                }

                super.onPageFinished(view, url);
                if (pageLoaded) {
                    showWebView();
                }
            }
        });

        // The cache is cleared each time the views are set up, so loads start from an empty cache.
        webView.clearCache(true);
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the WebView still handle the touch.
                userTouched = true;
                return false;
            }
        });
    }

    /**
     * A null or empty url does nothing and leaves the views as they are. Otherwise the flipper
     * shows the loading state until a successful onPageFinished calls showWebView.
     */
    private void loadUrl() {
        if (!TextUtils.isEmpty(url)) {
            loadFailed = false;
            stateFlipper.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {

        // Step 23 is the system back key, reported before super finishes the activity. The
        // on-screen button reports step 22 instead.
        if (sourceType != SOURCE_NONE) {
            int webViewStatus = pageLoaded ? 2 : 1;
            long time = System.currentTimeMillis();
            ReportHelper.report(sourceType, 23, appName, pkgName, webViewStatus,
                    time - startTime);
        }
        super.onBackPressed();
    }

    private void showWebView() {
        if (webView != null)
            webView.setVisibility(View.VISIBLE);
        if (stateFlipper != null)
            stateFlipper.setVisibility(View.GONE);
    }

    /**
     * Hides the page and asks the flipper to check the network state. The flipper's retry leads
     * back to loadUrl.
     */
    private void showErrorView() {
        if (webView != null)
            webView.setVisibility(View.GONE);
        if (stateFlipper != null) {
            stateFlipper.setVisibility(View.VISIBLE);
            stateFlipper.checkNetworkState();
        }
    }

    /**
     * Reads the cloud value with default 0, which keeps JavaScript on.
     */
    public int getJsSwitch() {
        return CloudConfig.getInt("switch", "gamebox_js_key",0);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A single shared instance, created lazily by getInstance. Its Handler uses the looper of the
     * thread that first calls getInstance. scheduleKill posts the kill five seconds ahead and
     * cancelKill removes every pending post, so returning to the activity within that time keeps
     * the process alive.
     */
    static class ProcessExitGuard {

        private Handler handler = new Handler();

        private WeakReference<Activity> activityRef;

        private Runnable killRunnable = new Runnable() {
            @Override
            public void run() {
                // Finishes the bound activity if it still exists, waits 500 ms on the handler's
                // thread, then kills the current process.
                if (activityRef != null) {
                    Activity ac = activityRef.get();
                    if (ac != null) {
                        ac.finish();
                    }
                }
                SystemClock.sleep(500L);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };

        private static ProcessExitGuard instance;

        private static ProcessExitGuard getInstance() {

            if (instance == null) {
                instance = new ProcessExitGuard();
            }
            return instance;
        }

        /**
         * Binds only once; activities created later are not stored.
         */
        private void bindActivity(Activity activity) {
            if (activityRef == null) {
                activityRef = new WeakReference<Activity>(activity);
            }
        }

        private void scheduleKill() {
            handler.postDelayed(killRunnable, 5000L);
        }

        private void cancelKill() {
            handler.removeCallbacks(killRunnable);
        }
    }

    static class WebAppInterface
        {
            private WeakReference<GameWebActivity> activityRef;

            WebAppInterface(GameWebActivity activity) {
                if (activityRef == null) {
                    activityRef = new WeakReference<GameWebActivity>(activity);
                }
            }

            @android.webkit.JavascriptInterface
            public void showToast(String message) {
                if (TextUtils.isEmpty(message)) {
                    return;
                }

                Toast.makeText(GameBoxManager.getAppContext(), message, Toast.LENGTH_SHORT).show();
            }

            @android.webkit.JavascriptInterface
            public int getNetworkType() {
                // Returns 1 for Wi-Fi and 2 for anything else, including no connection.
                return ConnectivityUtil.isWifiNetwork(GameBoxManager.getAppContext()) ? 1 : 2;
            }

            @android.webkit.JavascriptInterface
            public boolean isNetworkConnected() {
                return ConnectivityUtil.isNetworkConnected(GameBoxManager.getAppContext());
            }

           @android.webkit.JavascriptInterface
           public boolean isFeatureEnabled(int type) {
               // Returns GameBoxPrefs.isPraised for the given type.
               return GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).isPraised(type);
            }

            @android.webkit.JavascriptInterface
            public boolean isAppInstalled(String packageName) {
                return PackageUtils.isInstalled(GameBoxManager.getAppContext(), packageName);
            }

            @android.webkit.JavascriptInterface
            public void openLink(String uri) {
                // Does nothing if the activity is gone or the uri is empty. Otherwise it reports
                // step 24 with page status and elapsed time, then opens the uri.
                GameWebActivity activity = activityRef.get();
                if (activity != null && !TextUtils.isEmpty(uri)) {
                    if (activity.sourceType != SOURCE_NONE) {
                        int status = activity.pageLoaded ? 2 : 1;
                        ReportHelper.report(activity.sourceType,24,activity.appName,activity.pkgName,status,System.currentTimeMillis()-activity.startTime);
                    }
                    PackageUtils.openLink(GameBoxManager.getAppContext(), uri);
                }
            }

            @android.webkit.JavascriptInterface
            public void openUrl(String url) {
                // Works like openLink but reports step 21, and passes url on without checking
                // whether it is empty.
                GameWebActivity activity = activityRef.get();
                if (activity != null) {
                    if (activity.sourceType != SOURCE_NONE) {
                        int status = activity.pageLoaded ? 2 : 1;
                        ReportHelper.report(activity.sourceType,21, activity.appName,activity.pkgName,status,System.currentTimeMillis()-activity.startTime);
                    }
                    PackageUtils.openLink(GameBoxManager.getAppContext(),url);
                }
            }

            @android.webkit.JavascriptInterface
            public void saveSetting(String settingJson) {
                // Stores the page's string as given; getSetting returns it.
                GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).setSettingValue(settingJson);
            }

            @android.webkit.JavascriptInterface
            public String getSetting() {
                return GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).getSettingValue();
            }

            @android.webkit.JavascriptInterface
            public String getDeviceId() {
                return DeviceInfo.getDeviceId();
            }

            @android.webkit.JavascriptInterface
            public void onStringEvent(int category, String paramOne, String paramTwo, String paramThree) {
            }

            @android.webkit.JavascriptInterface
            public void onPlaceholderOne(String paramOne) {
            }

            @android.webkit.JavascriptInterface
            public void onIntPairEvent(int paramOne, int paramTwo) {
            }

            @android.webkit.JavascriptInterface
            public void onPlaceholderTwo(String paramOne) {
            }

            @android.webkit.JavascriptInterface
            public void refreshWebView() {
                // Only shows the WebView and hides the flipper; it does not reload the page.
                final GameWebActivity activity = activityRef.get();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showWebView();
                        }
                    });
                }
            }
        }

}
