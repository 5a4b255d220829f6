package com.util.quick_action;

import android.graphics.drawable.Drawable;

/**
 * One entry of a {@link QuickAction} menu: an id, a title and an icon.
 */
public class ActionItem {
    private int actionId;
    private String title;
    private Drawable icon;

    /**
     * icon may be null; QuickAction then shows the title alone.
     */
    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
