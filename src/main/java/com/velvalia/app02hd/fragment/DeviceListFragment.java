/*
 * Shows the devices in the shared ActivityMain.ms_devs list as rows of a drag-to-reorder
 * RecyclerView, and keeps the user's row order across launches. The order lives in listorder,
 * which maps a row position to a device ID. It is written to SPUtils under "devlist" as a JSON
 * array and read back when the view is built, and the shared list is re-sorted to match before the
 * adapter gets it. Drag events, pull-to-refresh and row icon taps go through listeners that pause
 * and resume ActivityMain's reconnect loop, open other activities or start live view. doMessage
 * lets outside code push a connection status into the visible row of one device. onViewCreated
 * must call initView before initParams and initEvents, because only initView creates m_adapter.
 */
package com.velvalia.app02hd.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.lorsatec.view.BaseCenterDialog;
import com.velvalia.P2PDev;
import com.velvalia.P2PDevSDK;
import com.velvalia.app02hd.ActivityEditCamera;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.app02hd.ActivityPasswordDialog;
import com.velvalia.app02hd.Alert;
import com.velvalia.app02hd.CommonUtilities;
import com.velvalia.app02hd.DebugLog;
import com.velvalia.liveview.TouchedTextureView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;
import com.util.MyLog;
import com.util.SPUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A fragment meant to be reached through getInstance, so one instance at a time is shared by
 * callers until initFragment drops it.
 */
public class DeviceListFragment extends Fragment {
    /**
     * Set lazily by getInstance and cleared by initFragment. It is a plain static field with no
     * locking.
     */
    private static DeviceListFragment instance ;
    private RecyclerView m_listView;
    private DeviceListAdapter m_adapter;
    private View view;
    private static final String TAG = "DeviceListFragment";
    /**
     * Maps a display position to a device ID. Being a TreeMap, its entrySet walks keys in
     * ascending order, and that ascending walk is the order both savePosition writes and initView
     * re-sorts by.
     */
    private TreeMap<Integer, String> listorder = new TreeMap<Integer, String>();

