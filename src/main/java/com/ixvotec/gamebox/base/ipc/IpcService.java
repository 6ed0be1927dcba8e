package com.ixvotec.gamebox.base.ipc;

import android.os.RemoteException;

/**
 * What the box's screens ask of the service process.
 */
public interface IpcService {
    /**
     * The box is about to start the game.
     */
    void notifyGameLaunched(String pkg) throws RemoteException;

    /**
     * A positive priority makes the game the box's top game.
     */
    void setGamePriority(String pkg, int priority) throws RemoteException;
}
