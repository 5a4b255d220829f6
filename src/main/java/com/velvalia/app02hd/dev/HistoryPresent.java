package com.velvalia.app02hd.dev;

import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;

import com.p2p.extend.Ex_DayTime_t;
import com.p2p.extend.Ex_IOCTRLPlayRecordResp;
import com.torriza.sighthd.R;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.app02hd.dev.beans.DLFile;
import com.velvalia.app02hd.dev.beans.HistoryEventInfo;
import com.velvalia.app02hd.dev.beans.VideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The history screen's side of the camera: lists a day's recorded events (by channel), downloads
 * the chosen event's clip while the screen plays the growing file, keeps the list of clips on the
 * phone, and tells the screen through HistoryViewListener.
 * Status codes sent to onStatus: 1 close the screen, 2 a clip finished downloading, 5 loading ended.
 */
public class HistoryPresent implements IRecvIOCtrlListener {

    public interface HistoryViewListener {
        void onWaitProgress(boolean enable);

        void onDownloadStart(String filename, boolean isExist);

        void onToast(String text);

        void onToast(int textid);

        void onStatus(int code);

        void onGetCamNameArrayEnd();

        void onTimeBarUpdate(List<VideoBean> beanList, List<HistoryEventInfo> list);
    }

    /** Length a clip is drawn with on the ruler until the player has told the real one. */
    private static final int DEFAULT_CLIP_MS = 10000;

    /**
     * Single calls are locked, but walking the list must hold its lock, as seekTime,
     * refreshShowlist and onEventList do.
     */
    private final List<HistoryEventInfo> list = Collections.synchronizedList(new ArrayList<HistoryEventInfo>());
    private final List<String> arrayCamName = new ArrayList<>();
    private final MutableLiveData<Integer> dlProgress = new MutableLiveData<>();
    private final MutableLiveData<List<DLFile>> dllist = new MutableLiveData<>();
    private HistoryViewListener listener;
    private P2PDev camera;
    private int m_camIndex = 0;
    private int videoDuration = DEFAULT_CLIP_MS;
    private HistoryEventInfo selected;
    private volatile boolean downloading;

    public void setHistoryViewListener(HistoryViewListener listener) {
        this.listener = listener;
    }

    public List<HistoryEventInfo> getList() {
        return list;
    }

    public List<String> getArrayCamName() {
        return arrayCamName;
    }

    public MutableLiveData<Integer> getDLProgress() {
        return dlProgress;
    }

    public MutableLiveData<List<DLFile>> getDllist() {
        return dllist;
    }

    public P2PDev getCamera() {
        return camera;
    }

    public void setM_camIndex(int camIndex) {
        m_camIndex = camIndex;
    }

    /**
     * Zero or negative lengths are ignored, so a clip is never drawn empty or reversed.
     */
    public void setVideoDuration(int duration) {
        if (duration > 0)
            videoDuration = duration;
    }

    public String getLocalTime(long utcTime) {
        return P2PDev.parseUtcToString(utcTime, "HH:mm:ss");
    }

    /** Takes the camera of the "P2PDev_index" extra; without one the screen is closed. */
    public void registerEvent(Intent intent) {
        int index = intent.getIntExtra("P2PDev_index", -1);
        // A missing extra gives -1, which fails here and closes the screen.
        if (index < 0 || index >= ActivityMain.ms_devs.size()) {
            if (listener != null)
                listener.onStatus(1);
            return;
        }
        camera = ActivityMain.ms_devs.get(index);
        camera.regRecvIOCtrlListener(this);
        // two slots, one a channel: a channel the camera has is named, the other left empty
        byte[] channels = camera.mParam.getCameraChannelList();
        arrayCamName.clear();
        for (int i = 0; i < 2; i++) {
            // A null channel list counts as one channel, else one byte a channel; more than two
            // are not named. With two channels the names are "Cam" and "Cam 2"; with one, "Cam"
            // and "".
            boolean has = channels == null ? i == 0 : i < channels.length;
            arrayCamName.add(has ? (i == 0 ? camera.getCam_name() : camera.getCam_name() + " " + (i + 1)) : "");
        }
        if (listener != null)
            listener.onGetCamNameArrayEnd();
        updateDLList();
    }

