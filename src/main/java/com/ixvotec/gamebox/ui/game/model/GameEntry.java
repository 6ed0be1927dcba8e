/*
 * Holds the icon bitmap and the title of one shortcut; both are null until set.
 */
package com.ixvotec.gamebox.ui.game.model;

import android.graphics.Bitmap;

/**
 * A shortcut shown in the guide dialog: its icon and title.
 */
public class GameEntry {
    private Bitmap icon;
    private String title;

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
