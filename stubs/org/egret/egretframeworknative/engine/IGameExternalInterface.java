/*
 * Stand-in for the Egret runtime's game/Java message channel (the engine is not rebuilt; no
 * registry serves it). Only what the SDK calls.
 */
package org.egret.egretframeworknative.engine;

public interface IGameExternalInterface {

    interface IGameExternalInterfaceCallBack {
        void callBack(String message);
    }

    void run();

    void addCallBack(String functionName, IGameExternalInterfaceCallBack callBack);

    void call(String functionName, String message);
}
