/*
 * Shows a paged list of picks items with a footer that reports loading, empty results, errors and
 * network state. A PicksController created in onCreate owns the adapter and the loading. The
 * fragment decides when to load from scroll position, footer buttons and network callbacks, and
 * the controller reports back through onEvent, which updates loadState and the footer. Footer
 * pages are children of a CmViewAnimator that is built lazily inside the footer. loadData must be
 * called once the fragment is attached to start everything.
 */
package com.ixvotec.gamebox.ui.game.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.ui.BaseFragment;
import com.ixvotec.gamebox.base.util.AppInfoUtils;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.ui.game.CmViewAnimator;
import com.ixvotec.gamebox.ui.game.ColorPointMoveLoadingView;
import com.ixvotec.gamebox.ui.game.GameListView;
import com.ixvotec.gamebox.ui.game.data.DataLoadState;
import com.ixvotec.gamebox.ui.game.picks.GameBoxPicksAdapter;
import com.ixvotec.gamebox.ui.game.picks.PickNetStatReceiver;
import com.ixvotec.gamebox.ui.game.picks.PicksConfig;
import com.ixvotec.gamebox.ui.game.picks.PicksController;
import com.ixvotec.gamebox.ui.game.picks.PicksEventListener;
import com.ixvotec.gamebox.util.DebugConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import com.ixvotec.gamebox.base.util.system.ActivityLauncher;
import com.ixvotec.gamebox.base.util.system.ConnectivityUtil;

public class GameCenterFragment extends BaseFragment implements GameBoxPicksAdapter.ItemDecorator, PicksEventListener {

    private static final int PAGE_LIST = 0;
    private static final int PAGE_LOADING = 1;
    private static final int PAGE_ERROR = 2;
    private static final int PAGE_NO_NETWORK = 3;
    private static final int PAGE_WIFI_OFF = 4;
    private static final int PAGE_WIFI_ON = 5;
    private static final int PAGE_EMPTY = 6;

    /**
     * Load states kept in loadState. tryLoad starts a load only from STATE_IDLE, STATE_LOADING or
     * STATE_ERROR, so after onEvent sets STATE_NO_NETWORK the scroll triggers stop loading until
     * another event changes the state.
     */
    private static final int STATE_IDLE = 0x00;
    private static final int STATE_LOADING = 0x01;
    private static final int STATE_ERROR = 0x02;
    private static final int STATE_NO_NETWORK = 0x03;
    private static final int STATE_WIFI_OFF = 0x04;
    private static final int STATE_WIFI_ON = 0x05;
    
    /**
     * Type passed to newInstance and stored in fragmentType. The default TYPE_CATEGORY applies
     * when the fragment is created any other way.
     */
    public static final int TYPE_RECOMMEND = 0;
    public static final int TYPE_HOT = 1;
    public static final int TYPE_NEW = 2;
    public static final int TYPE_CATEGORY = 3;
    
    private ViewGroup rootView = null;
    private GameListView listView = null;
    private LinearLayout footerContainer = null;
    private LinearLayout emptyLayout;
    private ColorPointMoveLoadingView loadingView;
    private FrameLayout loadingContainer;
    private CmViewAnimator loadingAnimator;
    /**
     * Child of loadingAnimator chosen by the last show* call that changed state. It is reset to 0
     * when the loading view is first built.
     */
    private int loadingChildIndex = 0;
    private PickNetStatReceiver netStatReceiver;

    /**
     * The handler holds the fragment only through a weak reference, so a queued message does not
     * keep a destroyed fragment reachable.
     */
    private FragmentHandler uiHandler = new FragmentHandler(this);
    private PicksController picksController;
    /**
     * Set by loadData so that setupAdapter runs at most once per fragment instance.
     */
    private boolean initialized = false;

    /**
     * Distance in items from the end of the list at which a scroll reported with direction state 1
     * starts loading the next page.
     */
    private int preloadOffset = 8;
    /**
     * Set by the first type 0 event. After that, STATE_ERROR retries with refresh() instead of
     * load().
     */
    private boolean hasLoadedOnce = false;
    private int loadState = STATE_IDLE;
    private int fragmentType = TYPE_CATEGORY;
    // state of the footer view, set by the show* methods
    private int displayState = 0;

