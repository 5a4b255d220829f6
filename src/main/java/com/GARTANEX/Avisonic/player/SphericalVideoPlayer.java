/*
 * Shows a fisheye image or decoded video through the native AVS360LIB renderer and lets touch
 * gestures pan, zoom and pick a quadrant window. initRenderThread starts a RenderThread, whose
 * handler runs on the looper of the supplied external handler. When the surface arrives, the
 * render thread builds an EGL surface and a WindowLayoutLib layout, then a Choreographer callback
 * posts a vsync message on every frame; each vsync runs RunSingleFisheye and swaps buffers. Touch
 * handlers only write plain fields (pan vector, zoom ratio, lat, lon, fov, window index), which
 * each frame eases toward rest, clamps, writes into the layout bytes and hands to the native
 * library. Input comes either from Bitmap-derived RGB/YUV buffers or from an external texture fed
 * through getVideoDecodeSurface.
 */
package com.GARTANEX.Avisonic.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Choreographer;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.GARTANEX.Avisonic.AVS360LIB;
import com.GARTANEX.Avisonic.AVS360Params;
import com.GARTANEX.Avisonic.ColorConvertLib;
import com.GARTANEX.Avisonic.WindowLayoutLib;
import com.GARTANEX.Avisonic.gles.EGLRenderTarget;
import com.GARTANEX.Avisonic.gles.GLHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class SphericalVideoPlayer  extends TextureView
        implements GestureDetector.OnGestureListener {
    private static final String TAG = SphericalVideoPlayer.class.getSimpleName();
    private static final String RENDER_THREAD_NAME = "360RenderThread";
    /**
     * Supplies the looper for RenderThread's handler and receives MSG_SURFACE_AVAILABLE once the
     * surface is set up; it must be set before RenderThread.start runs.
     */
    private Handler externalHandler;

    private int full_screen_width;
    private int full_screen_height;

    public SphericalVideoPlayer(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor also reaches this one, so both create mGestureDetector, which
     * onTouchEvent calls on every event; the three-argument constructor alone leaves it null.
     */
    public SphericalVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mGestureDetector = new GestureDetector(context, this);
    }

    public SphericalVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds every input layout from one Bitmap so that any mInputStreamMode has data ready:
     * pixels go to RGBA, then packed RGB, then planar and semi-planar YUV 4:2:0, 4:2:2 and 4:4:4.
     * A null bitmap leaves all buffers and the input size unchanged.
     */
    public void initVideoBuffers(Bitmap mBitmap)
    {
        if(mBitmap==null)
            return;

        // RGBAtoRGB later indexes this array as 4 bytes per pixel with rows packed back to back,
        // so the bitmap must store pixels that way.
        ByteBuffer buffer = ByteBuffer.allocate(mBitmap.getByteCount());
        mBitmap.copyPixelsToBuffer(buffer);

        imagebuffer_RGBA = buffer.array();

        // Plane sizes for a 1920x1080 bitmap: RGB 6,220,800 bytes, Y 2,073,600, each 4:2:0 chroma
        // plane 518,400, each 4:2:2 plane 1,036,800, and the interleaved 4:2:0 UV plane 1,036,800.
        imagebuffer_RGB    = new byte[mBitmap.getWidth()*mBitmap.getHeight()*3];

        imagebuffer_Y      = new byte[mBitmap.getWidth()*mBitmap.getHeight()];

        imagebuffer_420pU  = new byte[mBitmap.getWidth()*mBitmap.getHeight()/4];
        imagebuffer_420pV  = new byte[mBitmap.getWidth()*mBitmap.getHeight()/4];

        imagebuffer_422pU  = new byte[mBitmap.getWidth()*mBitmap.getHeight()/2];
        imagebuffer_422pV  = new byte[mBitmap.getWidth()*mBitmap.getHeight()/2];

        imagebuffer_444pU = new byte[mBitmap.getWidth()*mBitmap.getHeight()];
        imagebuffer_444pV = new byte[mBitmap.getWidth()*mBitmap.getHeight()];

        imagebuffer_420spUV = new byte[mBitmap.getWidth() * mBitmap.getHeight() / 2];
        imagebuffer_422spUV = new byte[mBitmap.getWidth() * mBitmap.getHeight()  ];
        imagebuffer_444spUV = new byte[mBitmap.getWidth() * mBitmap.getHeight()*2];

        // RGBA to RGB
        RGBAtoRGB(mBitmap.getWidth(), mBitmap.getHeight());

        // These fields are static, so every instance shares them; AVS360_InitialGL reads them when
        // the surface becomes available, and they keep their 1920x1080 defaults until this runs.
        mInputwidth  =mBitmap.getWidth();
        mInputheight =mBitmap.getHeight();

        // The same Y buffer goes to all six conversions, each with the chroma buffer or buffers
        // for its own layout.
        ColorConvertLib.SIM_RGBtoYUV420p(imagebuffer_RGB,mInputwidth,mInputheight, imagebuffer_Y,imagebuffer_420pU,imagebuffer_420pV);
        ColorConvertLib.SIM_RGBtoYUV422p(imagebuffer_RGB,mInputwidth,mInputheight, imagebuffer_Y,imagebuffer_422pU,imagebuffer_422pV);
        ColorConvertLib.SIM_RGBtoYUV444p(imagebuffer_RGB,mInputwidth,mInputheight,imagebuffer_Y,imagebuffer_444pU,imagebuffer_444pV);

        ColorConvertLib.SIM_RGBtoYUV420sp(imagebuffer_RGB,mInputwidth,mInputheight,imagebuffer_Y,imagebuffer_420spUV);
        ColorConvertLib.SIM_RGBtoYUV422sp(imagebuffer_RGB,mInputwidth,mInputheight,imagebuffer_Y,imagebuffer_422spUV);
        ColorConvertLib.SIM_RGBtoYUV444sp(imagebuffer_RGB,mInputwidth,mInputheight,imagebuffer_Y,imagebuffer_444spUV);
    }

    /**
     * The bytes are read only when InitSingleFisheye passes them to AVS360_InitialGL, so this must
     * be called before the surface becomes available to take effect.
     */
    public void setParameter( InputStream parafileinputStream ) throws IOException {
      parameters  = convertStreamToByteArray(parafileinputStream);
    }

    /**
     * Any value outside 0.99 to 1.01 starts a smooth zoom on the following frames; 1 means no zoom
     * is pending.
     */
    public void setRatio(int a) {
        g_zoom_ratio = a;
    }

    public float getRatio(){
        return g_zoom_ratio;
    }

    /**
     * Only the parity (mode % 2) is used, as the index of one of the mLayout_num layouts;
     * InitSingleFisheye resets it to 0.
     */
    public void setWindowsMode(int mode) {
            mWindowsMode=mode;
    }

    public int getWindowsMode()
    {
        return mWindowsMode;
    }

    public int getInputStreamMode()
    {
        return mInputStreamMode;
    }

    public void setInputStreamMode(int mode)
    {
        mInputStreamMode = mode;
    }

    /**
     * onSurfaceAvailable later overwrites these with the surface size, and RunSingleFisheye
     * rebuilds the layout whenever they differ from the layout's stored parent size.
     */
    public void setPreviewScreenResolution(int w,int h)
    {
        mPreview_width=w;
        mPreview_height=h;
    }

    public void setFullScreenResolution(int w,int h)
    {
        full_screen_width=w;
        full_screen_height=h;
    }

    public RenderThread getRenderThread() {
        return renderThread;
    }

    /**
     * Returns null before initRenderThread; otherwise the render thread throws
     * IllegalStateException if its EGL context does not exist yet.
     */
    public Surface getVideoDecodeSurface() {
        if (renderThread != null) {
            return renderThread.getVideoDecodeSurface();
        }
        return null;
    }

    private byte[] imagebuffer_RGB;
    private byte[] imagebuffer_RGBA;

    private byte[] imagebuffer_Y;
    private byte[] imagebuffer_420pU;
    private byte[] imagebuffer_420pV;
    private byte[] imagebuffer_422pU;
    private byte[] imagebuffer_422pV;
    private byte[] imagebuffer_444pU;
    private byte[] imagebuffer_444pV;

    private byte[] imagebuffer_420spUV;
    private byte[] imagebuffer_422spUV;
    private byte[] imagebuffer_444spUV;


    /**
     * Gates the verbose tap and surface logs.
     */
    private boolean DEBUG = true;

    private int QUAD_EVENT_CMD =-1;
    private int quadViewIndex=-1;

    /**
     * The input frame size handed to AVS360_InitialGL.
     */
    private static int mInputwidth = 1920;
    private static int mInputheight= 1080;

    private int mPreview_width;
    private int mPreview_height;

    private byte[] parameters;

    /**
     * The fisheye model turns on quadrant selection in onTouchEvent and the WindowLayoutLib
     * latitude and longitude limits; other models only clamp latitude to [-90, 90].
     */
    private int mInputStreamType=AVS360Params.MODEL_FISHEYE; //Fisheye
    private int mInputStreamMode=AVS360Params.MODE_EXT_TEXTIRE; // external texture
    private int mOutput_Stream_mode=AVS360Params.MODE_RGBA;

    /**
     * layout_bin_data holds this many layouts of GetLayoutSize bytes each, and mWindowsMode % 2
     * picks one.
     */
    private int mLayout_num=2;    // layouts
    private int mWindowsMode=0;

    /**
     * Window inside the current layout whose latitude, longitude and fov are read and written;
     * onTouchEvent sets it from 0 to 3 by quadrant.
     */
    private int g_single_fisheye_win_index=0;

    private byte[] layout_bin_data=null;

    /**
     * Counts consecutive one-finger move events, capped at 3; panning starts only once it reaches
     * 3.
     */
    private int mActioncontinue=0;
    /**
     * Last seen position of each touch pointer, so at most five pointers are tracked.
     */
    private float[] mPreviousX = new float [5];
    private float[] mPreviousY = new float[5];

    private float lat=90, lon;

    /**
     * Each frame moves the pan length and the zoom ratio by 1/smooth_steps of their remaining
     * distance, which gives an ease-out.
     */
    private float smooth_steps = 20;
    private float g_zoom_ratio = 1;
    private float g_zoom_step = 2;
    private float g_pan_vector_len = 0;
    private float g_pan_step = 1;
    private float g_pan_cos_theta = 0;
    private float g_pan_sin_theta = 0;
    private float g_fov = 60;   // initial fov


    /*******    [start] Quad View Control            *****/
    public void attachCamera(Handler handler, int EVENT_CMD, int index) {
        viewHandler = handler;
        QUAD_EVENT_CMD = EVENT_CMD;
        quadViewIndex = index;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Returns true only when a tap message was sent; without an attached handler the tap is
        // left unconsumed.
        if (DEBUG) Log.v(TAG, "onSingleTapUp");
        if (viewHandler != null) {
            Message msg=viewHandler.obtainMessage(QUAD_EVENT_CMD, quadViewIndex, 1);
            msg.sendToTarget();
            return true;
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }


    /*******[ End ] Quad View Control         *****/

    public byte[] convertStreamToByteArray(InputStream is)   throws IOException{
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[10*1024];
        int bytesRead;
        // Reads in 10 KB chunks until read returns 0 or less and returns everything read; the
        // stream is not closed here.
        while ( (bytesRead = is.read(buffer, 0, buffer.length)) > 0) {
            byteStream.write(buffer, 0, bytesRead);
        }
        return byteStream.toByteArray();
    }


    public void logFrame() {
        long now = System.nanoTime();
        long elapsed = now - lastFrame;
        lastFrame = System.nanoTime();
    }

    private long lastFrame = System.nanoTime();
    private GestureDetector mGestureDetector;

    private Handler viewHandler;
    private RenderThread renderThread;

    /**
     * Carries GestureDetector scroll distances as a message payload to RenderThread.onScroll.
     */
    private class ScrollDeltaHolder {
        float deltaX, deltaY;
        ScrollDeltaHolder(float deltaX, float deltaY) {
            this.deltaX = deltaX;
            this.deltaY = deltaY;
        }
    }

    /**
     * Turns a scroll into an MSG_ON_SCROLL message for the render handler; onDown returns true so
     * the detector goes on to report scrolls.
     */
    private GestureDetector.SimpleOnGestureListener dragListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (renderThread == null) return false;
                    Message msg=Message.obtain();
                    msg.what=RenderThread.MSG_ON_SCROLL;
                    msg.obj=new ScrollDeltaHolder(distanceX, distanceY);
                    renderThread.handler.sendMessage(msg);
                    return true;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }
            };

    /*****   Main Control              *****/

    private void RGBAtoRGB(int width, int height) {
        // Drops the fourth byte of each pixel: for row 0, pixel j = 2, RGBA bytes 8 to 10 are
        // copied to RGB bytes 6 to 8.
        for (int i = 0; i < height; i++) {
            int index = i * width;
            int index_3 = index * 3;
            int index_4 = index * 4;
            for (int j = 0; j < width; j++) {
                imagebuffer_RGB[index_3 + j * 3] = imagebuffer_RGBA[index_4 + j * 4];
                imagebuffer_RGB[index_3 + j * 3 + 1] = imagebuffer_RGBA[index_4 + j * 4 + 1];
                imagebuffer_RGB[index_3 + j * 3 + 2] = imagebuffer_RGBA[index_4 + j * 4 + 2];
            }
        }
    }

    /**
     * Sets the zoom ratio from how the distance between the first two pointers changed;
     * smooth_zoom_control then consumes that ratio over the following frames.
     */
    private void changeFov(float[] x, float[] y ){
        float cnt_len, pre_len;
        cnt_len = (float) Math.sqrt( (x[0]-x[1])*(x[0]-x[1]) + (y[0]-y[1])*(y[0]-y[1]));
        pre_len = (float) Math.sqrt( (mPreviousX[0]-mPreviousX[1])*(mPreviousX[0]-mPreviousX[1]) + (mPreviousY[0]-mPreviousY[1])*(mPreviousY[0]-mPreviousY[1]));
        // The 0.01 terms keep the division finite when both points coincide, for example on the
        // first two-finger event after both previous positions were equal.
        g_zoom_ratio = (cnt_len+0.01f)/(0.01f+pre_len);
        // The 30th power amplifies small per-event changes: a spread from 100 to 101 px gives
        // (101.01 / 100.01)^30, about 1.348, which narrows the fov.
        g_zoom_ratio =  (float)Math.pow(g_zoom_ratio,30);

        Log.d(TAG, "ratio: " + g_zoom_ratio + ", cnt: " + (cnt_len) + ", pre: " + (pre_len));
    }


    /**
     * Turns a one-finger move into a pan vector stored as length plus unit direction;
     * smooth_pan_control applies and decays it on each frame.
     */
    private void changePTZ(float x, float y){
        float g_pan_pre = 0.1f;
        // convert window axis to panorama axis
        x = g_pan_pre * x;
        // Example: movex 30 and movey 40 give x = 3 and y = -4, so the length is 5, cos is 0.6 and
        // sin is -0.8.
        y = -g_pan_pre * y;
        g_pan_vector_len = (float) Math.sqrt(x * x + y * y);
        if (g_pan_vector_len > 0) {
            g_pan_cos_theta = x / g_pan_vector_len;
            g_pan_sin_theta = y / g_pan_vector_len;
        }
    }

    /**
     * Tracks up to five pointers; one finger pans once three moves in a row have arrived, and two
     * fingers zoom. Previous positions are stored after each pointer is processed. The event is
     * always consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        mGestureDetector.onTouchEvent(event);

        float[] x = new float [5];
        float[] y = new float [5];
        float[] movex = new float [5];
        float[] movey = new float [5];
        int counter = event.getPointerCount();

        for (int count=0; count<counter && count<x.length;count++) {
            // Obtain x,y position of count touch and calculate vector
            x[count] = event.getX(count);
            y[count] = event.getY(count);
            movex[count] = (x[count]- mPreviousX[count]);
            movey[count] = ( mPreviousY[count]-y[count]);

            int action = event.getActionMasked();
            // In odd window modes with fisheye input, one finger selects a quadrant: upper left is
            // 2, upper right 1, lower left 0 and lower right 3. Even modes always use window 0.
            if((mWindowsMode%2) == 1  && counter == 1 && mInputStreamType == AVS360Params.MODEL_FISHEYE) { // Single fisheye && one finger
                if (x[count] < (mPreview_width/2) && y[count] < (mPreview_height/2)) {  // left upper
                    g_single_fisheye_win_index = 2;
                } else if (x[count] < (mPreview_width) && y[count] < (mPreview_height/2) ) { //right upper
                    g_single_fisheye_win_index = 1;
                } else if (x[count] < (mPreview_width/2) && y[count] < (mPreview_height) ) {  // left lower
                    g_single_fisheye_win_index = 0;
                } else {                                  // right lower
                    g_single_fisheye_win_index = 3;
                }
                // Loads the view stored for the newly selected window, so pan and zoom continue
                // from that window's own position.
                lat = WindowLayoutLib.GetLatitude( layout_bin_data, (mWindowsMode%2), g_single_fisheye_win_index );
                lon = WindowLayoutLib.GetLongitude( layout_bin_data, (mWindowsMode%2), g_single_fisheye_win_index );
                g_fov = WindowLayoutLib.GetFov( layout_bin_data, (mWindowsMode%2), g_single_fisheye_win_index );
            }else if( (mWindowsMode%2) == 0){
                g_single_fisheye_win_index = 0;
            }
            if(action == MotionEvent.ACTION_MOVE){
                if ( counter == 1 && count == 0){
                    mActioncontinue ++;
                    // Skipping the first two moves keeps a brief touch from producing a pan jump.
                    if(mActioncontinue>3)
                        mActioncontinue=3;
                    if(mActioncontinue>=3)
                        changePTZ(movex[0], movey[0]);
                }else if(counter ==2 && count == 1){
                    mActioncontinue=0;
                    // Runs at count 1, after both current points in x and y have been filled.
                    changeFov( x, y);
                }
            }
            mPreviousX[count] = x[count];
            mPreviousY[count] = y[count] ;
        }
        return true;
    }

    /**
     * Sets externalHandler before start, because start builds the render handler on its looper. It
     * then queues the surface with its width in arg1 and its height in arg2.
     */
    public void initRenderThread(SurfaceTexture texture, int width, int height, Handler handler) {
        externalHandler = handler;
        renderThread = new RenderThread(RENDER_THREAD_NAME);
        renderThread.start();
        Message msg=Message.obtain();
        msg.what=RenderThread.MSG_SURFACE_AVAILABLE;
        msg.obj=texture;
        msg.arg1=width;
        msg.arg2=height;
        renderThread.handler.sendMessage(msg);
    }

    /**
     * Requires initRenderThread to have run first, since renderThread is dereferenced without a
     * check.
     */
    public void releaseResources() {
        renderThread.handler.sendEmptyMessage(RenderThread.MSG_SURFACE_DESTROYED);
    }


    /**
     * A HandlerThread whose handler is bound to externalHandler's looper, so every message below
     * runs on that looper's thread. It owns the EGL target and the external video texture and
     * drives the per-frame loop.
     */
    public class RenderThread extends HandlerThread {

        public static final int MSG_SURFACE_AVAILABLE=1;
        public static final int MSG_VSYNC=2;
        public static final int MSG_FRAME_AVAILABLE=3;
        public static final int MSG_SURFACE_DESTROYED=4;
        public static final int MSG_ON_SCROLL=5;

        /**
         * Scales scroll distances before they become a pan vector; for example, a 20 px scroll
         * gives a length of 2.
         */
        private static final float DRAG_FRICTION = 0.1f;

        private EGLRenderTarget eglRenderTarget;

        private Handler handler;

        /**
         * Null until getVideoDecodeSurface is called. onVSync calls updateTexImage on it only
         * when it has been created.
         */
        private SurfaceTexture videoSurfaceTexture;
        /**
         * Set by frame-available and scroll messages and cleared after each swap in onVSync.
         */
        private boolean frameAvailable;
        private boolean pendingCameraUpdate;
        /**
         * -1 means no external texture exists; onSurfaceDestroyed deletes a texture only when the
         * value is not -1.
         */
        private int videoDecodeTextureId=-1;

        private Choreographer.FrameCallback frameCallback = new ChoreographerCallback();

        public RenderThread(String name) {
            super(name);
            eglRenderTarget = new EGLRenderTarget();
        }

        /**
         * Runs once per frame and does nothing while the ratio is within 0.99 to 1.01. Otherwise
         * it moves fov a tenth of the way toward fov / ratio, then moves the ratio 1/20 of its
         * distance toward 1.
         */
        private void smooth_zoom_control()
        {
            if(!(g_zoom_ratio >= 1.01f || g_zoom_ratio <= 0.99f))
                return;

            // With fov 60 and ratio 1.348: the step is -0.0174, a = 44.51 - 60 = -15.49, fov
            // becomes 58.45 and the ratio 1.330. The ratio reaches the 1.01 dead zone after about
            // 69 frames.
            g_zoom_step = ((1-g_zoom_ratio)/smooth_steps);
            float a = (g_fov/g_zoom_ratio)-g_fov;
            float b = a/10;
            g_fov += b;
            g_zoom_ratio+=g_zoom_step;
            // fov is kept within 5 to 180 before it is cast to int for the limit functions.
            if(g_fov < 5)
                g_fov=5;
            else if(g_fov > 180)
                g_fov=180;

            if(mInputStreamType==AVS360Params.MODEL_FISHEYE)
            {
                // Setup mode 0 limits latitude only (ceiling); any other mode limits both latitude
                // and longitude (wall), according to the window's projection mode.
                int WM = WindowLayoutLib.GetSetupMode( layout_bin_data,(mWindowsMode%2) );
                int PM = WindowLayoutLib.GetProjectionMode( layout_bin_data, (mWindowsMode%2), g_single_fisheye_win_index );
                if( WM == 0)   // ceiling limitation
                    lat = WindowLayoutLib.limit_lati_ceiling(PM, lat, (int) g_fov );
                else {
                    lat = WindowLayoutLib.limit_lati_wall(PM, lat, (int) g_fov);
                    lon = WindowLayoutLib.limit_longi_wall(PM, lon, (int) g_fov);
                }
            }
        }

        /**
         * Applies the decaying pan vector: it reloads the window's stored lat, lon and fov,
         * offsets them along the unit direction, then clamps. Each frame the length shrinks by 5%.
         */
        private void smooth_pan_control()
        {
            if(g_pan_vector_len>0){
                g_pan_step = (g_pan_vector_len/smooth_steps) ;
                g_pan_vector_len -=g_pan_step;
                // The length is zeroed before it is applied, so a pan of length 1.05 or less has
                // no effect; for example, a length of 1 drops to 0.95 and then to 0.
                if(g_pan_vector_len<1)
                    g_pan_vector_len=0;
                // Values come from the layout, which RunSingleFisheye wrote on the previous frame,
                // so the offsets build up from frame to frame.
                lat  =   WindowLayoutLib.GetLatitude( layout_bin_data, (mWindowsMode%2), g_single_fisheye_win_index );
                lon  =   WindowLayoutLib.GetLongitude( layout_bin_data, (mWindowsMode%2), g_single_fisheye_win_index );
                g_fov =  WindowLayoutLib.GetFov( layout_bin_data, (mWindowsMode%2), g_single_fisheye_win_index );

                lon  += (g_pan_vector_len*g_pan_cos_theta);
                lat   -= (g_pan_vector_len*g_pan_sin_theta);


                if( mInputStreamType == AVS360Params.MODEL_FISHEYE)
                {
                    int WM = WindowLayoutLib.GetSetupMode( layout_bin_data,(mWindowsMode%2) );
                    int PM = WindowLayoutLib.GetProjectionMode( layout_bin_data, (mWindowsMode%2), g_single_fisheye_win_index );
                    if( WM == 0)   // ceiling limitation
                        lat = WindowLayoutLib.limit_lati_ceiling(PM, lat, (int) g_fov );
                    else {
                        lat = WindowLayoutLib.limit_lati_wall(PM, lat, (int) g_fov);
                        lon = WindowLayoutLib.limit_longi_wall(PM, lon, (int) g_fov);
                    }
                }else{
                    if( lat>90 ) lat=90;
                    if( lat<-90 ) lat=-90;
                }
            }
        }

        /**
         * Builds the handler right after the thread starts, so initRenderThread can send to it at
         * once; externalHandler must be non-null at this point.
         */
        @Override
        public synchronized void start() {
            super.start();

            handler = new Handler(externalHandler.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_SURFACE_AVAILABLE:
                            onSurfaceAvailable((SurfaceTexture) msg.obj,msg.arg1,msg.arg2);
                            break;
                        case MSG_VSYNC:
                            onVSync();
                            break;
                        case MSG_FRAME_AVAILABLE:
                            onFrameAvailable();
                            break;
                        case MSG_SURFACE_DESTROYED:
                            onSurfaceDestroyed();
                            break;
                        case MSG_ON_SCROLL:
                            onScroll((ScrollDeltaHolder)(msg.obj));
                            break;
                    }
                }
            };
        }


        /**
         * Clears earlier native GL state, resets to window mode 0, builds both layouts for the
         * preview size, loads the current window's view and configures the native renderer. It
         * runs right after createRenderSurface in onSurfaceAvailable.
         */
        public void InitSingleFisheye()
        {
            AVS360LIB.AVS360_CleanGL();

            mWindowsMode=0;
            // One byte array holds all mLayout_num layouts back to back.
            layout_bin_data = new byte[WindowLayoutLib.GetLayoutSize()*mLayout_num];

            WindowLayoutLib.CreateLayout( mPreview_width, mPreview_height ,1/*quad view*/,  mLayout_num, layout_bin_data );
            lat   =   WindowLayoutLib.GetLatitude( layout_bin_data, (mWindowsMode%2), g_single_fisheye_win_index);
            lon	  = 	WindowLayoutLib.GetLongitude( layout_bin_data, (mWindowsMode%2), g_single_fisheye_win_index);
            g_fov =  WindowLayoutLib.GetFov( layout_bin_data, (mWindowsMode%2), g_single_fisheye_win_index );

            AVS360LIB.AVS360_SetInputMode(mInputStreamType);
            AVS360LIB.AVS360_DisplayMode(1);
            // Uses the static input size: 1920x1080 unless initVideoBuffers has run with a
            // different bitmap.
            AVS360LIB.AVS360_InitialGL(mInputwidth, mInputheight, mPreview_width, mPreview_height, mInputStreamMode, mOutput_Stream_mode , parameters );

            AVS360LIB.AVS360_InvertColor(1);
            AVS360LIB.AVS360_SetInputMirror(0);
            AVS360LIB.AVS360_SetInputFlip(0);
        }

        /**
         * Renders one frame: it updates pan, then zoom, and rebuilds the layout if the preview
         * size changed. It writes the view into the layout and then feeds input. Pan runs first
         * because it reloads lat, lon and fov from the layout.
         */
        public void RunSingleFisheye()
        {
            smooth_pan_control();
            smooth_zoom_control();
            // A resize rebuilds the layouts and resets the view to the layout's values, which
            // discards the current pan and zoom.
            if( mPreview_width != WindowLayoutLib.GetParentWindowWidth( layout_bin_data, (mWindowsMode%2))      ||
                    mPreview_height != WindowLayoutLib.GetParentWindowHeight( layout_bin_data, (mWindowsMode%2))  ){
                WindowLayoutLib.CreateLayout( mPreview_width, mPreview_height ,1/*quad view*/,  mLayout_num, layout_bin_data );
                lat   =   WindowLayoutLib.GetLatitude( layout_bin_data, (mWindowsMode%2), g_single_fisheye_win_index);
                lon	  = 	WindowLayoutLib.GetLongitude( layout_bin_data, (mWindowsMode%2), g_single_fisheye_win_index);
                g_fov =  WindowLayoutLib.GetFov( layout_bin_data, (mWindowsMode%2), g_single_fisheye_win_index );
            }

            // report new latitude, longitude, fov
            WindowLayoutLib.SetLatitude( layout_bin_data, lat, (mWindowsMode%2), g_single_fisheye_win_index);
            WindowLayoutLib.SetLongitude( layout_bin_data, lon, (mWindowsMode%2), g_single_fisheye_win_index);
            WindowLayoutLib.SetFov( layout_bin_data, g_fov, (mWindowsMode%2), g_single_fisheye_win_index );

            // Sends the updated layout selected by the mode parity to the native renderer before
            // the frame's input is processed.
            AVS360LIB.AVS360_SetSingleFisheye(layout_bin_data, (mWindowsMode%2));

            // Picks the Bitmap-derived buffers that match the input mode; semi-planar modes pass
            // one interleaved chroma plane, and RGB or RGBA pass a single buffer.
            if( mInputStreamMode==AVS360Params.MODE_RGB )
            {
                AVS360LIB.Buffer2Texture(imagebuffer_RGB, null, null);
            }
            else if( mInputStreamMode==AVS360Params.MODE_RGBA )
            {
                AVS360LIB.Buffer2Texture(imagebuffer_RGBA, null, null);
            }
            else if( mInputStreamMode==AVS360Params.MODE_YUV420P )
            {
                AVS360LIB.Buffer2Texture(imagebuffer_Y,imagebuffer_420pU,imagebuffer_420pV);
            }
            else if( mInputStreamMode==AVS360Params.MODE_YUV420SP )
            {
                AVS360LIB.Buffer2Texture(imagebuffer_Y,imagebuffer_420spUV,null);
            }
            else if( mInputStreamMode==AVS360Params.MODE_YUV422P )
            {
                AVS360LIB.Buffer2Texture(imagebuffer_Y,imagebuffer_422pU,imagebuffer_422pV);
            }
            else if( mInputStreamMode==AVS360Params.MODE_YUV422SP )
            {
                AVS360LIB.Buffer2Texture(imagebuffer_Y,imagebuffer_422spUV,null);
            }
            else if( mInputStreamMode==AVS360Params.MODE_YUV444P )
            {
                AVS360LIB.Buffer2Texture(imagebuffer_Y,imagebuffer_444pU,imagebuffer_444pV);
            }
            else if( mInputStreamMode==AVS360Params.MODE_YUV444SP )
            {
                AVS360LIB.Buffer2Texture(imagebuffer_Y,imagebuffer_444spUV,null);
            }
            else if( mInputStreamMode==AVS360Params.MODE_EXT_TEXTIRE )
            {
                // Uses the external video texture, which is -1 until getVideoDecodeSurface has
                // created one.
                AVS360LIB.AVS360_RunProcess_texture_In(videoDecodeTextureId,null,null,null);
            }

            // Buffer modes upload through Buffer2Texture first and then run the native processing
            // step.
            if( mInputStreamMode != AVS360Params.MODE_EXT_TEXTIRE )
            {
                AVS360LIB.AVS360_RunProcess_Buffer_In(null,null,null);
            }
        }

        /**
         * Creates an external OES texture and a SurfaceTexture on it, and returns a Surface for a
         * decoder to draw into. Each new frame posts MSG_FRAME_AVAILABLE, and onVSync latches it.
         */
        public Surface getVideoDecodeSurface() {
            if (!eglRenderTarget.hasValidContext()) {  // check eglContext
                throw new IllegalStateException("Cannot get video decode surface without GL context");
            }
            videoDecodeTextureId = GLHelpers.generateExternalTexture();
            videoSurfaceTexture = new SurfaceTexture(videoDecodeTextureId);
            videoSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    handler.sendEmptyMessage(MSG_FRAME_AVAILABLE);
                }
            });

            return new Surface(videoSurfaceTexture);
        }

        /**
         * Takes the surface size as the preview size, builds the EGL surface, sets up the
         * renderer, starts the vsync loop and then notifies externalHandler.
         */
        private void onSurfaceAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            if(DEBUG) Log.d(TAG, "onSurfaceAvailable w: " + width + " h: " + height);

            mPreview_width =width;
            mPreview_height=height;

            // create the EGL render surface for this texture
            eglRenderTarget.createRenderSurface(surfaceTexture);
            InitSingleFisheye();

            // drive rendering from vsync
            Choreographer choreographer = Choreographer.getInstance();
            // Choreographer.getInstance belongs to the calling thread's looper; each frame
            // callback posts MSG_VSYNC, and onVSync posts the next callback.
            choreographer.postFrameCallback(frameCallback);

            if(externalHandler !=null)
            {
                externalHandler.sendEmptyMessage(MSG_SURFACE_AVAILABLE);
            }
        }

        /**
         * Runs every vsync: it reposts the frame callback, makes the context current, latches the
         * newest video frame, renders and swaps. Once hasValidContext is false it returns without
         * reposting, which ends the loop.
         */
        private void onVSync() {
            if (!eglRenderTarget.hasValidContext()) {
                return;
            }

            Choreographer.getInstance().postFrameCallback(frameCallback);

            if (frameAvailable || pendingCameraUpdate) {
            }

            eglRenderTarget.makeCurrent();

            // update
            if (videoSurfaceTexture != null) {
                // updateTexImage needs the GL context current on this thread, so it follows
                // makeCurrent.
                videoSurfaceTexture.updateTexImage();
            }

            RunSingleFisheye();

            logFrame();

            // end draw
            eglRenderTarget.swapBuffers();

            if (frameAvailable) {
                frameAvailable = false;
            }
            if (pendingCameraUpdate) {
                pendingCameraUpdate = false;
            }
        }

        private void onFrameAvailable() {
            frameAvailable = true;
        }

        /**
         * Tears down in dependency order: native GL state, the external texture, then the
         * SurfaceTexture. The EGL target is released last, so the GL deletions still have a
         * context.
         */
        private void onSurfaceDestroyed() {

            AVS360LIB.AVS360_CleanGL();

            if (videoDecodeTextureId!=-1) {
                GLES20.glDeleteTextures(1, new int[] {videoDecodeTextureId }, 0);
                videoDecodeTextureId=-1;
            }

            if (videoSurfaceTexture!=null) {
                videoSurfaceTexture.release();
                videoSurfaceTexture=null;
                frameAvailable=false;
            }

            pendingCameraUpdate = false;
            AVS360LIB.AVS360_CleanGL();
            eglRenderTarget.release();
        }

        /**
         * Builds a pan vector from scroll distances the same way changePTZ does. Example:
         * distanceX -20 and distanceY 10 give x = 2 and y = -1, so the length is 2.236, cos is
         * 0.894 and sin is -0.447.
         */
        private void onScroll(ScrollDeltaHolder deltaHolder) {
            float x = -deltaHolder.deltaX * DRAG_FRICTION;
            float y = -deltaHolder.deltaY * DRAG_FRICTION;

            g_pan_vector_len = (float) Math.sqrt(x * x + y * y);
            if (g_pan_vector_len > 0) {
                g_pan_cos_theta = x / g_pan_vector_len;
                g_pan_sin_theta = y / g_pan_vector_len;
            }

            pendingCameraUpdate = true;
        }


        /**
         * Turns each Choreographer frame into an MSG_VSYNC message, so drawing runs through the
         * render handler.
         */
        private class ChoreographerCallback implements Choreographer.FrameCallback {

            @Override
            public void doFrame(long frameTimeNanos) {
                handler.sendEmptyMessage(MSG_VSYNC);
            }

        }
    }



}
