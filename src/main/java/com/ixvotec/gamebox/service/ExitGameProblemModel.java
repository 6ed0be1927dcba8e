/*
 * Carries the facts about leaving a game from the service process to the problem dialog, inside an
 * Intent. These are the package, two sizes, whether the game was started from the launcher, how
 * long it was played, and the memory percent and free memory on entry and on exit. The sender
 * fills an empty model through the setters. Android then writes the model with writeToParcel and
 * rebuilds it on the other side through CREATOR and the Parcel constructor. Those two methods must
 * keep the same field order.
 */
package com.ixvotec.gamebox.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What was seen when a game was left: its memory use and the device's free memory on entry and
 * exit. It travels to the problem dialog in an Intent.
 */
public class ExitGameProblemModel implements Parcelable {
    private String packageName;
    private long size;
    private long optimizeSize;
    private boolean fromLauncher;
    private long playDuration;
    private int enterMemPercent;
    private long enterFreeMemory;
    private int exitMemPercent;
    private long exitFreeMemory;
    /**
     * Unlike the free-memory fields, the total memory is an int.
     */
    private int totalMemoryKb;
    private int memLowStage;

    /**
     * An empty model; the sender fills it with the setters before putting it in an Intent.
     */
    public ExitGameProblemModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If a field is added or
     * moved in only one of the two methods, every later value is read from the wrong bytes.
     */
    protected ExitGameProblemModel(Parcel in) {
        packageName = in.readString();
        size = in.readLong();
        optimizeSize = in.readLong();
        // The boolean travels as an int: 1 for true, 0 for false. Any nonzero value reads back as
        // true.
        fromLauncher = in.readInt() != 0;
        playDuration = in.readLong();
        enterMemPercent = in.readInt();
        enterFreeMemory = in.readLong();
        exitMemPercent = in.readInt();
        exitFreeMemory = in.readLong();
        totalMemoryKb = in.readInt();
        memLowStage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field, and so must the types
        // (long with long, int with int).
        dest.writeString(packageName);
        dest.writeLong(size);
        dest.writeLong(optimizeSize);
        dest.writeInt(fromLauncher ? 1 : 0);
        dest.writeLong(playDuration);
        dest.writeInt(enterMemPercent);
        dest.writeLong(enterFreeMemory);
        dest.writeInt(exitMemPercent);
        dest.writeLong(exitFreeMemory);
        dest.writeInt(totalMemoryKb);
        dest.writeInt(memLowStage);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild the model from a parcel. Renaming
     * it or making it non-static breaks unparcelling.
     */
    public static final Creator<ExitGameProblemModel> CREATOR = new Creator<ExitGameProblemModel>() {
        @Override
        public ExitGameProblemModel createFromParcel(Parcel in) {
            return new ExitGameProblemModel(in);
        }

        @Override
        public ExitGameProblemModel[] newArray(int size) {
            return new ExitGameProblemModel[size];
        }
    };

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getOptimizeSize() {
        return optimizeSize;
    }

    public void setOptimizeSize(long optimizeSize) {
        this.optimizeSize = optimizeSize;
    }

    public boolean isFromLauncher() {
        return fromLauncher;
    }

    public void setFromLauncher(boolean fromLauncher) {
        this.fromLauncher = fromLauncher;
    }

    public long getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
    }

    public int getEnterMemPercent() {
        return enterMemPercent;
    }

    public void setEnterMemPercent(int enterMemPercent) {
        this.enterMemPercent = enterMemPercent;
    }

    public long getEnterFreeMemory() {
        return enterFreeMemory;
    }

    public void setEnterFreeMemory(long enterFreeMemory) {
        this.enterFreeMemory = enterFreeMemory;
    }

    public int getExitMemPercent() {
        return exitMemPercent;
    }

    public void setExitMemPercent(int exitMemPercent) {
        this.exitMemPercent = exitMemPercent;
    }

    public long getExitFreeMemory() {
        return exitFreeMemory;
    }

    public void setExitFreeMemory(long exitFreeMemory) {
        this.exitFreeMemory = exitFreeMemory;
    }

    public int getTotalMemoryKb() {
        return totalMemoryKb;
    }

    public void setTotalMemoryKb(int totalMemoryKb) {
        this.totalMemoryKb = totalMemoryKb;
    }

    public int getMemLowStage() {
        return memLowStage;
    }

    public void setMemLowStage(int memLowStage) {
        this.memLowStage = memLowStage;
    }
}