    public static GameCenterFragment newInstance(int type) {
        GameCenterFragment fragment = new GameCenterFragment();
        fragment.fragmentType = type;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so the scroll listener, lifecycle callbacks and package
        // receiver can all reach it.
        picksController = new PicksController(getActivity(), this, 1);
        //注册安装/卸载
        IntentFilter filter = new IntentFilter();
        // The package data scheme is needed because install and uninstall broadcasts carry the
        // package name as a package: URI. Without it the filter would match none of them.
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // Registered on the activity and unregistered in onDestroy. The two calls must stay
        // paired, or the receiver outlives the fragment.
        getActivity().registerReceiver(packageChangeReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.gamebox_tag_game_center_fragment, container, false);
        this.listView = (GameListView) this.rootView.findViewById(R.id.list);
        this.listView.setOnScrollListener(new GameListView.OnListScrollListener() {
            @Override
            public void onListScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops with the last row in view, the next page is loaded.
                // getCount includes footers, so that row is the footer once one is added. If no
                // load can start and loadState is STATE_NO_NETWORK, the footer shows the error
                // page instead.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view != null && picksController != null && picksController.getAdapter() != null) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (tryLoad()) {
                            loadNextPage();
                        } else if (loadState == STATE_NO_NETWORK) {
                            showErrorPage();
                        }
                    }
                }
                // The controller gets every scroll state change, whether or not a load was
                // started.
                if (picksController != null) {
                    picksController.onScroll(view, scrollState);
                }
            }

            @Override
            public void onScrollDirectionChanged(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int state) {
                // Only direction state 1 triggers preloading. Example: with totalItemCount 30 and
                // preloadOffset 8, the load fires only when the last visible position is exactly
                // 22. A fling that jumps past 22 between callbacks does not trigger it.
                if (state == 1) {
                    int last = view.getLastVisiblePosition();
                    if (last >= 0 && (totalItemCount - last) == preloadOffset) {
                        if (tryLoad()) {
                            loadNextPage();
                        }
                    }
                    if (picksController != null) {
                        if (picksController.getAdapter() != null) {
                            picksController.getAdapter().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, state);
                        }
                    }
                }
            }

            @Override
            public void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Visible-range reports go to the controller only when the prefs enable them and
                // only while the list is at its top, with firstVisibleItem 0.
                if (GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).isVisibleReportEnabled()) {
                    if (totalItemCount > 0 && visibleItemCount > 0) {
                        if (firstVisibleItem == 0) {
                            if (picksController != null) {
                                picksController.updateRange(firstVisibleItem, visibleItemCount);
                            }
                        }
                    }
                }
            }
        });

        return this.rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * With auto-load enabled, the footer is added before setAdapter, since older ListView versions
     * accept footers only before an adapter is set.
     */
    private void setupAdapter() {
        // add footer
        if (PicksConfig.isAutoLoadEnabled() && AppInfoUtils.isAutoLoadAllowed()) {
            addFooter();
            loadNextPage();
        }
        listView.setAdapter(picksController.getAdapter());
        picksController.setDecorator(GameCenterFragment.this);
        // If auto-load already ran loadNextPage, displayState is 1, so this second loadNextPage
        // finds the state set and leaves the footer as it is.
        if (tryLoad()) {
            loadNextPage();
        }
    }

    /**
     * Adds at most one footer: an empty centered container that updateLoadingView fills later.
     */
    private void addFooter() {
        FragmentActivity actvity = getActivity();
        if (listView != null && footerContainer == null) {
            footerContainer = new LinearLayout(actvity);
            footerContainer.setGravity(Gravity.CENTER);
            listView.addFooterView(footerContainer);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (picksController != null) {
            picksController.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (picksController != null) {
            picksController.bindListView(listView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dot animation is stopped whenever the page leaves the foreground.
        if (loadingView != null) {
            loadingView.stopAnimation();
        }
        if (picksController != null) {
            picksController.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Adapter resources are released and loading is stopped on every stop. onStart binds the
        // list view again.
        if (picksController != null) {
            GameBoxPicksAdapter adapter = picksController.getAdapter();
            if (adapter != null) {
                adapter.release();
            }
            picksController.stopLoading();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing footerContainer lets a new view hierarchy get its own footer from addFooter.
        if (footerContainer != null) {
            footerContainer.removeAllViews();
            footerContainer = null;
        }
        if (picksController != null) {
            picksController.destroy();
        }
        // Runs while getActivity() is still non-null. Otherwise unregisterNetStatReceiver would
        // return early and keep the receiver.
        unregisterNetStatReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(packageChangeReceiver);
    }

    public void onUserVisibleChanged(boolean isVisibleToUser) {
    }

    /**
     * Runs setupAdapter only once. While getActivity() is null nothing happens and initialized stays false,
     * so a later call retries.
     */
    public void loadData() {
        if (getActivity() != null && !initialized) {
            initialized = true;
            setupAdapter();
        }
    }

    /**
     * Whether the Fragment may load data.
     *
     * @return always true
     */
    private boolean include() {
        return true;
    }

    /**
     * Starts a load that fits the current load state.
     *
     * @return true if a load was started
     */
    public boolean tryLoad() {
        if (picksController == null || !include()) {
            return false;
        }
        // Example: after an error event with hasLoadedOnce true, STATE_ERROR calls refresh().
        // Before any type 0 event, the same state calls load(). STATE_NO_NETWORK, STATE_WIFI_OFF
        // and STATE_WIFI_ON reach the final else branch and return false.
        if (loadState == STATE_LOADING) {
            picksController.refresh();
        } else if (loadState == STATE_IDLE) {
            picksController.load();
        } else if (loadState == STATE_ERROR) {
            if (hasLoadedOnce) {
                picksController.refresh();
            } else {
                picksController.load();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Built once and cached, so later calls return the same container. The CmViewAnimator inflated
     * from the wait layout holds every footer page, and loadingView keeps the first dot view
     * found.
     */
    protected FrameLayout createLoadingView() {
        if (loadingContainer != null) {
            return loadingContainer;
        }
        loadingContainer = new FrameLayout(getActivity());
        loadingChildIndex = 0;
        CmViewAnimator wait = (CmViewAnimator) LayoutInflater.from(getActivity()).inflate(R.layout.gamebox_tag_game_box_wait_layout, null);
        if (loadingView == null) {
            loadingView = (ColorPointMoveLoadingView) wait.findViewById(R.id.rotaed_progress);
            loadingView.setDistance(100);
            // Dot radius is 1 dp on screens at most 480 wide and 3 dp otherwise.
            if (DisplayUtils.getScreenWidth(getActivity()) <= 480) {
                loadingView.setCommonRadius(DisplayUtils.dpToPx(
                        GameBoxManager.getAppContext().getApplicationContext(), 1.0F));
            } else {
                loadingView.setCommonRadius(DisplayUtils.dpToPx(
                        GameBoxManager.getAppContext().getApplicationContext(), 3.0F));
            }

        }
        loadingView.setVisibility(View.VISIBLE);

        // Try-again retries through tryLoad and then shows the loading child. Both wifi buttons
        // open the system wifi settings.
        wait.findViewById(R.id.foot_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tryLoad()) {
                    loadNextPage();
                }
            }
        });
        wait.findViewById(R.id.foot_open_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWifiSettings();
            }
        });
        wait.findViewById(R.id.foot_choose_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWifiSettings();
            }
        });
        wait.setVisibility(View.VISIBLE);
        loadingAnimator = wait;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        loadingContainer.addView(loadingAnimator, params);
        // The show* methods select children 0 to 5 of this animator, so the layout's child order
        // must keep that mapping.
        loadingAnimator.setDisplayedChild(loadingChildIndex);

        return loadingContainer;
    }

    /**
     * @return true if the state was already set
     */
    private boolean setDisplayState(int state) {
        // Always stores the new state. Returning true lets each show* method skip rebuilding an
        // unchanged footer; for example, calling showErrorPage twice changes the footer only the
        // first time. The display states are 1 for loadNextPage, 2 for net checking, 3 for no
        // network, 4 for wifi loading, 5 for error and 6 for empty.
        boolean ignore = state == displayState;
        displayState = state;
        return ignore;
    }


    /**
     * Shows footer child 0 for loading but starts no load itself. Callers pair it with tryLoad or
     * the auto-load path.
     */
    public void loadNextPage() {
        boolean loading = setDisplayState(1);
        if (!loading) {
            updateLoadingView();
            loadingChildIndex = 0;
            if (loadingAnimator != null) {
                loadingAnimator.setDisplayedChild(loadingChildIndex);
            }
        }
    }

    /**
     * State 2 maps to child 1. The other methods map states to children as follows: 3 to 4, 4 to
     * 5, 5 to 2 and 6 to 3.
     */
    protected void showNetChecking() {
        boolean loading = setDisplayState(2);
        if (!loading) {
            updateLoadingView();
            loadingChildIndex = 1;
            if (loadingAnimator != null) {
                loadingAnimator.setDisplayedChild(loadingChildIndex);
            }
        }
    }

    protected void showNoNetwork() {
        boolean loading = setDisplayState(3);
        if (!loading) {
            updateLoadingView();
            loadingChildIndex = 4;
            if (loadingAnimator != null) {
                loadingAnimator.setDisplayedChild(loadingChildIndex);
            }
        }
    }

    protected void showWifiConnectedLoading() {
        boolean loading = setDisplayState(4);
        if (!loading) {
            updateLoadingView();
            loadingChildIndex = 5;
            if (loadingAnimator != null) {
                loadingAnimator.setDisplayedChild(loadingChildIndex);
            }
        }
    }

    protected void showErrorPage() {
        boolean loading = setDisplayState(5);
        if (!loading) {
            updateLoadingView();
            loadingChildIndex = 2;
            if (loadingAnimator != null) {
                loadingAnimator.setDisplayedChild(loadingChildIndex);
            }
        }
    }

    protected void showEmptyHint() {
        boolean shown = setDisplayState(PAGE_EMPTY);
        if (!shown) {
            updateLoadingView();
            loadingChildIndex = 3;
            if (loadingAnimator != null) {
                loadingAnimator.setDisplayedChild(loadingChildIndex);
            }
        }
    }

    /**
     * Footer content is created on first use, but only after addFooter has run. Without a footer
     * the show* methods change only the state and, if it exists, the animator child. When
     * DataLoadState reports the footer hidden, the existing container is hidden, not removed.
     */
    private void updateLoadingView() {
        if (DataLoadState.isFooterVisible()) {
            if (loadingContainer == null && footerContainer != null) {
                footerContainer.addView(createLoadingView());
            }
            if (loadingContainer != null) {
                loadingContainer.setVisibility(View.VISIBLE);
            }
        } else if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    private BroadcastReceiver packageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            Uri dataUri = intent.getData();
            if (dataUri == null) return;
            // The package name is the scheme-specific part of the URI, e.g.
            // package:com.example.game gives com.example.game.
            String packageName = dataUri.getSchemeSpecificPart();
            DebugConfig.log("ActionReceiver", "action:" + action + " pkg:" + packageName);
            if (TextUtils.isEmpty(packageName)) return;
            // An installed package is hidden and its entry removed. An uninstalled package is
            // unhidden, and its current entry is also removed.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                picksController.hideItem(packageName);
                picksController.removeItem(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                picksController.unhideItem(packageName);
                picksController.removeItem(packageName);
            }
        }
    };

    @Override
    public Object onEvent(int type, Object msg, HashMap<Integer, Object> items) {
        // Events are dropped while getActivity() is null, so loadState does not change then.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Type 0 sets STATE_LOADING and hasLoadedOnce. With an Integer 1 it switches to
            // STATE_NO_NETWORK and the error page; 0 shows the empty hint; any other value leaves
            // the footer alone. Type 1 sets STATE_ERROR: Integer 1 means no network plus the error
            // page, and anything else shows the empty hint. Type 2 sets STATE_ERROR and checks the
            // network. Any other type hides the loading dots.
            switch (type) {
                case 0:
                    loadState = STATE_LOADING;
                    if (!hasLoadedOnce) {
                        hasLoadedOnce = true;
                    }
                    if (msg != null && msg instanceof Integer) {
                        int resultCode = (Integer) msg;
                        if (resultCode == 1) {
                            loadState = STATE_NO_NETWORK;
                            showErrorPage();
                        } else if (resultCode == 0) {
                            showEmptyHint();
                        }
                    }
                    break;
                case 1:
                    loadState = STATE_ERROR;
                    if (msg != null && msg instanceof Integer) {
                        int errorId = (Integer) msg;
                        if (errorId == 1) {
                            loadState = STATE_NO_NETWORK;
                            showErrorPage();
                        } else {
                            showEmptyHint();
                        }
                    } else {
                        showEmptyHint();
                    }
                    break;
                case 2:
                    loadState = STATE_ERROR;
                    checkNetworkState();
                    break;
                default:
                    hideLoading();
                    break;
            }
        }
        return null;
    }

    /**
     * Launches through ActivityLauncher with a new-task flag. It returns false in every case,
     * including when the fragment is detached.
     */
    public boolean openWifiSettings() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.startActivitySafely(activity, intent);
        }
        return false;
    }

    private boolean isWifiEnabled() {
        Activity activity = getActivity();
        if (activity == null) return false;
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Connected leads to the net-checking page. Not connected with wifi on leads to the wifi
     * loading page, and wifi off to the no-network page. The receiver is registered first so that
     * later changes drive the footer through its callbacks.
     */
    protected void checkNetworkState() {
        Activity activity = getActivity();
        if (activity == null) return;
        if (netStatReceiver == null) registerNetStatReceiver();
        if (ConnectivityUtil.isNetworkConnected(activity)) {
            showNetChecking();
        } else {
            if (isWifiEnabled()) {
                showWifiConnectedLoading();
            } else {
                showNoNetwork();
            }
        }
    }

    private void unregisterNetStatReceiver() {
        Activity activity = getActivity();
        if (activity == null) return;
        if (netStatReceiver != null) {
            // Exceptions from unregistering, such as for a receiver that was never registered, are
            // printed and ignored. The finally block clears the field either way, so
            // checkNetworkState creates a new receiver next time.
            try {
                activity.unregisterReceiver(netStatReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                netStatReceiver = null;
            }
        }
    }

    /**
     * Replaces netStatReceiver with a new instance; checkNetworkState calls this only when the
     * field is null.
     */
    private void registerNetStatReceiver() {
        netStatReceiver = new PickNetStatReceiver(getActivity());
        // onWifiEnabled and onStateChanged drop the receiver first. onStateChanged then rechecks,
        // which registers a fresh receiver because the field is now null.
        netStatReceiver.setCallback(new PickNetStatReceiver.NetStatCallback() {
            @Override
            public void onConnected() {
                showWifiConnectedLoading();
            }

            @Override
            public void onWifiDisabled() {
                showNoNetwork();
            }

            @Override
            public void onReset() {
                loadNextPage();
            }

            @Override
            public void onWifiEnabled() {
                unregisterNetStatReceiver();
                if (tryLoad()) {
                    loadNextPage();
                }
            }

            @Override
            public void onStateChanged() {
                unregisterNetStatReceiver();
                checkNetworkState();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public ListView getListView() {
        return listView;
    }

    private static class FragmentHandler extends Handler {
        private final WeakReference<GameCenterFragment> fragmentRef;

        public FragmentHandler(GameCenterFragment fragment) {
            this.fragmentRef = new WeakReference<GameCenterFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Items are returned unchanged, so the fragment adds no decoration.
     */
    @Override
    public View decorateView(View itemView, int offset) {
        return itemView;
    }
}
