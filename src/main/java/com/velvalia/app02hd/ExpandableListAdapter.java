/*
 * Binds a list of GroupEntity objects to an ExpandableListView. Each group shows a title and an
 * arrow chosen from the entity's expandStatus, which the adapter keeps in step by registering
 * expand and collapse listeners on the list view. Each child shows an icon, a title and a
 * description. Rows whose SwButtonVisible is 0 also show a switch, tagged with the item's channel
 * and index and wired to the single checked-change listener the caller supplies. updateGroupList
 * swaps in new data and rebinds those listeners before asking the list to redraw.
 */
package com.velvalia.app02hd;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

/**
 * 为高级设置界面提供ExpandableListView的适配器，为Item设置监听器
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private ExpandableListView mExpandableListView;
    private List<GroupEntity> mGroup;
    private int[] groupStatus;
    /**
     * Shared by every switch row; the listener tells rows apart by the tag_channel and tag_item
     * tags set in getChildView.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = null;

    /**
     * 构造函数
     * @param context 上下文
     * @param expandableListView 要绑定的列表控件
     * @param group 列表分组数据
     * @param listener 开关状态改变的监听器
     */
    ExpandableListAdapter(Context context, ExpandableListView expandableListView, List<GroupEntity> group,
                          CompoundButton.OnCheckedChangeListener listener) {
        super();
        mContext = context;
        // mExpandableListView must be assigned before updateGroupList runs, because that method
        // registers listeners on it.
        mExpandableListView = expandableListView;
        mOnCheckedChangeListener = listener;
        updateGroupList(group);
    }

    /**
     * 设置高级设置列表的内容
     * @param group 列表分组数据
     */
    void updateGroupList(List<GroupEntity> group) {
        // The listeners read mGroup when an event fires, so after this assignment they update the
        // new list; registering again replaces the listeners set earlier.
        mGroup = group;
        setListEvent();
        notifyDataSetChanged();
    }

    /**
     * 设置列表的扩展事件和折叠事件
     */
    private void setListEvent() {
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Writes 1 on expand and 0 on collapse; getGroupView reads this field to pick the
                // arrow image.
                mGroup.get(groupPosition).expandStatus = 1;
            }
        });
        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                mGroup.get(groupPosition).expandStatus = 0;
            }
        });
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // Returns the child's title string, not the item object.
        return mGroup.get(groupPosition).item.get(childPosition).title;
    }

    /**
     * 设置列表的子项视图，带开关的子项注册开关监听器
     * @param groupPosition 组位置
     * @param childPosition 子项位置
     * @param isLastChild 是否为组内最后一项
     * @param convertView 可复用的视图
     * @param parent 父视图
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        // Holder pattern: the child views are looked up once per inflated row and cached in the
        // tag, so recycled rows skip findViewById for these fields.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_group_item, null);
            holder = new ChildHolder();
            holder.groupItem = (LinearLayout) convertView.findViewById(R.id.groupItem);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.listItemIvIcon);
            holder.mTitle = (TextView) convertView.findViewById(R.id.listItemTvTitle);
            holder.mDesc = (TextView) convertView.findViewById(R.id.listItemTvDesc);
            holder.mSwitch = (SwitchButton) convertView.findViewById(R.id.listItemSwitch);
            convertView.setTag(holder);

        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        GroupEntity.GroupItemEntity item = mGroup.get(groupPosition).item.get(childPosition);
        Drawable dr = item.icon;
        if (dr == null) {
            // INVISIBLE rather than GONE keeps the icon's space in the row when an item has no
            // icon.
            holder.mIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.mIcon.setImageDrawable(dr);
            holder.mIcon.setVisibility(View.VISIBLE);
        }
        holder.mTitle.setText(item.title);
        holder.mDesc.setText(item.desc);

        // SwButtonVisible == 0 means the switch is shown; the row's channel and item index are
        // stored on the switch so the shared listener can map a toggle back to its item.
        if (item.SwButtonVisible == 0) {

            holder.mSwitch.setTag(R.id.tag_channel, item.getChannel());
            holder.mSwitch.setTag(R.id.tag_item, item.itemIndex);

            // A recycled row may come from the else branch below with its switch GONE, so
            // visibility is restored here.
            if (holder.mSwitch.getVisibility() != View.VISIBLE) {
                holder.mSwitch.setVisibility(View.VISIBLE);
            }

            //更新开关的状态
            if (holder.mSwitch.isChecked() != item.SwChecked) {
                Log.d("Adapter", item.title + " Switch enabled=" + holder.mSwitch.isChecked() + " set to=" + item.SwChecked);
                holder.mSwitch.setChecked(item.SwChecked);
            }

            //注册回调接口
            holder.mSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);

            convertView.findViewById(R.id.listItemIvExpandArrow).setVisibility(View.GONE);
        } else {
            // A recycled view may still carry a switch row's listeners; clearing them stops this
            // hidden switch from reporting changes.
            holder.mSwitch.setVisibility(View.GONE);
            holder.mSwitch.setOnTouchListener(null);
            holder.mSwitch.setOnCheckedChangeListener(null);

            convertView.findViewById(R.id.listItemIvExpandArrow).setVisibility(View.VISIBLE);

        }

        return convertView;
    }

    /**
     * 子视图控件类
     */
    class ChildHolder {
        LinearLayout groupItem;
        ImageView mIcon;
        TextView mTitle;
        TextView mDesc;
        SwitchButton mSwitch;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroup.get(groupPosition).item.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroup.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroup.size();
    }

    //设置传过来的位置处的视图
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_group, null);
            groupHolder = new GroupHolder();
            groupHolder.img = (ImageView) convertView.findViewById(R.id.tag_img);
            groupHolder.title = (TextView) convertView.findViewById(R.id.group_title);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        // The first group has no top padding, and each later group gets 20 pixels above it, since
        // setPadding takes pixels.
        if (groupPosition == 0) {
            convertView.setPadding(0, 0, 0, 0);
        } else {
            convertView.setPadding(0, 20, 0, 0);
        }
        // Compares against GroupEntity.STATUS_COLLAPSE to choose between the two arrow images.
        if (mGroup.get(groupPosition).expandStatus == GroupEntity.STATUS_COLLAPSE) {
            groupHolder.img.setImageResource(R.mipmap.btn_arrow01_advance);
        } else {
            groupHolder.img.setImageResource(R.mipmap.btn_arrow02_advance);
        }
        groupHolder.title.setText(mGroup.get(groupPosition).getgTitle());
        return convertView;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are their positions, so the ids follow the list order.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 子项都可以被选中
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 控件类GroupHolder
     */
    class GroupHolder {
        TextView title;
        ImageView img;
    }
}
