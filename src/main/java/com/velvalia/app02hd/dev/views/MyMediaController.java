package com.velvalia.app02hd.dev.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * Drives the history screen's VideoView: plays the clip given by setNewVideo, reports its
 * duration, keeps playing a clip that is still being downloaded (reopening it where it stopped
 * until setDownloadFinish(true)), pauses on request, and in landscape hides the screen's other
 * views so the player fills the screen.
 */
public class MyMediaController {

    /** Told the duration (ms) of each clip once it is prepared. */
    public interface DurationListener {
        void onDuration(int duration);
    }

    private VideoView player;
    private ViewGroup playerParent;
    private View[] otherViews = new View[0];
    private int portraitWidth, portraitHeight;
    private boolean sizeKept;
    private DurationListener listener;
    private String path;
    private boolean downloadFinish;
    private int resumeAt;

    /**
     * The context is not kept. setPlayer and build must run before any other call, since those
     * calls all use the player.
     */
    public MyMediaController(Context context) {
    }

    public MyMediaController setPlayer(VideoView player) {
        this.player = player;
        return this;
    }

    public MyMediaController setPlayerParent(ViewGroup parent) {
        this.playerParent = parent;
        return this;
    }

    public MyMediaController setOtherViews(View... views) {
        this.otherViews = views;
        return this;
    }

    public MyMediaController build() {
        // This runs on every prepare, including each reopen of a growing file: the duration is
        // reported again and play resumes from resumeAt.
        player.setOnPreparedListener((MediaPlayer mp) -> {
            if (listener != null)
                listener.onDuration(mp.getDuration());
            if (resumeAt > 0)
                player.seekTo(resumeAt);
            player.start();
        });
        player.setOnCompletionListener((MediaPlayer mp) -> {
            // The end of a file still being written is not the clip's end: open it again there.
            if (!downloadFinish && path != null) {
                resumeAt = player.getCurrentPosition();
                player.setVideoPath("file://" + path);
            }
        });
        return this;
    }

    public void setListener(DurationListener listener) {
        this.listener = listener;
    }

    /**
     * Only records the clip. resumeAt 0 makes its first prepare start from the beginning, and
     * downloadFinish false keeps it reopening at completion.
     */
    public void setNewVideo(String path) {
        this.path = path;
        this.downloadFinish = false;
        this.resumeAt = 0;
    }

    public void setDownloadFinish(boolean finish) {
        this.downloadFinish = finish;
    }

    public void setPauseState(boolean pause) {
        if (pause)
            player.pause();
        else
            player.start();
    }

    public void stop() {
        // Clearing path keeps a completion that arrives after stop from reopening the file.
        path = null;
        player.stopPlayback();
    }

    public void switchOrientation(boolean portrait) {
        for (View v : otherViews)
            if (v != null)
                v.setVisibility(portrait ? View.VISIBLE : View.GONE);
        if (playerParent == null)
            return;
        ViewGroup.LayoutParams params = playerParent.getLayoutParams();
        // The first call records the parent's size at that moment as the portrait size; later
        // calls restore that size.
        if (!sizeKept) {
            portraitWidth = params.width;
            portraitHeight = params.height;
            sizeKept = true;
        }
        params.width = portrait ? portraitWidth : ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = portrait ? portraitHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        playerParent.setLayoutParams(params);
    }
}
