/*
 * Builds the My Games tab in code. A FrameLayout holds a ListView and an empty-state text; the
 * ListView's header is the drag grid of games and its footer is the boost button. Every resume,
 * and every public refresh entry point, reads the games on the background thread, puts them in the
 * saved order and posts them to the main thread. There showGames fills the adapter, swaps the list
 * for the empty text when there are no games, and tells the host Activity through
 * ContentLayoutChangedListener and ReportHandler. While a boost result is showing, the root stays
 * invisible until showContent fades it in. Animation listeners added before that fade wait for it.
 */
package com.ixvotec.gamebox.ui.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.base.ui.BaseFragment;
import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.func.cache.GameModelCache;
import com.ixvotec.gamebox.ui.game.add.GameAddActivity;
import com.ixvotec.gamebox.ui.game.stats.ReportParams;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab My Games: the collected games in a grid, in the saved order, with the add tile last. A tap
 * starts a game, a long press lets it be moved, the add tile opens the add screen.
 */
public class GameBoxContentFragment extends BaseFragment {

    /**
     * Implemented by the host Activity; showGames calls it with true after every load.
     */
    public interface ContentLayoutChangedListener {
        void onContentChanged(boolean show);
    }

    public interface ContentMarker {
        ReportParams getStatHandler();
    }

    /**
     * Also implemented by the host Activity. After every load, showGames reports the top game and
     * the game count, then calls onDataLoaded.
     */
    public interface ReportHandler {
        void reportGameState(GameModel gameModel, int state, int dataState, int position, int format, int genera,
                             int generaType, boolean useMaxState);

        void onDataLoaded();
    }

    /**
     * Uptime in milliseconds of the last picks load.
     */
    public static long lastLoadTime;
    /**
     * Posts the loaded list back to the main thread, the only thread that may touch the views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by newInstance. It is passed to the add screen.
     */
    private int openFrom;
    private FrameLayout rootView;
    private GameListView listView;
    private GameBoxDragGridView gridView;
    private GameBoxAdapter adapter;
    private TextView emptyView;
    /**
     * Read in onCreateView: when it is set before the view exists, the root starts invisible.
     */
    private boolean showBoostResult = false;
    private ObjectAnimator enterAnimator;
    /**
     * Listeners waiting for the next enter animation. Each is attached to one animator, and then
     * the list is cleared.
     */
    private final List<Animator.AnimatorListener> animListeners = new ArrayList<Animator.AnimatorListener>();

