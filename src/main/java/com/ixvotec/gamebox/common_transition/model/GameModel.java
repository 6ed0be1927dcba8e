/*
 * Mutable data holder for one game entry, with plain getters and setters and Parcelable support.
 * writeToParcel writes every field in one fixed order, including the two public flags, and the
 * Parcel constructor reads them back in the same order. That order is the only link between the
 * two methods. Adding, removing or reordering a field must therefore be done in both at once, or
 * every later field is read wrong. Booleans travel as ints, with 1 meaning true.
 */
package com.ixvotec.gamebox.common_transition.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One game of the box: an installed app or an H5 (Egret) game, gameType 5. It travels between
 * screens and processes in Intents.
 */
public class GameModel implements Parcelable {
    private String packageName;
    private String title;
    private String egretGameUrl;
    private String egretGameIcon;
    private int gameType;
    private int appSize;
    private long installDate;
    private long lastUsedTime;
    private int totalUsedCounts;
    private boolean boosted;
    private int boostPercent;
    private int priority;
    private boolean added;
    private boolean newUser;
    private long memUsage;
    private int status;
    private long lastUpdateTime;
    private boolean notFirst;
    private boolean shortcut;
    private boolean special;
    private boolean game;
    /**
     * Public, and parceled like the private fields, so this flag and checked below survive being
     * sent in an Intent.
     */
    public boolean isSystemApp;
    /**
     * Whether the memory stats had a sample when the game was scanned.
     */
    public boolean checked;

    /**
     * Needed alongside the Parcel constructor; every field starts at its Java default of null, 0
     * or false.
     */
    public GameModel() {
    }

    /**
     * Protected so that only CREATOR and subclasses build from a parcel; a subclass that adds
     * fields must read them after these, because this constructor consumes the fields first.
     */
    protected GameModel(Parcel in) {
        packageName = in.readString();
        title = in.readString();
        egretGameUrl = in.readString();
        egretGameIcon = in.readString();
        gameType = in.readInt();
        appSize = in.readInt();
        installDate = in.readLong();
        lastUsedTime = in.readLong();
        totalUsedCounts = in.readInt();
        // Any non-zero int reads as true, which matches the 1 or 0 that writeToParcel writes.
        boosted = in.readInt() != 0;
        boostPercent = in.readInt();
        priority = in.readInt();
        added = in.readInt() != 0;
        newUser = in.readInt() != 0;
        memUsage = in.readLong();
        status = in.readInt();
        lastUpdateTime = in.readLong();
        notFirst = in.readInt() != 0;
        shortcut = in.readInt() != 0;
        special = in.readInt() != 0;
        game = in.readInt() != 0;
        isSystemApp = in.readInt() != 0;
        checked = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeString(egretGameUrl);
        dest.writeString(egretGameIcon);
        dest.writeInt(gameType);
        dest.writeInt(appSize);
        dest.writeLong(installDate);
        dest.writeLong(lastUsedTime);
        dest.writeInt(totalUsedCounts);
        dest.writeInt(boosted ? 1 : 0);
        dest.writeInt(boostPercent);
        dest.writeInt(priority);
        dest.writeInt(added ? 1 : 0);
        dest.writeInt(newUser ? 1 : 0);
        // memUsage and lastUpdateTime are longs and must stay paired with readLong, since a size
        // mismatch shifts every field read after them.
        dest.writeLong(memUsage);
        dest.writeInt(status);
        dest.writeLong(lastUpdateTime);
        dest.writeInt(notFirst ? 1 : 0);
        dest.writeInt(shortcut ? 1 : 0);
        dest.writeInt(special ? 1 : 0);
        dest.writeInt(game ? 1 : 0);
        dest.writeInt(isSystemApp ? 1 : 0);
        dest.writeInt(checked ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * The Parcelable contract requires this public static CREATOR; Intents use it to rebuild the
     * object on the receiving side.
     */
    public static final Creator<GameModel> CREATOR = new Creator<GameModel>() {
        @Override
        public GameModel createFromParcel(Parcel in) {
            return new GameModel(in);
        }

        @Override
        public GameModel[] newArray(int size) {
            // The slots start as null; Parcel fills them when it reads an array of games.
            return new GameModel[size];
        }
    };

    public String getPackageName() {
        return packageName;
    }

    /**
     * Setters store values as given with no checks, so null strings and negative numbers are kept
     * and parceled.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEgretGameUrl() {
        return egretGameUrl;
    }

    public void setEgretGameUrl(String egretGameUrl) {
        this.egretGameUrl = egretGameUrl;
    }

    public String getEgretGameIcon() {
        return egretGameIcon;
    }

    public void setEgretGameIcon(String egretGameIcon) {
        this.egretGameIcon = egretGameIcon;
    }

    public int getGameType() {
        return gameType;
    }

    /**
     * Stored as a plain int; nothing here checks it against any list of game types.
     */
    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public int getAppSize() {
        return appSize;
    }

    /**
     * An int, so a size above Integer.MAX_VALUE cannot be stored.
     */
    public void setAppSize(int appSize) {
        this.appSize = appSize;
    }

    public long getInstallDate() {
        return installDate;
    }

    public void setInstallDate(long installDate) {
        this.installDate = installDate;
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }

    public int getTotalUsedCounts() {
        return totalUsedCounts;
    }

    public void setTotalUsedCounts(int totalUsedCounts) {
        this.totalUsedCounts = totalUsedCounts;
    }

    public boolean isBoosted() {
        return boosted;
    }

    public void setBoosted(boolean boosted) {
        this.boosted = boosted;
    }

    public void setBoostPercent(int boostPercent) {
        this.boostPercent = boostPercent;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    /**
     * This field and the ones set below have setters only, yet their values are still written into
     * the parcel and restored from it.
     */
    public void setMemUsage(long memUsage) {
        this.memUsage = memUsage;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setNotFirst(boolean notFirst) {
        this.notFirst = notFirst;
    }

    public void setShortcut(boolean shortcut) {
        this.shortcut = shortcut;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public boolean isGame() {
        return game;
    }

    public void setGame(boolean game) {
        this.game = game;
    }
}