    //QMUI
    private QMUIPullRefreshLayout mPullRefreshLayout;
    /**
     * Theme passed to QMUIDialog's create() in showForceChangePasswordDialog.
     */
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    /**
     * Returns the same fragment on every call until initFragment sets the static back to null; the
     * call after that builds a new one.
     */
    public static DeviceListFragment getInstance(){
        if(instance == null){
            instance = new DeviceListFragment();
        }
        return instance ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in the field so initView can find child views. attachToRoot is false
        // because the fragment manager adds the returned view to the container itself.
        view = inflater.inflate(R.layout.fragment_device_list, container, false);
        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first: it builds m_adapter, and both initParams and initEvents
        // dereference it at once.
        initView();
        initParams();
        initEvents();
    }
    /**
     * Drops only the static reference, so the next getInstance creates a new fragment; this object
     * and its views keep working for whoever still holds them.
     */
    public void initFragment(){
        if(instance != null){
            instance = null;
        }
    }
    private void initView(){
        // The pull layout's spinner is not reachable through a public getter here, so its private
        // mRefreshView field is read by reflection to recolor it.
        mPullRefreshLayout = view.findViewById(R.id.pull_to_refresh);
        // Any failure (field missing, access refused, cast not matching) lands in the catch, and
        // the spinner keeps its default colors.
        try {
            Class<?> aClass = Class.forName("com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout");
            Field mRefreshView = aClass.getDeclaredField("mRefreshView");
            mRefreshView.setAccessible(true);
            QMUIPullRefreshLayout.RefreshView o = (QMUIPullRefreshLayout.RefreshView) mRefreshView.get(mPullRefreshLayout);
            // getResources() throws IllegalStateException when the fragment is not attached to an
            // activity, hence the guard.
            if (this.isAdded()) {
                o.setColorSchemeColors(getResources().getColor(R.color.color_main_status_bar));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        m_listView = view.findViewById(R.id.lst_cams);

        // requireContext() throws if the fragment is detached; here it is only reached from
        // onViewCreated, when a context exists.
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        m_listView.setLayoutManager(layoutManager);
        // The default value is the literal string "null", so a missing key and a stored "null" are
        // treated the same in the check below.
        String savedPosition = (String) SPUtils.getInstance().get("devlist", "null");

        // With nothing stored, the current order of ms_devs is recorded as-is and saved. For
        // example, devices with IDs a, b, c give {0:a, 1:b, 2:c}, which savePosition writes as
        // ["a","b","c"].
        if (savedPosition == null || savedPosition.equals("null")) { //存储中没有数据
            listorder.clear();
            for (int index = 0; index < ActivityMain.ms_devs.size(); index++) {
                listorder.put(index, ActivityMain.ms_devs.get(index).getDev_id1());
            }
            savePosition();
        } else {//存储中有数据，按保存的顺序重排
            // readPosition fills listorder from the stored JSON; if the text cannot be parsed,
            // listorder is left empty and the re-sort below is skipped.
            readPosition(savedPosition);
            MyLog.e("", "排序前适配器的size=====" + ActivityMain.ms_devs.size());
            // Re-sorting is skipped when no saved ID survived parsing or when there are fewer than
            // two devices. Otherwise the shared list is copied, cleared and refilled by walking
            // listorder in key order and adding the first device whose m_devID equals each saved
            // ID.
            if (listorder.size() != 0 && ActivityMain.ms_devs.size() > 1) {
                // The copy is needed because ms_devs is cleared before the matching loop reads
                // from it.
                List<P2PDev> tem = new ArrayList<>(ActivityMain.ms_devs);
                ActivityMain.ms_devs.clear();
                // Trace: saved ["b","a"] with devices [a, b, c] adds b, then a, giving [b, a]. A
                // saved ID with no matching device adds nothing, and a device whose ID is not in
                // the saved list is not added back.
                for (Map.Entry<Integer, String> entry : listorder.entrySet()) {
                    for (P2PDev matchDev : tem) {
                        Log.i(TAG, "initView: "+matchDev.getDev_id1()+",did:"+matchDev.m_devID);
                        if (matchDev.m_devID.equals(entry.getValue())) {
                            ActivityMain.ms_devs.add(matchDev);
                            // break stops at the first match, so two devices sharing an ID cannot
                            // both be placed under one saved entry.
                            break;
                        }
                    }
                    Log.i(TAG, entry.getKey() + " : " + entry.getValue());
                }
            }
        }
        MyLog.e("", "排序后适配器的size=====" + ActivityMain.ms_devs.size());
        // The adapter is handed ActivityMain.ms_devs after the re-sort, so its rows start in the
        // saved order.
        m_adapter = new DeviceListAdapter(ActivityMain.ms_devs);
        m_listView.setAdapter(m_adapter);
    }

    /**
     * Parses the stored JSON array into listorder, keeping the array index as the key. Only
     * entries that split on "-" into exactly three parts are kept, so keys can have gaps:
     * ["A-B-C","x","D-E-F"] gives {0:A-B-C, 2:D-E-F}.
     */
    private void readPosition(String savedPosition) {
        Log.i(TAG, "readPosition: " + savedPosition);
        try {
            // Cleared before parsing, so a JSONException leaves listorder with whatever entries
            // were parsed before the failure, or empty if the text was not an array.
            listorder.clear();
            JSONArray jsonArray = new JSONArray(savedPosition);
            for (int index = 0; index < jsonArray.length(); index++) {
                String savedDID = jsonArray.getString(index);
                try {
                    // String.split drops trailing empty strings, so "A-B-" has two parts and is
                    // skipped, while "A--C" has three and is kept.
                    if (savedDID.split("-").length == 3)
                        listorder.put(index, savedDID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes listorder as a JSON array and stores its text under "devlist", the key initView
     * reads.
     */
    private void savePosition() {
        JSONArray array = new JSONArray();
        for (Map.Entry<Integer, String> entry : listorder.entrySet()) {
            try {
                // JSONArray.put(index, value) places the value at that index and pads any gap with
                // JSON nulls. With {0:a, 2:c}, the text becomes ["a",null,"c"], which keeps
                // positions stable on the next read.
                array.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println(entry.getKey() + " : " + entry.getValue());
        }
        SPUtils.getInstance().put("devlist", array.toString());
    }

    /**
     * Returns List.remove(Object), which is true only if an element equal to dev was found and
     * removed; the drop handler uses that to decide whether to insert the device again.
     */
    private boolean removeItemToList(List<P2PDev> list, P2PDev dev) {
        return list.remove(dev);
    }

    /**
     * Opens the refresh header on first entry, then wires drag support into the list. Reached from
     * onViewCreated after initView, since m_adapter must exist.
     */
    public void initParams(){
        mPullRefreshLayout.setToRefreshDirectly();//第一次进展开
        mPullRefreshLayout.getTargetView();
        // The callback drives moves through the adapter, and the ItemTouchHelper feeds touch
        // events from m_listView into it.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(m_adapter);
        ItemTouchHelper helper = new ItemTouchHelper(itemDragAndSwipeCallback);
        helper.attachToRecyclerView(m_listView);
        // The screenshot view is the drag handle; the true flag makes a long press on it start the
        // drag.
        m_adapter.enableDragItem(helper,R.id.ivScreenShot, true);
    }
    private void initEvents(){
        // Drag start and end bracket the reorder. While dragging, automatic reconnection is paused
        // and pull-to-refresh is off so the vertical drag is not taken as a pull.
        m_adapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                ActivityMain.getInstance().setReconnectAllDrivers(false);
                mPullRefreshLayout.setEnabled(false);
                Toast.makeText(requireContext(),getString(R.string.info_drag_prompt),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                // Reconnection and pulling are turned back on before the new order is saved.
                ActivityMain.getInstance().setReconnectAllDrivers(true);
                mPullRefreshLayout.setEnabled(true);
                m_adapter.notifyDataSetChanged();
                // The adapter's data now holds the dragged order. listorder is rebuilt as position
                // to m_devID and persisted, so the next initView restores this order.
                List<P2PDev> data = m_adapter.getData();
                listorder.clear();
                for (int index = 0; index < data.size(); index++) {
                    listorder.put(index,data.get(index).m_devID);
                }
                savePosition();
                // Reconnects run after the new order is saved.
                ActivityMain.getInstance().reconnectAllDrivers();
            }
        });
        mPullRefreshLayout.setOnPullListener(new QMUIPullRefreshLayout.OnPullListener() {
            @Override
            public void onMoveTarget(int offset) {
            }

            @Override
            public void onMoveRefreshView(int offset) {

            }

            @Override
            public void onRefresh() {
                // Auto-reconnect stays off for the whole 2000 ms wait and is turned back on only
                // after the status check has been started and the header closed.
                ActivityMain.getInstance().setReconnectAllDrivers(false);
                // The Runnable does nothing once the fragment has been detached (the main screen
                // closed) by the time the 2 s delay ends.
                mPullRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        // checkAllDevicsStatus is given false and true; only the call itself is
                        // shown, so see ActivityMain for what those flags select.
                        ActivityMain.getInstance().checkAllDevicsStatus(false, true);
                        Toast.makeText(requireContext(),getString(R.string.info_refresh_success), Toast.LENGTH_SHORT).show();
                        mPullRefreshLayout.finishRefresh();
                        ActivityMain.getInstance().setReconnectAllDrivers(true);
                    }
                }, 2000);
            }
        });
        // Receives clicks on row children that convert registered with addOnClickListener. Each
        // child's tag holds the row's layout position, which indexes ActivityMain.ms_devs
        // directly, so the adapter data and ms_devs must share one order.
        m_adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
                switch (view.getId()){
                    case R.id.ivScreenShot:
                    {
                        Integer position = (Integer) view.getTag();
                        // getLayoutPosition yields a negative value (RecyclerView.NO_POSITION)
                        // when the row is not laid out; such clicks show the offline toast and
                        // stop.
                        if (position < 0) {
                            Alert.showToast(requireContext(), getText(R.string.toast_sys_offline).toString());
                            return;
                        }
                        P2PDev p2PDev = ActivityMain.ms_devs.get(position);
                        // Live view starts only for a connected device; unconnected devices get
                        // the connect-failure toast.
                        if (p2PDev != null && p2PDev.isConnected()) {
                            // A device still on CommonUtilities.DEFAULT_PASSWORD whose parameters
                            // report live-view password support is sent to the change-password
                            // dialog instead of live view.
                            if(p2PDev.getView_pwd().equals(CommonUtilities.DEFAULT_PASSWORD)&&p2PDev.mParam.isSupportLiveViewPassword()){
                                // 如果是默认密码而且需要强制修改密码的设备，则强制要求立即改密码
                                showForceChangePasswordDialog(p2PDev);
                            }else{
                                ActivityMain.getInstance().startSelectedLiveView(position,true);
                            }
                        } else {
                            Alert.showToast(requireContext(), getText(R.string.info_connect_fail).toString());
                        }
                    }
                    break;
                    // Toggles the device's quad-view slot, then redraws and re-saves the order
                    // through updateAdapter.
                    case R.id.img_segment:{
                        Integer position = (Integer) view.getTag();
                        if (position < 0) {
                            return;
                        }
                        checkQuadViewStatus(position);
                        updateAdapter();
                    }
                    break;
                    // Starts the edit screen with the device index as "P2PDev_index". The request
                    // goes through the activity, so result code 1 arrives in the activity's
                    // onActivityResult, not in this fragment.
                    case R.id.img_edit:{
                        int position = (Integer) view.getTag();
                        if (position < 0) {
                            return;
                        }
                        Intent intent = new Intent(requireContext(), ActivityEditCamera.class);
                        // FLAG_ACTIVITY_CLEAR_TOP makes an existing instance of that activity in
                        // the task come to the top, with the ones above it finished, instead of a
                        // second copy being stacked.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("P2PDev_index",position);
                        requireActivity().startActivityForResult(intent, 1);
                    }
                    break;
                    // Same flow as the edit case, but it opens ActivityPasswordDialog for the
                    // tapped device.
                    case R.id.img_mian_setting:{
                        int position = (Integer) view.getTag();
                        if (position < 0) {
                            return;
                        }
                        Intent intent = new Intent(requireContext(), ActivityPasswordDialog.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("P2PDev_index",position);
                        requireActivity().startActivityForResult(intent, 1);
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Redraws every row, then snapshots the adapter's current order into listorder and saves it.
     * Before initView has built the adapter it does nothing; any exception is printed and skipped.
     */
    public void updateAdapter() {
        if (m_adapter != null) {
            try {
                m_adapter.notifyDataSetChanged();
                List<P2PDev> data = m_adapter.getData();
                listorder.clear();
                for (int index=0;index < data.size(); index++) {
                    listorder.put(index,data.get(index).m_devID);
                }
                savePosition();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Updates the status line of one device's row, if that row is on screen. Only attached
     * children are walked; each row's layout_cam1 tag holds its position, and the row is matched
     * by object identity against ms_devs at that position.
     */
    public void doMessage(P2PDev curDev, int codeInfo, int second) {
        // Calls made before initView has found the list return here without effect.
        if (m_listView == null) {
            MyLog.e("", "doMessagem_listView==========" + m_listView);
            return;
        }
        for (int i=0; i< m_listView.getChildCount(); i++) {
            MyLog.i("", "doMessagei==========" + i);
            View itemView = (View) m_listView.getChildAt(i);
            Integer tag = (Integer) ((LinearLayout) itemView.findViewById(R.id.layout_cam1)).getTag();
            // A row without a tag ends the whole scan, not just this row, so no later row is
            // checked.
            if (tag == null) {
                Log.e(TAG, "doMessage, camera layout not found.");
                return;
            }
            int index = tag;
            // The bounds check covers positions left over from a list that has since shrunk, and
            // == matches the exact device object, not an equal one.
            if (index >= 0 && index < ActivityMain.ms_devs.size() && ActivityMain.ms_devs.get(index) == curDev) {
                MyLog.e("", "doMessagems_devs==========" + index);
                DebugLog.v(TAG, "doMessage, " + curDev.getTAG() + " codeInfo=" + codeInfo + ", curDev connInfo=" + curDev.m_nConnInfo);
                TextView status = itemView.findViewById(R.id.cam_status1);
                // For 5008 the status shows the countdown text with the second count, in black;
                // the color is set only while attached, since getResources() would throw
                // otherwise.
                if (codeInfo == 5008) { //倒计时
                    MyLog.e("", "进入了倒计时doMessage==========" + second);
                    if (this.isAdded()) {
                        status.setTextColor(getResources().getColor(R.color.black));
                    }
                    status.setText(getText(R.string.info_connect_countdown).toString() + " " + second + " " + getText(R.string.info_second).toString());
                } else {
                    if (this.isAdded()) {
                        status.setTextColor(getInfoColor(codeInfo));
                    }
                    // The P2PDevSDK cast runs only after isZenreLin() returns true, because &&
                    // short-circuits; for such devices with battery support, the four codes that
                    // getInfoColor paints with status_disconnected show the power-saving text
                    // instead.
                    if (curDev.isZenreLin() && ((P2PDevSDK)curDev).isBatterySupported() &&
                            (curDev.m_nConnInfo == 5005 ||
                                    curDev.m_nConnInfo == 5006 ||
                                    curDev.m_nConnInfo == 5003 ||
                                    curDev.m_nConnInfo == 5004)) {
                        status.setText(getText(R.string.info_power_saving_mode));
                    } else {
                        status.setText(ActivityMain.getInfoString(requireContext(), codeInfo));
                    }
                }
                // Checked last so the wrong-password text and color replace whatever the branches
                // above wrote.
                if (curDev.isViewPwdOK() > 0) {
                    if (this.isAdded()) {
                        status.setTextColor(getResources().getColor(R.color.status_disconnected));
                    }
                    status.setText(getText(R.string.info_connect_wrong_pwd));
                }
                // Stops after the first row that matched, since positions are unique among visible
                // rows.
                break;
            }
        }
    }

    /**
     * Maps a connection code to a color resource, then resolves it. 5003, 5004, 5005 and 5006 give
     * status_disconnected, 5099 gives status_connected, and any other code, say 5001, gives black.
     * Callers guard with isAdded, since getResources() throws when detached.
     */
    public int getInfoColor(int code) {
        int color;
        switch (code) {
            case 5003:
            case 5004:
            case 5005:
            case 5006:
                color = R.color.status_disconnected;
                break;
            case 5099:
                color = R.color.status_connected;
                break;
            default:
                color = R.color.black;
                break;
        }
        return getResources().getColor(color);
    }
    /**
     * Bundles the dragged row's view, its device and the list it came from; the drop handler reads
     * it back from the DragEvent's local state.
     */
    class PassObject {
        View view;
        P2PDev item;
        List<P2PDev> srcList;
        PassObject(View view, P2PDev item, List<P2PDev> srcList) {
            this.view = view;
            this.item = item;
            this.srcList = srcList;
        }
    }
    /**
     * Row drag listener for DevListAdapter rows: curCamera is the device of the row it is attached
     * to, which serves as the drop target.
     */
    class ItemOnDragListener implements View.OnDragListener {
        P2PDev curCamera;
        ItemOnDragListener(P2PDev mT) {
            curCamera = mT;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED://拖动开始事件
                    break;
                case DragEvent.ACTION_DRAG_LOCATION://拖动中，有本身View和也拖动的View
                    // Auto-scroll during a drag: the pointer's y in list coordinates is the row's
                    // top plus the event's y within the row. With ms_nHeight 2000 the upper
                    // threshold is 200, so y 150 scrolls up 30 px over 15 ms, y 1100 scrolls down,
                    // and anything from 200 to 1000 does not scroll.
                    int nStartYScroll = ActivityMain.ms_nHeight / 10;
                    int nCurrentYPos = Math.round(v.getY()) + Math.round(event.getY());
                    //推动当前拖动的View移动
                    if (nCurrentYPos < nStartYScroll) {
                        m_listView.smoothScrollBy(-30, 15);
                    } else if (nCurrentYPos > ActivityMain.ms_nHeight / 2) {
                        m_listView.smoothScrollBy(30, 15);
                    }
                    break;
                // Moves the dragged device out of its source list and into ms_devs at the target
                // row's index.
                case DragEvent.ACTION_DROP: { //View接受拖动数据
                    PassObject passObj = (PassObject) event.getLocalState();
                    View view = passObj.view;
                    P2PDev mT = passObj.item;
                    List<P2PDev> srcList = passObj.srcList;
                    // Both the source row and this row are assumed to sit directly inside a
                    // ListView backed by DevListAdapter; the casts fail otherwise.
                    ListView srcView = (ListView) view.getParent();
                    DevListAdapter srcAdapter = (srcView == null) ? null : ((DevListAdapter) ((ListView) srcView).getAdapter());
                    P2PDev mStartCamera = mT;
                    P2PDev mEndCamera = curCamera;
                    DevListAdapter dstAdapter = (DevListAdapter) ((ListView) v.getParent()).getAdapter();
                    // nEndPos is read before the removal. Trace in [a, b, c]: dropping a on c
                    // gives 0 and 2; removing a leaves [b, c], and inserting at 2 gives [b, c, a].
                    // Dropping c on a inserts at 0, giving [c, a, b].
                    int nStartPos = srcList.indexOf(mStartCamera);
                    int nEndPos = ActivityMain.ms_devs.indexOf(mEndCamera);
                    // A drop of a row onto itself, from the same list, changes nothing.
                    if (srcList != ActivityMain.ms_devs || nStartPos != nEndPos) {
                        // Tells ActivityMain the device order was changed by hand.
                        ActivityMain.bDevicesListNeedSort = true;//排过序了
                        // The device is inserted only if it was really removed, so a failed
                        // removal cannot leave it in the list twice.
                        if (removeItemToList(srcList, mStartCamera)) {
                            ActivityMain.ms_devs.add(nEndPos, mStartCamera);
                        }
                        if (srcAdapter != null) {
                            srcAdapter.notifyDataSetChanged();
                        }
                        dstAdapter.notifyDataSetChanged();
                    }
                    // Resets the highlight set by ACTION_DRAG_ENTERED; the isAdded guard again
                    // protects the getResources() call.
                    if (isAdded()) {
                        v.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                    }
                    break;
                }
                // Both ending the drag and leaving the row reset the highlight, so a row does not
                // stay tinted after the pointer moves on.
                case DragEvent.ACTION_DRAG_ENDED: //拖动事件结束之后
                case DragEvent.ACTION_DRAG_EXITED: { //拖动活动已经退出View区域
                    if (isAdded()) {
                        v.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                    }
                    break;
                }
                case DragEvent.ACTION_DRAG_ENTERED: //拖动活动已经被传送到View区域
                    // A translucent black (alpha 0x30) tint marks the row under the pointer.
                    v.setBackgroundColor(0x30000000);
                    break;
                default:
                    break;
            }
            // Returning true for every action, including ACTION_DRAG_STARTED, keeps this view
            // receiving the rest of the drag's events.
            return true;
        }
    }

    /**
     * Offers only an OK action. Tapping it closes this notice and opens the new-password dialog
     * for the same device.
     */
    public void showForceChangePasswordDialog(P2PDev p2PDev) {
        new QMUIDialog.MessageDialogBuilder(getActivity())
                .setTitle(R.string.tips)
                .setMessage(getString(R.string.info_change_password_tips))
                .addAction(getText(R.string.btn_ok), (dialog, index) -> {
                    dialog.dismiss();
                    loadModifyDevPasswdDialog(p2PDev);
        }).create(mCurrentDialogStyle).show();
    }
    /**
     * Builds the change-password dialog for a device still on the default password. The
     * old-password row is hidden because the old password is taken as
     * CommonUtilities.DEFAULT_PASSWORD.
     */
    public void loadModifyDevPasswdDialog(P2PDev dev) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.modify_dev_passwd,null);
        final BaseCenterDialog baseCenterDialog = new BaseCenterDialog(getActivity(),view);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(getString(R.string.dialog_ModifyDevPasswd));
        view.findViewById(R.id.layoutOldPassword).setVisibility(View.GONE);
        EditText etxtNewPassword = view.findViewById(R.id.edtNewPassword);
        EditText etxtConfirmPassword = view.findViewById(R.id.edtConfirmPassword);
        Button btnOk = view.findViewById(R.id.btnOK);
        btnOk.setOnClickListener((View v)-> {
            String oldpwd = CommonUtilities.DEFAULT_PASSWORD; //默认密码
            String newpwd = etxtNewPassword.getText().toString();
            String confirm = etxtConfirmPassword.getText().toString();
            // Checks run in order: an empty field, a new password equal to the default, then a
            // mismatch with the confirmation. Each shows a toast and leaves the dialog open for
            // another try.
            if ( newpwd.length() == 0  || confirm.length() == 0) { //新密码或确认密码为空
                Toast.makeText(requireContext(), R.string.tips_all_field_can_not_empty, Toast.LENGTH_SHORT).show();
            } else if (newpwd.equals(oldpwd)) {// 如果新密码和旧密码一致
                Toast.makeText(requireContext(), R.string.tips_new_passwords_the_same_as_old, Toast.LENGTH_SHORT).show();
            } else if (!newpwd.equals(confirm)) { //如果新密码和确认密码不一致
                Toast.makeText(requireContext(), R.string.tips_new_passwords_do_not_match, Toast.LENGTH_SHORT).show();
            } else {
                // Both passwords go out as bytes in the platform's default charset. A positive
                // return records the new password in ActivityMain.view_pwd_new; any other value
                // shows the connection-full toast.
                int ret = dev.sendIOCtrl_changePassword(oldpwd.getBytes(), newpwd.getBytes());
                if (ret > 0) {
                    ActivityMain.view_pwd_new = newpwd;
                } else {
                    Alert.showToast(requireContext(),getText(R.string.tips_connection_full).toString());
                }
                // The dialog closes after a send attempt, whether it succeeded or not.
                baseCenterDialog.dismiss();
            }
        });
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v-> baseCenterDialog.dismiss());
        baseCenterDialog.show();
    }

    /**
     * ListView adapter that reads ActivityMain.ms_devs directly instead of holding its own list.
     * It binds rows the same way as convert in DeviceListAdapter and attaches ItemOnDragListener
     * to each row.
     */
    private class DevListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater = null;

        public DevListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Holds the row's child views so a recycled row skips the findViewById lookups; it is
         * stored as the row view's tag.
         */
        public final class ViewHolder {
            public LinearLayout layoutCam1,layoutSetting;
            public TouchedTextureView camHwDecodeView;
            public TextView camName1,camStatus1,tvConnectStatus,imgArmed;
            public ImageView imgScreenShot,imgEdit1,imgConnectStatus,imgMianSetting,imgSegment;

            /**
             * Hands the device a new Surface over the texture when it first becomes available and
             * again on each size change, with the current width and height. Nothing happens if
             * either the view or the device is null.
             */
            public void initHwSnapshot(final P2PDev dev) {
                if (camHwDecodeView == null || dev == null) {
                    return;
                }
                camHwDecodeView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, final int width, final int height) {
                        dev.initHwSnapshot(new Surface(surfaceTexture), width, height);
                        Log.d(TAG, "onSurfaceTextureAvailable, w:" + width+" h:"+height);
                    }

                    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                        dev.initHwSnapshot(new Surface(surfaceTexture), width, height);
                    }

                    // Returning false leaves releasing the SurfaceTexture to the code that holds
                    // it, rather than having the view release it.
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                        return false;
                    }

                    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                    }
                });
            }
        }