    public static GameBoxContentFragment newInstance(int openFrom) {
        GameBoxContentFragment fragment = new GameBoxContentFragment();
        fragment.openFrom = openFrom;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole view is built in code, without a layout file.
        rootView = new FrameLayout(getActivity());
        listView = new GameListView(getActivity());
        listView.setDivider(null);
        listView.setSelector(android.R.color.transparent);
        gridView = new GameBoxDragGridView(getActivity());
        adapter = new GameBoxAdapter(getActivity());
        gridView.setAdapter(adapter);
        // The callback gets the outer list, so a drag near an edge can scroll it.
        gridView.setDragScrollCallback(new DragScrollListener(listView));
        // The grid is a non-selectable header of the list, so the grid and the boost button scroll
        // as one.
        listView.addHeaderView(gridView, null, false);
        GameBoxAccelerateView accelerateView = new GameBoxAccelerateView(getActivity());
        accelerateView.setText(R.string.gamebox_tag_boost_now);
        accelerateView.setGravity(Gravity.CENTER);
        accelerateView.setPadding(0, 24, 0, 24);
        accelerateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameMemoryOptimizer.getInstance().cleanInBackground();
            }
        });
        gridView.setmGameBoxAccelerateView(accelerateView);
        listView.addFooterView(accelerateView, null, false);
        // The list's own adapter is empty, so its only rows are the grid header and the button
        // footer. An adapter is still needed for ListView to show them.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), 0));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGameClicked(position);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The drag starts at the centre of the pressed tile, in grid coordinates.
                // startDrag ignores the add tile, but the press is consumed either way.
                gridView.startDrag(position, view.getLeft() + view.getWidth() / 2f, view.getTop() + view.getHeight() / 2f);
                return true;
            }
        });
        rootView.addView(listView);
        emptyView = new TextView(getActivity());
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(R.string.gamebox_tag_gm_add_game_title);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameAddActivity.start(getActivity(), true, openFrom);
            }
        });
        rootView.addView(emptyView);
        // A boost result announced before the view existed keeps the content hidden until
        // showContent.
        if (showBoostResult) {
            rootView.setVisibility(View.INVISIBLE);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so games added on the add screen appear on return.
        loadGames();
    }

    private void onGameClicked(int position) {
        // The add tile is the adapter's last item. Its first argument to the add screen is true
        // only when no games are shown.
        if (adapter.isLastPosition(position)) {
            GameAddActivity.start(getActivity(), adapter.getModelCount() == 0, openFrom);
        } else {
            GameModel game = adapter.getModel(position);
            // Launches the game, then records it as the most recent one.
            GameUiUtils.getInstance().launchGame(getActivity(), game);
            GameUiUtils.getInstance().saveRecentGame(game);
        }
    }

    /**
     * Reads the games in the background and shows them in the saved order.
     */
    private void loadGames() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Reading the cache and ordering both run off the main thread.
                final List<GameModel> games = GameUiUtils.getInstance().orderGames(
                        GameModelCache.getInstance().getGames(), GameUiUtils.getInstance().loadSavedOrder());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showGames(games);
                    }
                });
            }
        });
    }

    private void showGames(List<GameModel> games) {
        // The result can arrive after the view is destroyed or the fragment is detached; in that
        // case it is dropped.
        if (adapter == null || getActivity() == null) {
            return;
        }
        GameUiUtils.setNeedRefresh(false);
        adapter.setModels(games);
        // With no games, the empty text replaces the whole list, boost button included.
        emptyView.setVisibility(adapter.getModelCount() == 0 ? View.VISIBLE : View.GONE);
        listView.setVisibility(adapter.getModelCount() == 0 ? View.GONE : View.VISIBLE);
        if (getActivity() instanceof ContentLayoutChangedListener) {
            ((ContentLayoutChangedListener) getActivity()).onContentChanged(true);
        }
        if (getActivity() instanceof ReportHandler) {
            ReportHandler handler = (ReportHandler) getActivity();
            // Sends the top game and the game count. The other arguments are fixed.
            handler.reportGameState(getTopGame(), adapter.getModelCount(), 1, 0, 0, 0, 0, false);
            handler.onDataLoaded();
        }
    }

    /**
     * This and the entry points below all do the same full reload as onResume.
     */
    public void delayCreateContent() {
        loadGames();
    }

    public void onGamesScanned() {
        loadGames();
    }

    public void refreshMode() {
        loadGames();
    }

    public void refreshGames() {
        loadGames();
    }

    public void reload(boolean force) {
        loadGames();
    }

    public void handleNewIntent() {
        loadGames();
    }

    public boolean isEmptyViewShown() {
        return emptyView != null && emptyView.getVisibility() == View.VISIBLE;
    }

    public boolean isContentVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Back ends a drag before it closes the box.
     */
    public boolean canHandleBack() {
        // While a game is being dragged, Back ends the drag instead of closing the box.
        return gridView != null && gridView.isDragging();
    }

    public void handleBack() {
        // Call only after canHandleBack returned true; gridView is null before the view is
        // created.
        gridView.cancelDrag();
    }

    public int getGameCount() {
        return adapter == null ? 0 : adapter.getModelCount();
    }

    /**
     * The top game (type 4), else the first.
     */
    public GameModel getTopGame() {
        // Works on a copy of the adapter's games. Returns null when there are none.
        List<GameModel> games = getGames();
        for (GameModel game : games) {
            if (game.getGameType() == 4) {
                return game;
            }
        }
        return games.isEmpty() ? null : games.get(0);
    }

    public List<GameModel> getGames() {
        // Always a new list, so a caller can change it without touching the adapter. It is empty
        // before the view exists.
        return adapter == null ? new ArrayList<GameModel>() : new ArrayList<GameModel>(adapter.getModels());
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Opened after leaving a game, with games to show: the content comes back after the boost
     * result.
     */
    public int getExitGameMode() {
        // 1 only when the host is a GameBoxActivity opened after leaving a game and at least one
        // game is loaded; otherwise 0.
        return getActivity() instanceof GameBoxActivity && ((GameBoxActivity) getActivity()).isExitGame()
                && getGameCount() > 0 ? 1 : 0;
    }

    /**
     * The boost result shows first: the games stay hidden until it folds away.
     */
    public void setShowBoostResult(boolean show) {
        showBoostResult = show;
    }

    public void prepareForBoostResult() {
        if (rootView != null) {
            rootView.setVisibility(View.INVISIBLE);
        }
    }

    public void showContent() {
        // Shows the content with the same fade as playEnterAnimation.
        playEnterAnimation();
    }

    public void playEnterAnimation() {
        if (rootView == null) {
            return;
        }
        // The root is made visible first, since the fade only changes alpha.
        rootView.setVisibility(View.VISIBLE);
        // Fades from alpha 0 to 1 over 300 ms.
        enterAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 0f, 1f);
        enterAnimator.setDuration(300);
        // The waiting listeners move onto this animator and the list is emptied, so each listener
        // hears one animation only.
        for (Animator.AnimatorListener listener : animListeners) {
            enterAnimator.addListener(listener);
        }
        animListeners.clear();
        enterAnimator.start();
    }

    public void skipEnterAnimation() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
            // Sets full alpha, so the content shows at once without a fade.
            rootView.setAlpha(1f);
        }
    }

    /**
     * Hears the end of the running enter animation, or of the next one.
     */
    public void addContentAnimListener(Animator.AnimatorListener listener) {
        // A running animation takes the listener directly. Otherwise the listener waits for the
        // next playEnterAnimation, even when an earlier animation has already ended.
        if (enterAnimator != null && enterAnimator.isRunning()) {
            enterAnimator.addListener(listener);
        } else {
            animListeners.add(listener);
        }
    }
}