    public void unRegisterEvent() {
        // The download is stopped while the camera is still set.
        stopDownload();
        if (camera != null) {
            camera.unregRecvIOCtrlListener(this);
        }
    }

    /** The day's first and last millisecond, local time; month is 0-based. */
    public long[] getCalendarTime(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Clearing drops the current time's milliseconds, which stay 0, so the window ends at
        // 23:59:59.000.
        c.clear();
        c.set(year, month, day, 0, 0, 0);
        long start = c.getTimeInMillis();
        c.set(year, month, day, 23, 59, 59);
        return new long[] { start, c.getTimeInMillis() };
    }

    /** Asks the camera for the events in the window; the old list is dropped when clear is set. */
    public void reqEventList(long startTime, long endTime, boolean showWait, boolean clear) {
        if (camera == null)
            return;
        // Cleared before sending, so the pages of the reply are added to an empty list.
        if (clear)
            list.clear();
        if (showWait && listener != null)
            listener.onWaitProgress(true);
        camera.sendIOCtrl_fetchEvents(m_camIndex, startTime, endTime);
    }

    /** A new day: the running download stops and the list is emptied. */
    public void switchDateOperation() {
        stopDownload();
        selected = null;
        list.clear();
    }

    /** Chooses the event whose clip holds the time (else the last before it) and loads it. */
    public void seekTime(long time) {
        HistoryEventInfo found = null;
        // The list is sorted by time in onEventList, so the last match is the latest event at or
        // before the time.
        synchronized (list) {
            for (HistoryEventInfo e : list)
                if (e.getUtcTime() <= time)
                    found = e;
        }
        if (found != null)
            startDownload(found);
    }

    private String savedName(HistoryEventInfo info) {
        return P2PDev.getVideoFileName(info.getUtcTime()) + camera.mParam.getVideoSubName();
    }

    /** Plays the event's clip: a saved one at once, else while the camera sends it. */
    public void startDownload(HistoryEventInfo info) {
        // This compares references: choosing the chosen event again does nothing until
        // cleanSelectBuffer or a failure clears it.
        if (camera == null || info == null || info == selected)
            return;
        stopDownload();
        selected = info;
        // For a saved clip, downloading stays false, so onPlayRecord ignores replies and
        // downloadCurrentVideo reports that it exists.
        if (new File(camera.getStoragePath() + savedName(info)).exists()) {
            if (listener != null)
                listener.onDownloadStart(savedName(info), true);
            return;
        }
        if (listener != null)
            listener.onWaitProgress(true);
        downloading = true;
        dlProgress.postValue(0);
        camera.startAV(3, 0, m_camIndex, info.getUtcTime(), false, false);
    }

    /** Whether the chosen clip is on its way to the phone (its progress then follows). */
    public boolean downloadCurrentVideo() {
        if (selected == null)
            return false;
        // Chosen but not loading: either saved already or finished.
        if (!downloading) {
            if (listener != null)
                listener.onToast(R.string.file_exists_already);
            return false;
        }
        return true;
    }

    public boolean checkFileExist() {
        return selected != null && camera != null && new File(camera.getStoragePath() + savedName(selected)).exists();
    }

    /** Forgets the chosen event, so choosing it again loads it again. */
    public void cleanSelectBuffer() {
        selected = null;
    }

    /** A saved clip is played: the clip being received stops. */
    public void playDownloadFile() {
        stopDownload();
        selected = null;
    }

    public void onExitAc() {
        stopDownload();
    }

    protected void stopDownload() {
        // The flag makes a second call send nothing, and clearing it first makes onPlayRecord drop
        // this download's later replies.
        if (downloading && camera != null) {
            downloading = false;
            camera.manual_stopDownload(true);
            camera.stopAV();
        }
    }

    /** The clips saved on the phone for this camera, oldest first. */
    public void updateDLList() {
        List<DLFile> files = new ArrayList<>();
        if (camera != null) {
            File[] found = new File(camera.getStoragePath()).listFiles();
            if (found != null) {
                List<File> sorted = new ArrayList<>();
                for (File f : found)
                    if (f.getName().endsWith(camera.mParam.getVideoSubName()))
                        sorted.add(f);
                // Files sort by path name; this is oldest first only while names sort by time.
                Collections.sort(sorted);
                for (File f : sorted)
                    files.add(new DLFile(f));
            }
        }
        // Posted even when empty, so the screen's list empties too.
        dllist.postValue(files);
    }