        public int getCount() {
            return ActivityMain.ms_devs.size();
        }
        public Object getItem(int position) {
            return ActivityMain.ms_devs.get(position);
        }
        /**
         * The id is just the position, so it changes whenever the list is reordered.
         */
        public long getItemId(int position) {
            return position;
        }
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            P2PDev p2PDev = (P2PDev) getItem(position);
            // A row is inflated only when no recycled view is offered; otherwise its holder comes
            // back from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.dev_list, parent, false);
                holder = new ViewHolder();
                holder.layoutCam1 = (LinearLayout) convertView.findViewById(R.id.layout_cam1);
                holder.layoutSetting = convertView.findViewById(R.id.dev_list_setting_layout);
                holder.camName1 = (TextView) convertView.findViewById(R.id.cam_name1);
                holder.camStatus1 = (TextView) convertView.findViewById(R.id.cam_status1);
                holder.tvConnectStatus = (TextView)convertView.findViewById(R.id.tvConnectStatus);
                holder.camHwDecodeView = (TouchedTextureView)convertView.findViewById(R.id.ttvHwDecodeView);
                holder.imgScreenShot = (ImageView) convertView.findViewById(R.id.ivScreenShot);
                holder.imgConnectStatus = (ImageView) convertView.findViewById(R.id.ivConnectStatus);
                holder.imgSegment = (ImageView) convertView.findViewById(R.id.img_segment);
                holder.imgEdit1 = (ImageView) convertView.findViewById(R.id.img_edit);
                holder.imgMianSetting = convertView.findViewById(R.id.img_mian_setting);
                holder.imgArmed = convertView.findViewById(R.id.dev_list_ArmStatus);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int nWidth = ActivityMain.ms_nWidthOneItem;
            // Models 1 to 3 use ms_nHeightOneItem; every other model value, including 0 and
            // negatives, uses ms_nHeightOneItemWide.
            int nHeight = (p2PDev.mParam.getModel() > 0 && p2PDev.mParam.getModel() <= 3)?ActivityMain.ms_nHeightOneItem:ActivityMain.ms_nHeightOneItemWide;
            // Only one of the texture view and the image view is shown, and only the visible one
            // is resized to the item size.
            if (ActivityMain.bUsedHwSnapshot) {
                holder.camHwDecodeView.setVisibility(View.VISIBLE);
                holder.imgScreenShot.setVisibility(View.GONE);
                holder.initHwSnapshot(p2PDev);
                ViewGroup.LayoutParams params = holder.camHwDecodeView.getLayoutParams();
                params.width = nWidth;
                params.height = nHeight;
                holder.camHwDecodeView.setLayoutParams(params);
                holder.camHwDecodeView.invalidate();
            } else {
                holder.camHwDecodeView.setVisibility(View.GONE);
                holder.imgScreenShot.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = holder.imgScreenShot.getLayoutParams();
                params.width = nWidth;
                params.height = nHeight;
                holder.imgScreenShot.setLayoutParams(params);
                holder.imgScreenShot.invalidate();
            }
            // Every clickable child carries the position, which the click listeners and doMessage
            // use to index ms_devs.
            holder.layoutCam1.setTag(position);
            holder.imgScreenShot.setTag(position);
            holder.imgEdit1.setTag(position);
            holder.imgSegment.setTag(position);
            holder.imgMianSetting.setTag(position);
            // Three display states: connected with code 5099 shows the snapshot and the play
            // label; code 5001 shows the connecting label; anything else shows the session-closed
            // label with no image.
            if (p2PDev.isConnected() && p2PDev.m_nConnInfo == 5099) {
                if (p2PDev.getSnapshot() == null) {
                    holder.imgScreenShot.setImageDrawable(null);
                } else {
                    holder.imgScreenShot.setImageBitmap(p2PDev.getSnapshot());
                }
                holder.imgConnectStatus.setImageResource(R.mipmap.img_connected_devicelist);
                holder.tvConnectStatus.setText(getText(R.string.info_Play).toString());
                if (DeviceListFragment.this.isAdded()) {
                    holder.tvConnectStatus.setTextColor(getResources().getColor(R.color.gray_play));
                }
                // The armed badge appears only when the device reports security-disable support, a
                // status other than -1, and a model outside CommonUtilities.isArmException. Status
                // 1 and 0 set text and background; any other value shows the badge without setting
                // either.
                if(p2PDev.mParam.isSupportSecurityDisable() && p2PDev.getAmarmStatus() != -1 && !CommonUtilities.isArmException(p2PDev.mParam.getModel())){
                    if(p2PDev.getAmarmStatus() == 1){
                        holder.imgArmed.setBackgroundResource(R.drawable.btn_normal_armed);
                        holder.imgArmed.setText(getString(R.string.btn_armed));
                    }else if(p2PDev.getAmarmStatus() == 0){
                        holder.imgArmed.setBackgroundResource(R.drawable.btn_normal_disarmed);
                        holder.imgArmed.setText(getString(R.string.btn_disarmed));
                    }
                    holder.imgArmed.setVisibility(View.VISIBLE);
                }else{
                    holder.imgArmed.setVisibility(View.GONE);
                }
                holder.imgMianSetting.setVisibility(View.VISIBLE);
            }
            else if(p2PDev.m_nConnInfo == 5001){
                holder.imgScreenShot.setImageDrawable(null);
                holder.imgConnectStatus.setImageResource(R.mipmap.img_connecting_devicelist);
                holder.tvConnectStatus.setText(getText(R.string.info_connecting).toString());
                if (DeviceListFragment.this.isAdded()) {
                    holder.tvConnectStatus.setTextColor(getResources().getColor(R.color.blue_loading));
                }
                holder.imgArmed.setVisibility(View.GONE);
                holder.imgMianSetting.setVisibility(View.GONE);
            } else {
                holder.imgScreenShot.setImageDrawable(null);
                holder.imgConnectStatus.setImageResource(R.mipmap.img_disconnected_devicelist);
                holder.tvConnectStatus.setText(getText(R.string.info_session_closed).toString());
                if (DeviceListFragment.this.isAdded()) {
                    holder.tvConnectStatus.setTextColor(getResources().getColor(R.color.gray_e5));
                }
                holder.imgArmed.setVisibility(View.GONE);
                holder.imgMianSetting.setVisibility(View.GONE);
            }
            String name = p2PDev.getCam_name();
            // Only for connected devices where isZenreLin() and battery support both hold, battery
            // mode 1 appends the USB label and 0 the battery label.
            if (p2PDev.isZenreLin()) {
                P2PDevSDK p2PDevSDK = (P2PDevSDK)p2PDev;
                if (p2PDevSDK.isBatterySupported()){
                    if (p2PDev.isConnected()) {
                        if (p2PDevSDK.getBatteryMode() == 1) {
                            name += getString(R.string.info_usb_mode);
                        } else if (p2PDevSDK.getBatteryMode() == 0) {
                            name += getString(R.string.info_battery_mode);
                        }
                    }
                }
            }
            holder.camName1.setText(name);
            // For 5008 the status text is not touched here; doMessage writes the countdown into
            // that view.
            if (p2PDev.m_nConnInfo != 5008) {
                if (DeviceListFragment.this.isAdded()) {
                    holder.camStatus1.setTextColor(getInfoColor(p2PDev.m_nConnInfo));
                }
                if (p2PDev.isZenreLin() && ((P2PDevSDK)p2PDev).isBatterySupported() &&
                        (p2PDev.m_nConnInfo == 5005 ||
                                p2PDev.m_nConnInfo == 5006 ||
                                p2PDev.m_nConnInfo == 5003 ||
                                p2PDev.m_nConnInfo == 5004)) {
                    holder.camStatus1.setText(getText(R.string.info_power_saving_mode));
                } else {
                    holder.camStatus1.setText(ActivityMain.getInfoString(mContext, p2PDev.m_nConnInfo));
                }
            }
            // Applied last so a wrong-password state replaces the status text and color set above.
            if (p2PDev.isViewPwdOK() > 0) {
                if (DeviceListFragment.this.isAdded()) {
                    holder.camStatus1.setTextColor(getResources().getColor(R.color.status_disconnected));
                }
                holder.camStatus1.setText(getText(R.string.info_connect_wrong_pwd));
            }
            holder.imgScreenShot.setOnClickListener(screenShotOnClickListener);
            holder.layoutSetting.setBackground(null);
            // The segment icon is hidden and its click listener cleared on each bind.
            holder.imgSegment.setVisibility(View.GONE);
            holder.imgSegment.setOnClickListener(null);
            holder.imgEdit1.setOnClickListener(imgEditOnClickListener);
            holder.imgMianSetting.setOnClickListener(imgMianSettingOnClickListener);
            // The listener captures the device at this position now; after a reorder, the row
            // keeps that device until it is bound again.
            convertView.setOnDragListener(new ItemOnDragListener(ActivityMain.ms_devs.get(position)));
            return convertView;
        }
        /**
         * Same logic as the ivScreenShot case in initEvents: a negative tag shows the offline
         * toast, a connected device on the default password gets the password dialog, other
         * connected devices start live view.
         */
        private View.OnClickListener screenShotOnClickListener = (View v) -> { //点击设备item
            int position = (int)v.getTag();
            if (position < 0) {
                Alert.showToast(requireContext(), getText(R.string.toast_sys_offline).toString());
                return;
            }
            P2PDev p2PDev = ActivityMain.ms_devs.get(position);
            if (p2PDev != null && p2PDev.isConnected()) {
                if(p2PDev.getView_pwd().equals(CommonUtilities.DEFAULT_PASSWORD)&&p2PDev.mParam.isSupportLiveViewPassword()){
                    // 如果是默认密码而且需要强制修改密码的设备，则强制要求立即改密码
                    showForceChangePasswordDialog(p2PDev);
                }else{
                    ActivityMain.getInstance().startSelectedLiveView(position,true);
                }
            } else {
                Alert.showToast(requireContext(), getText(R.string.info_connect_fail).toString());
            }
        };
        /**
         * Toggles the quad-view slot for the row's position, then redraws and saves the order.
         */
        private View.OnClickListener imgSegmentOnClickListener = (View v) -> {
            Integer position = (Integer) v.getTag();
            if (position < 0) {
                return;
            }
            checkQuadViewStatus(position);
            updateAdapter();
        };
        /**
         * Picks the segment icon for a position: slots 0 to 3 each have their own image, and a
         * missing entry or any other slot gets the plain icon.
         */
        private void updateQuadViewDrawable(ImageView imgSegment,Integer id){
            if(ActivityMain.quad_view_maps.containsKey(id)){
                int quadViewId = ActivityMain.quad_view_maps.get(id);
                switch (quadViewId){
                    case 0:
                        imgSegment.setImageResource(R.mipmap.btn_four_division_select_01);
                        break;
                    case 1:
                        imgSegment.setImageResource(R.mipmap.btn_four_division_select_02);
                        break;
                    case 2:
                        imgSegment.setImageResource(R.mipmap.btn_four_division_select_03);
                        break;
                    case 3:
                        imgSegment.setImageResource(R.mipmap.btn_four_division_select_04);
                        break;
                    default:
                        imgSegment.setImageResource(R.mipmap.btn_four_division_select);
                        break;
                }
            }else{
                imgSegment.setImageResource(R.mipmap.btn_four_division_select);
            }

        }
        /**
         * Opens ActivityEditCamera for the row; result code 1 returns to the hosting activity.
         */
        private View.OnClickListener imgEditOnClickListener = (View v) -> {
            int position = (Integer) v.getTag();
            if (position < 0) {
                return;
            }
            Intent intent = new Intent(requireContext(), ActivityEditCamera.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("P2PDev_index",position);
            requireActivity().startActivityForResult(intent, 1);
        };
        /**
         * Opens ActivityPasswordDialog for the row, with the same flags and request code as the
         * edit listener.
         */
        private View.OnClickListener imgMianSettingOnClickListener = (View v) -> {
            int position = (Integer) v.getTag();
            if (position < 0) {
                return;
            }
            Intent intent = new Intent(requireContext(), ActivityPasswordDialog.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("P2PDev_index",position);
            requireActivity().startActivityForResult(intent, 1);
        };

    }
    /**
     * RecyclerView adapter used by the fragment. It binds each P2PDev in the list it was given to
     * the dev_list layout, and its drag support lets ItemDragAndSwipeCallback move items in that
     * list.
     */
    public class DeviceListAdapter extends BaseItemDraggableAdapter<P2PDev, BaseViewHolder> {
        private static final String TAG = "DeviceListFragment";
        /**
         * Formats epoch milliseconds with Chinese year, month and day markers. hh is a 12-hour
         * clock with no AM/PM marker, so 13:05 prints as 01:05, and SS pads milliseconds to at
         * least two digits: 5 ms gives 05, 123 ms gives 123.
         */
        public String getDateToString(long time) {
            Date d = new Date(time);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日 hh:mm:ss:SS");
            return sf.format(d);
        }
        public DeviceListAdapter(List<P2PDev> data) {
            super(R.layout.dev_list, data);
        }

        /**
         * Binds one row: sizes the preview, tags the children with the layout position, sets the
         * connection icon and labels, the name with any battery suffix, and the status line, then
         * registers the clickable children.
         */
        @Override
        protected void convert(BaseViewHolder helper, P2PDev item) {
            LinearLayout layoutCam1 = (LinearLayout) helper.getView(R.id.layout_cam1);
            LinearLayout layoutSetting = helper.getView(R.id.dev_list_setting_layout);
            TextView camName1 = (TextView)helper.getView(R.id.cam_name1);
            TextView camStatus1 = (TextView)helper.getView(R.id.cam_status1);
            TextView tvConnectStatus = (TextView)helper.getView(R.id.tvConnectStatus);
            TouchedTextureView camHwDecodeView = (TouchedTextureView)helper.getView(R.id.ttvHwDecodeView);
            ImageView imgScreenShot = (ImageView) helper.getView(R.id.ivScreenShot);
            ImageView imgConnectStatus = (ImageView) helper.getView(R.id.ivConnectStatus);
            ImageView imgSegment = helper.getView(R.id.img_segment);
            ImageView imgEdit1 = (ImageView) helper.getView(R.id.img_edit);
            ImageView camMianSetting = helper.getView(R.id.img_mian_setting);
            TextView imgArmed = helper.getView(R.id.dev_list_ArmStatus);

            // Same sizing rule as DevListAdapter: models 1 to 3 get the normal height, other
            // models the wide height.
            int nWidth = ActivityMain.ms_nWidthOneItem;
            int nHeight = (item.mParam.getModel() > 0 && item.mParam.getModel() <= 3)?ActivityMain.ms_nHeightOneItem:ActivityMain.ms_nHeightOneItemWide;
            if (ActivityMain.bUsedHwSnapshot) {
                camHwDecodeView.setVisibility(View.VISIBLE);
                imgScreenShot.setVisibility(View.GONE);
                initHwSnapshot(item,camHwDecodeView);
                ViewGroup.LayoutParams params = camHwDecodeView.getLayoutParams();
                params.width = nWidth;
                params.height = nHeight;
                camHwDecodeView.setLayoutParams(params);
                camHwDecodeView.invalidate();
            } else {
                camHwDecodeView.setVisibility(View.GONE);
                imgScreenShot.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = imgScreenShot.getLayoutParams();
                params.width = nWidth;
                params.height = nHeight;
                imgScreenShot.setLayoutParams(params);
                imgScreenShot.invalidate();
            }
            // The layout position put in each tag is what the item-child click handler reads to
            // index ActivityMain.ms_devs.
            layoutCam1.setTag(helper.getLayoutPosition());
            imgScreenShot.setTag(helper.getLayoutPosition());
            imgEdit1.setTag(helper.getLayoutPosition());
            imgSegment.setTag(helper.getLayoutPosition());
            camMianSetting.setTag(helper.getLayoutPosition());

            if (item.isConnected() && item.m_nConnInfo == 5099) {
                if (item.getSnapshot() == null) {
                    imgScreenShot.setImageDrawable(null);
                } else {
                    imgScreenShot.setImageBitmap(item.getSnapshot());
                }
                // The color filter is cleared because the connecting branch tints this icon, and
                // view holders are reused for other devices.
                imgConnectStatus.setColorFilter(null);
                imgConnectStatus.setImageResource(R.mipmap.img_connected_devicelist);
                if (DeviceListFragment.this.isAdded()) {
                    tvConnectStatus.setTextColor(getResources().getColor(R.color.gray_play));
                }
                tvConnectStatus.setText(getText(R.string.info_Play).toString());
                if(item.mParam.isSupportSecurityDisable() && item.getAmarmStatus() != -1 && !CommonUtilities.isArmException(item.mParam.getModel())){
                    if(item.getAmarmStatus() == 1){
                        imgArmed.setBackgroundResource(R.drawable.btn_normal_armed);
                        imgArmed.setText(getString(R.string.btn_armed));
                    }else if(item.getAmarmStatus() == 0){
                        imgArmed.setBackgroundResource(R.drawable.btn_normal_disarmed);
                        imgArmed.setText(getString(R.string.btn_disarmed));
                    }
                    imgArmed.setVisibility(View.VISIBLE);
                }else{
                    imgArmed.setVisibility(View.GONE);
                }
                camMianSetting.setVisibility(View.VISIBLE);
            }
            else if(item.m_nConnInfo == 5001){
                imgScreenShot.setImageDrawable(null);
                imgConnectStatus.setImageResource(R.mipmap.img_connecting_devicelist);
                // The connecting icon and label use the main status-bar color; mContext is the
                // adapter's context field.
                imgConnectStatus.setColorFilter(mContext.getResources().getColor(R.color.color_main_status_bar));
                if (DeviceListFragment.this.isAdded()) {
                    tvConnectStatus.setTextColor(getResources().getColor(R.color.color_main_status_bar));
                }
                tvConnectStatus.setText(getText(R.string.info_connecting).toString());
                imgArmed.setVisibility(View.GONE);
                camMianSetting.setVisibility(View.GONE);
            } else {
                imgScreenShot.setImageDrawable(null);
                imgConnectStatus.setImageResource(R.mipmap.img_disconnected_devicelist);
                tvConnectStatus.setText(getText(R.string.info_session_closed).toString());
                if (DeviceListFragment.this.isAdded()) {
                    tvConnectStatus.setTextColor(getResources().getColor(R.color.gray_e5));
                }
                imgArmed.setVisibility(View.GONE);
                camMianSetting.setVisibility(View.GONE);
            }
            String name = item.getCam_name();
            if (item.isZenreLin()) {
                P2PDevSDK p2PDevSDK = (P2PDevSDK)item;
                if (p2PDevSDK.isBatterySupported()){
                    if (item.isConnected()) {
                        if (p2PDevSDK.getBatteryMode() == 1) {
                            name += getString(R.string.info_usb_mode);
                        } else if (p2PDevSDK.getBatteryMode() == 0) {
                            name += getString(R.string.info_battery_mode);
                        }
                    }
                }
            }
            camName1.setText(name);
            // Code 5008 leaves the status text as it is, so a countdown written by doMessage is
            // not overwritten on rebind.
            if (item.m_nConnInfo != 5008) {
                if (DeviceListFragment.this.isAdded()) {
                    camStatus1.setTextColor(getInfoColor(item.m_nConnInfo));
                }
                // The P2PDevSDK cast is reached only when isZenreLin() is true, because &&
                // short-circuits.
                if (item.isZenreLin() && ((P2PDevSDK)item).isBatterySupported() &&
                        (item.m_nConnInfo == 5005 ||
                                item.m_nConnInfo == 5006 ||
                                item.m_nConnInfo == 5003 ||
                                item.m_nConnInfo == 5004)) {
                    camStatus1.setText(getText(R.string.info_power_saving_mode));
                } else {
                    camStatus1.setText(ActivityMain.getInfoString(mContext, item.m_nConnInfo));
                }
            }
            // Runs after the status branch so the wrong-password text wins.
            if (item.isViewPwdOK() > 0) {
                if (DeviceListFragment.this.isAdded()) {
                    camStatus1.setTextColor(getResources().getColor(R.color.status_disconnected));
                }
                camStatus1.setText(getText(R.string.info_connect_wrong_pwd));
            }
            // addOnClickListener sends taps on these children to the OnItemChildClickListener set
            // in initEvents; the segment icon is not registered here.
            helper.addOnClickListener(R.id.ivScreenShot);
            layoutSetting.setBackground(null);
            // Hidden with its listener cleared, so the img_segment case in the child-click handler
            // gets no taps from this binding.
            imgSegment.setVisibility(View.GONE);
            imgSegment.setOnClickListener(null);
            helper.addOnClickListener(R.id.img_edit);
            helper.addOnClickListener(R.id.img_mian_setting);
        }
        /**
         * Same mapping as DevListAdapter's version: slots 0 to 3 get their own icon, and a missing
         * or other slot gets the plain one.
         */
        private void updateQuadViewDrawable(ImageView imgSegment,Integer id){
            if(ActivityMain.quad_view_maps.containsKey(id)){
                int quadViewId = ActivityMain.quad_view_maps.get(id);
                switch (quadViewId){
                    case 0:
                        imgSegment.setImageResource(R.mipmap.btn_four_division_select_01);
                        break;
                    case 1:
                        imgSegment.setImageResource(R.mipmap.btn_four_division_select_02);
                        break;
                    case 2:
                        imgSegment.setImageResource(R.mipmap.btn_four_division_select_03);
                        break;
                    case 3:
                        imgSegment.setImageResource(R.mipmap.btn_four_division_select_04);
                        break;
                    default:
                        imgSegment.setImageResource(R.mipmap.btn_four_division_select);
                        break;
                }
            }else{
                imgSegment.setImageResource(R.mipmap.btn_four_division_select);
            }

        }
        /**
         * Gives the device a Surface over the row's texture whenever it becomes available or
         * changes size; returns at once if the view or the device is null.
         */
        public void initHwSnapshot(final P2PDev dev,TouchedTextureView camHwDecodeView) {
            if (camHwDecodeView == null || dev == null) {
                return;
            }
            camHwDecodeView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, final int width, final int height) {
                    dev.initHwSnapshot(new Surface(surfaceTexture), width, height);
                    Log.d(TAG, "onSurfaceTextureAvailable, w:" + width+" h:"+height);
                }

                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                    dev.initHwSnapshot(new Surface(surfaceTexture), width, height);
                }

                // Returning false means the view does not release the SurfaceTexture itself on
                // destroy.
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    return false;
                }

                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }
            });
        }
    }

    /**
     * Toggles a position in ActivityMain.quad_view_maps, which holds at most four positions, each
     * assigned one slot from 0 to 3. An existing entry is removed; a new one takes the lowest free
     * slot, and nothing is added when four entries are present.
     */
    private void checkQuadViewStatus(Integer position) {
        if(ActivityMain.quad_view_maps.containsKey(position)){
            ActivityMain.quad_view_maps.remove(position);
        }else{
            if(ActivityMain.quad_view_maps.size()<4){
                // 分配第一个空闲的分屏位置
                for(int i=0;i<4;i++){
                    if(!ActivityMain.quad_view_maps.containsValue(i)){
                        ActivityMain.quad_view_maps.put(position,i);
                        break;
                    }
                }
            }
        }
    }


}
