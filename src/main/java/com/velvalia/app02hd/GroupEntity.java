/*
 * Holds one titled, expandable group of list rows together with the rows it owns, built from
 * string and drawable resource ids. Each non-private createItem or createSwitchItem overload
 * passes through the resource-id overloads that add the new row to item. Only the two private
 * Drawable-based factories leave the list unchanged. A resource id of 0 or less yields an empty
 * string or a null icon. Switch variants make the row's switch visible, and the value argument
 * sets whether it is checked.
 */
package com.velvalia.app02hd;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GroupEntity {
    public static int STATUS_COLLAPSE = 0;
    public static int STATUS_EXPAND = 1;

    /**
     * Starts as STATUS_COLLAPSE in both constructors.
     */
    public int expandStatus;
    private String gTitle;
    /**
     * Rows appear in the order their create calls were made.
     */
    public List<GroupItemEntity> item;
    private Context context;

    GroupEntity(Context context, int resTitleId)
    {
        expandStatus = STATUS_COLLAPSE;
        String title = context.getString(resTitleId);
        initGroupEntity(context, title);
    }

    GroupEntity(Context context, String title)
    {
        expandStatus = STATUS_COLLAPSE;
        initGroupEntity(context, title);
    }

    private void initGroupEntity(Context context, String title)
    {
        this.context = context;
        item = new ArrayList<GroupEntity.GroupItemEntity>();
        gTitle = title;
    }

    String getgTitle()
    {
        return gTitle;
    }

    GroupItemEntity createItem(int channel, int resIcon, int resTitle)
    {
        return createItem(channel, resIcon, resTitle, 0, false);
    }

    GroupItemEntity createSwitchItem(int channel, int resIcon, int resTitle) {
        return createItem(channel, resIcon, resTitle, 0, true);
    }

    GroupItemEntity createSwitchItem(int channel, int resIcon, int resTitle, boolean value) {
        return createItem(channel, resIcon, resTitle, 0, true, value);
    }

    GroupItemEntity createItem(int channel, int resIcon, int resTitle, int resDesc)
    {
        return createItem(channel, resIcon, resTitle, resDesc, false);
    }

    GroupItemEntity createItem(int channel, int resIcon, int resTitle, int resDesc, boolean defaultSwValue)
    {
        return createItem(channel, resIcon, resTitle, getString(resDesc), defaultSwValue);
    }

    GroupItemEntity createItem(int channel, int resIcon, int resTitle, int resDesc, boolean defaultSwValue, boolean value) {
        return createItem(channel, resIcon, resTitle, getString(resDesc), defaultSwValue, value);
    }

    GroupItemEntity createItem(int channel, int resIcon, int resTitle, String mDesc)
    {
        return createItem(channel, resIcon, resTitle, mDesc, false);
    }

    GroupItemEntity createItem(int channel, int resIcon, int resTitle, String mDesc, boolean defaultSwValue)
    {
        String mTitle = getString(resTitle);
        Drawable drawable = getDrawable(resIcon);
        GroupItemEntity mItem = createItem(channel, drawable, mTitle, mDesc, defaultSwValue);
        item.add(mItem);
        return mItem;
    }

    GroupItemEntity createItem(int channel, int resIcon, int resTitle, String mDesc, boolean defaultSwValue, boolean value) {
        String mTitle = getString(resTitle);
        Drawable drawable = getDrawable(resIcon);
        GroupItemEntity mItem = createItem(channel, drawable, mTitle, mDesc, defaultSwValue, value);
        item.add(mItem);
        return mItem;
    }

    private String getString(int resId)
    {
        return resId > 0 ? context.getString(resId) : "";
    }

    private Drawable getDrawable(int resId)
    {
        return resId > 0 ? ContextCompat.getDrawable(context, resId) : null;
    }

    private GroupItemEntity createItem(int channel, Drawable icon, String title, String desc, boolean defaultSwValue)
    {
        GroupItemEntity mItem = new GroupItemEntity();
        mItem.itemIndex = channel;
        mItem.icon = icon;
        mItem.title = title;
        mItem.desc = desc;
        // Despite its name, this flag controls whether the switch is shown, not whether it is on;
        // SwChecked stays false unless the six-argument factory sets it.
        mItem.SwButtonVisible = defaultSwValue ? View.VISIBLE : View.GONE;
        return mItem;
    }

    private GroupItemEntity createItem(int channel, Drawable icon, String title, String desc, boolean defaultSwValue, boolean value) {
        GroupItemEntity mItem = new GroupItemEntity();
        mItem.itemIndex = channel;
        mItem.icon = icon;
        mItem.title = title;
        mItem.desc = desc;
        mItem.SwButtonVisible = defaultSwValue ? View.VISIBLE : View.GONE;
        mItem.SwChecked = value;
        return mItem;
    }

    /**
     * An inner class, so every row keeps a reference to the group that created it.
     */
    public class GroupItemEntity {
        public Drawable icon;
        public String title;
        public String desc;
        int itemIndex;
        int SwButtonVisible;
        boolean SwChecked;
        /**
         * Set only through setTag and independent of itemIndex, so the channel passed to
         * createItem does not affect getChannel.
         */
        Object tag;

        public GroupItemEntity()
        {
            title = "";
            desc = "";
            itemIndex = 0;
            SwButtonVisible = View.GONE;
            SwChecked = false;
            tag = null;
        }

        public GroupItemEntity setTag(int channel)
        {
            tag = channel;
            return this;
        }

        public int getChannel()
        {
            // Returns -1 until setTag has been called.
            return tag == null ? -1 : (int) tag;
        }
    }
}
