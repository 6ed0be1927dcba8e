/*
 * Holds at most one ServiceCallback in a lazily created shared instance; each notify method passes
 * its arguments straight to it and does nothing while none is set.
 */
package com.ixvotec.gamebox.service;

import com.ixvotec.gamebox.gsdk_cmd.command.GsdkCommand;

/**
 *  服务状态事件分发类，将服务的启动、停止、前后台切换和命令转发给回调
 */
public class ServiceEventDispatcher {
    private static ServiceEventDispatcher instance = null;
    private ServiceCallback callback = null;

    public static synchronized ServiceEventDispatcher getInstance(){
        if(instance == null){
            instance = new ServiceEventDispatcher();
        }

        return instance;
    }

    /**
     * Replaces any earlier callback rather than adding one; passing null detaches it, so every
     * later notify call becomes a no-op.
     */
    public void setCallback(ServiceCallback callback){
        this.callback = callback;
    }

    public interface ServiceCallback{
        void onStart();
        void onForeground(String pkg);
        void onCommand(String appPkg, GsdkCommand command);
        void onStop();
        void onBackground(String pkg);
    }

    public void notifyStart(){
        if(callback != null)
            callback.onStart();
    }

    public void notifyStop(){
        if(callback != null)
            callback.onStop();
    }

    public void notifyCommand(String appPkg, GsdkCommand command){
        if(callback != null)
            callback.onCommand(appPkg, command);
    }

    public void notifyForeground(String pkg){
        if(callback != null)
            callback.onForeground(pkg);
    }

    public void notifyBackground(String pkg){
        if(callback != null)
            callback.onBackground(pkg);
    }
}
