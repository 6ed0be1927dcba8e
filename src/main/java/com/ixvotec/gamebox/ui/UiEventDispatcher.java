/*
 * Keeps a list of UI listeners in a lazily created shared instance and calls each non-null one
 * with the event type and package, in the order they were added. Adding an equal listener twice
 * keeps one copy, and removing an absent one does nothing.
 */
package com.ixvotec.gamebox.ui;

import java.util.ArrayList;
import java.util.List;

public class UiEventDispatcher {
    private List<UiEventListener> listeners = new ArrayList<>();
    private static UiEventDispatcher instance = null;

    public static synchronized UiEventDispatcher getInstance() {
        if (instance == null) {
            instance = new UiEventDispatcher();
        }

        return instance;
    }

    public UiEventDispatcher() {

    }

    public void addListener(UiEventListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(UiEventListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    /**
     * Iterates the live list, so a listener that adds or removes listeners inside onEvent makes
     * the ArrayList iterator throw ConcurrentModificationException.
     */
    public void dispatchEvent(int type, String pkg) {
        for (UiEventListener l : listeners) {
            if (l != null) {
                l.onEvent(type, pkg);
            }
        }
    }

    public interface UiEventListener {
        void onEvent(int type, String pkg);
    }
}