    /** Marks again which listed events are saved on the phone. */
    public void refreshShowlist() {
        if (camera == null)
            return;
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                HistoryEventInfo e = list.get(i);
                boolean dl = new File(camera.getStoragePath() + savedName(e)).exists();
                if (dl != e.isDL()) {
                    // A new object replaces the old one, and the choice moves with it so the
                    // identity check in startDownload still matches.
                    HistoryEventInfo marked = new HistoryEventInfo(e.getUtcTime(), e.getEventType(), dl);
                    if (selected == e)
                        selected = marked;
                    list.set(i, marked);
                }
            }
        }
        if (listener != null)
            listener.onTimeBarUpdate(null, list);
    }

    @Override
    public void onRecvIOCtrlData(int type, Object tag, byte[] data) {
        // Replies from other cameras, or before registerEvent, are ignored.
        if (tag != camera || data == null)
            return;
        if (type == 11 && data.length >= 12)
            onEventList(data);
        else if (type == 8 && data.length >= 12)
            onPlayRecord(new Ex_IOCTRLPlayRecordResp(data, 0).getCmd());
    }

    /** Event list reply: 12-byte head (channel, end flag at 9, count at 10, UTC flag at 11), then 12 bytes an event. */
    private void onEventList(byte[] data) {
        int num = data[10] & 0xFF;
        boolean bUTCTime = (data[11] & 0xFF) == 1;
        // Stops at the last event whose bytes fit: a 46-byte reply gives three events even if the
        // count says more.
        for (int i = 0; i < num && 12 + i * 12 + 10 <= data.length; i++) {
            byte[] dt = new byte[8];
            System.arraycopy(data, 12 + i * 12, dt, 0, 8);
            Ex_DayTime_t dat = new Ex_DayTime_t(dt);
            dat.month = (byte) (dat.month - 1);
            // Cut to whole seconds, e.g. 1700000000123 becomes 1700000000000, so times match the
            // saved file names.
            long utc = dat.getTimeInMillis(bUTCTime) / 1000 * 1000;
            HistoryEventInfo e = new HistoryEventInfo(utc, data[12 + i * 12 + 8], false);
            list.add(e);
        }
        // An empty page also ends the list, so a day without events still ends the wait.
        if (data[9] != 1 && num > 0)
            return; // more pages come
        List<VideoBean> beans = new ArrayList<>();
        synchronized (list) {
            // Pages may come in any order; seekTime needs the list in ascending time.
            Collections.sort(list, (a, b) -> Long.compare(a.getUtcTime(), b.getUtcTime()));
            for (HistoryEventInfo e : list)
                beans.add(new VideoBean(e.getUtcTime(), e.getUtcTime() + videoDuration));
        }
        if (listener == null)
            return;
        listener.onWaitProgress(false);
        if (list.isEmpty())
            listener.onToast(R.string.toast_search_no_event);
        // The saved marks are sent first, then the ruler with its clips.
        refreshShowlist();
        listener.onTimeBarUpdate(beans, list);
    }

    private void onPlayRecord(int cmd) {
        // Replies after a stop, or for a saved clip, are dropped.
        if (!downloading)
            return;
        switch (cmd) {
            case 16: // the camera starts sending the clip
                if (listener != null)
                    listener.onDownloadStart(camera.getDownloadVideoTempName(), false);
                break;
            case 20: // the whole clip is on the phone
                // The choice is kept, so choosing it again does nothing until another event is
                // chosen.
                downloading = false;
                dlProgress.postValue(100);
                if (listener != null)
                    listener.onStatus(2);
                break;
            case 21:
            case 240:
            case 241:
            case 255:
                downloading = false;
                // Clearing the choice lets the user choose the event again.
                selected = null;
                if (listener != null) {
                    // Every other failure code gets the general message.
                    listener.onToast(cmd == 241 ? R.string.toast_systembusy : cmd == 240 ? R.string.playback_void_file : R.string.tips_save9);
                    listener.onStatus(5);
                }
                break;
        }
    }
}
