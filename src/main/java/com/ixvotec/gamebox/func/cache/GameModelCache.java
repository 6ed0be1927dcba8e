/*
 * Wraps the game cache database, reached through GameBoostDataProvider's Factory, and keeps one
 * list of games with usage ratios in memory. getGames(true) fills that list on its first call and
 * returns a new ArrayList each time, so adding to or removing from the returned list leaves the
 * kept one unchanged. Every write method clears the list first, so the next read reloads it from
 * the database. The list field is only touched under this object's lock; the single-game reads
 * bypass it and go straight to the database.
 */
package com.ixvotec.gamebox.func.cache;

import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.gamedb.GameBoostDataProvider;
import com.ixvotec.gamebox.ui.game.db.GameDataCacheImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The games collected in the box, kept in the game cache database. The list shown to the user is
 * read once and kept in memory while the box is open (state 1); any change, or state 0, drops it.
 */
public class GameModelCache {
    private static GameModelCache instance;
    private final GameDataCacheImpl store = new GameDataCacheImpl(new GameBoostDataProvider.Factory());
    /**
     * Null means not loaded; the next getGames(true) reads the database.
     */
    private List<GameModel> games = null;

    public static synchronized GameModelCache getInstance() {
        if (instance == null) {
            instance = new GameModelCache();
        }
        return instance;
    }

    /**
     * A copy of the games shown in the box, each with its usage ratio.
     */
    public List<GameModel> getGames() {
        return getGames(true);
    }

    public synchronized List<GameModel> getGames(boolean withUsageRatio) {
        if (!withUsageRatio) {
            // Without ratios the database is read on every call, and the kept list is neither used
            // nor filled.
            return store.getAllGamesList(false);
        }
        if (games == null) {
            games = store.getAllGamesList();
        }
        return new ArrayList<GameModel>(games);
    }

    public int getGameCount() {
        return store.getShowGameCount();
    }

    public GameModel getGame(String pkg) {
        return store.getGameModel(pkg);
    }

    public boolean isGame(String pkg) {
        return store.isGameExist(pkg);
    }

    /**
     * Adds the game, or updates it when its package is already there.
     */
    public synchronized boolean add(GameModel game) {
        // Cleared before the write, even when the write then fails, so a later getGames reloads
        // whatever the database holds.
        games = null;
        return store.insertSingleGameCache(game);
    }

    public synchronized boolean remove(String pkg) {
        games = null;
        return store.deleteSignalGame(pkg);
    }

    /**
     * Writes the games; result holds per game 1 when it was written, 2 when it failed.
     */
    public synchronized boolean updateGames(List<GameModel> list, int[] result) {
        games = null;
        return store.insertGamesCache(list, result);
    }

    public synchronized boolean updateLaunchInfo(String pkg, int count, long time) {
        games = null;
        return store.updateUsedTimeAndCount(pkg, count, time);
    }

    /**
     * Type 4 marks the top game, 0 a plain one.
     */
    public synchronized boolean setGameType(String pkg, int type) {
        games = null;
        return store.updateBoostGameType(pkg, type);
    }

    public synchronized void setState(byte state) {
        // Only 0 clears the list; any other value leaves it as it is.
        if (state == 0) {
            games = null;
        }
    }
}
