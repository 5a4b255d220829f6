// Stand-in for the Baidu CyberPlayer video view (com.baidu.cyberplayer.core.BVideoView): a SurfaceView
// that plays a file path or URL with android.media.MediaPlayer and reports to the player's listeners.
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class BVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }

    public interface OnPlayingBufferCacheListener {
        void onPlayingBufferCache(int percent);
    }

    private static String sAccessKey;
    private static BVideoView sPlaying;

    private final MediaPlayer mPlayer = new MediaPlayer();
    private String mPath;
    private boolean mPrepared, mStartWhenPrepared, mShowCacheInfo;
    private int mSeekWhenPrepared, mDecodeMode;
    private OnPreparedListener mOnPrepared;
    private OnCompletionListener mOnCompletion;
    private OnErrorListener mOnError;
    private OnInfoListener mOnInfo;

    public BVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mSeekWhenPrepared > 0) {
                mp.seekTo(mSeekWhenPrepared);
                mSeekWhenPrepared = 0;
            }
            if (mStartWhenPrepared)
                mp.start();
            if (mOnPrepared != null)
                mOnPrepared.onPrepared();
        });
        mPlayer.setOnCompletionListener(mp -> {
            if (mOnCompletion != null)
                mOnCompletion.onCompletion();
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> mOnError != null && mOnError.onError(what, extra));
        mPlayer.setOnInfoListener((mp, what, extra) -> mOnInfo != null && mOnInfo.onInfo(what, extra));
    }

    /** The player's access key; kept for the session, MediaPlayer needs none. */
    public static void setAK(String ak) {
        sAccessKey = ak;
    }

    /** The frame at the playing view's position, read from its source. */
    public static Bitmap getBitmap() {
        BVideoView view = sPlaying;
        if (view == null || view.mPath == null)
            return null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(view.mPath);
            return retriever.getFrameAtTime(view.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
            }
        }
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPrepared = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletion = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnError = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        mOnInfo = l;
    }

    /** 0 hardware, 1 software; MediaPlayer picks its decoder itself. */
    public void setDecodeMode(int mode) {
        mDecodeMode = mode;
    }

    public void showCacheInfo(boolean show) {
        mShowCacheInfo = show;
    }

    public void setVideoPath(String path) {
        mPath = path;
        mPrepared = false;
        mStartWhenPrepared = false;
        mPlayer.reset();
        try {
            mPlayer.setDataSource(path);
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid())
                mPlayer.setDisplay(getHolder());
            mPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            if (mOnError != null)
                mOnError.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void start() {
        sPlaying = this;
        if (mPrepared)
            mPlayer.start();
        else
            mStartWhenPrepared = true;
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mPrepared)
            mPlayer.pause();
    }

    public void resume() {
        start();
    }

    public void seekTo(int msec) {
        if (mPrepared)
            mPlayer.seekTo(msec);
        else
            mSeekWhenPrepared = msec;
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public void stopPlayback() {
        if (mPrepared)
            mPlayer.stop();
        mPlayer.reset();
        mPrepared = false;
        mStartWhenPrepared = false;
        if (sPlaying == this)
            sPlaying = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mPlayer.setDisplay(null);
    }
}
