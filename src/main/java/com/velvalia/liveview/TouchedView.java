/*
 * Shows live video frames from a P2PDev camera in an image view, and lets the user pan and
 * pinch-zoom the picture or swipe to steer the camera. Frames reach updateVFrame, go through a
 * Handler to the view's thread, and are drawn into an off-screen bitmap that the view displays
 * through mMatrix. onMeasure fits and centres that bitmap, and the touch listener changes mMatrix
 * from snapshots taken when a finger goes down, with getBoundaryMatrix holding the picture inside
 * the margins. At the smallest zoom a one-finger drag pans nothing; on release it becomes pan/tilt
 * commands through sendIOCtrl_PTAction, which sends nothing more for 200 ms afterwards. Touches
 * are ignored until the first frame arrives, and frames only arrive after attachCamera.
 */
package com.velvalia.liveview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.velvalia.IAVListener;
import com.velvalia.P2PDev;

public class TouchedView extends AppCompatImageView implements GestureDetector.OnGestureListener, IAVListener{

    private static final String TAG = "TouchedView";
    private Context context;//上下文

    /**
     * Set up by the frame handler on the first frame and again when the frame size changes. While
     * it is null, minZoom0 falls back to scale 1 and getBoundaryMatrix leaves a matrix unclamped.
     */
    private Bitmap bitmap;//逻辑图片 不一定显示的就是这个图片（坐标 参数需要根据逻辑图片获取）
    private Canvas canvas;//画布
    private float bmWidth;//图片逻辑宽高
    private float bmHeight;

    private float width;//View显示宽高
    private float height;

    /**
     * Half the space left over after fitting, used to centre the picture. Example: a 1080x1920
     * view and 1280x720 frames give a fit scale of min(0.84375, 2.67) = 0.84375, a picture height
     * of 607.5, Y space (1920-607.5)/2 = 656.25 and X space 0.
     */
    private float redundantXSpace;//X轴上多余的空间，在缩放时候使用
    private float redundantYSpace;//Y轴上多余的空间，在缩放时候使用

    /**
     * Fit scale, recomputed on every first-finger down. Zooming out stops here, and at or below it
     * a drag counts as a camera swipe rather than a pan.
     */
    private float mMinScaleRange;

    /**
     * Set while a pan/tilt command is cooling down; sendIOCtrl_PTAction drops calls while it is
     * true.
     */
    private boolean lockPT = false;

    private P2PDev mCamera = null;
    private Matrix mMatrix = new Matrix();
    private Matrix mSavedMatrix = new Matrix();
    private Bitmap mLastFrame = null;
    private int mSessionChannel = -1;

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * DRAG on first finger down, ZOOM when a second finger lands or a scale gesture begins, NONE
     * when a finger lifts.
     */
    private int mMode = NONE;

    /**
     * Finger distance when the second finger went down; the zoom ratio is the current distance
     * divided by this.
     */
    private float mOldDistance;
    private float saveScale = 1f;
    PointF mMidPoint = new PointF();
    PointF mStartPoint = new PointF(); //记录手指压下时的位置

    private GestureDetector mGestureDetector; //触摸操作识别

    private ScaleGestureDetector mScaleDetector; //捏撑缩放识别

    /**
     * Stays true only while single-finger drags happen at minimum zoom. ACTION_UP turns the drag
     * into a pan/tilt command only if it is still true. It is not reset on ACTION_DOWN, so a later
     * tap without movement keeps its last value.
     */
    private boolean isSwipe = true;

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bmWidth = bm.getWidth();
        bmHeight = bm.getHeight();
    }

    public TouchedView(final Context context, AttributeSet attr){
        super(context, attr);
        super.setClickable(true);
        this.context = context;

        //捏撑缩放初期化
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        //初始平移（1,1）
        mMatrix.setTranslate(1f, 1f);
        //设置显示
        setImageMatrix(mMatrix);
        //设置为自由缩放模式
        setScaleType(ScaleType.MATRIX);

        //触摸动作识别初期化
        this.mGestureDetector = new GestureDetector(context, this);
        this.setLongClickable(true);

        this.setOnTouchListener(new OnTouchListener() {
            // The view width is split into 16 steps and the height into 5 to size a command's
            // step. A drag must pass 100 px on an axis before that axis gets a direction.
            final int MAX_HORIZON = 16;
            final int MAX_VERTICAL = 5;
            final int MOVE_DISTANCE = 100;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no frame yet the event is not consumed and the matrix is left alone.
                if(mLastFrame == null) {
                    return false;
                }

                // 委托给Gesture detectors 处理
                mScaleDetector.onTouchEvent(event);
                mGestureDetector.onTouchEvent(event);

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:  // 主点按下

                        mMode = DRAG;
                        // Refreshes the fit scale for the current size, then snapshots the matrix
                        // so each move applies the total offset from this start instead of adding
                        // up offsets.
                        minZoom0();
                        mSavedMatrix.set(mMatrix);
                        mMidPoint.set(event.getX(), event.getY());
                        mStartPoint.set(mMidPoint);
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN: // 第二个点被按下

                        mMode = ZOOM;
                        isSwipe = false;
                        // Snapshots the matrix, the starting finger distance and the midpoint that
                        // the zoom scales around.
                        mStartPoint.set(event.getX(), event.getY());
                        mSavedMatrix.set(mMatrix);
                        mOldDistance = culcDistance(event);
                        culcMidPoint(mMidPoint, event);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mMode == DRAG) {
                        	// At minimum zoom the picture does not move; the drag is kept as a
                        	// possible camera swipe.
                        	if(checkPT()) {
                        		isSwipe = true;
                        	} else {
                                isSwipe = false;
                                mMatrix.set(getDragCalibrationMatrix(mSavedMatrix, event, mStartPoint));
                        	}
                        } else if (mMode == ZOOM) {
                        	isSwipe = false;
                            mMatrix.set(getScaleCalibrationMatrix(mSavedMatrix, event, mMidPoint));;
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP: // 第二个点松开
                        // Ends both drag and zoom. A finger left on the screen does nothing until
                        // a new first-finger down.
                        mMode = NONE;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mMode == DRAG && isSwipe) {
                            mMode = NONE;
                            // With no camera, doPtzAction still runs; sendIOCtrl_PTAction then
                            // only sets the lock and timer.
                            if (mCamera == null || (mCamera != null && mCamera.getParams()
                                    .isSupportPTZ())) {
                                doPtzAction(event);
                            }
                        }
                        break;

                }
                //对图片进行缩放处理
                TouchedView.this.setImageMatrix(mMatrix);
                return true; // 表示该事件已被处理完成

            }

            /**
             * 发送PT动作
             */
            private void doPtzAction(MotionEvent event) {
                // Positive when the finger moved left or up. Example: start (500,800), end
                // (300,850): x = 200 gives horizontal code 4, and y = -50 stays under 100, so
                // vertical stays -1.
                final float x = mStartPoint.x - event.getX();
                final float y = mStartPoint.y - event.getY();

                try {
                    int pt_stepText1 = -1; // horizon
                    int pt_stepText2 = -1; //vertical

                    if (Math.abs(x) > MOVE_DISTANCE) {
                        pt_stepText1 = x < 0 ? 3 : 4;
                    }

                    if (Math.abs(y) > MOVE_DISTANCE) {
                        pt_stepText2 = y < 0 ? 1 : 2;

                    }

                    float fext1 = mStartPoint.x - event.getX();
                    float fext2 = mStartPoint.y - event.getY();
                    // Step is the distance in view-width sixteenths or view-height fifths, made
                    // positive and truncated. Example: width 1080 makes a step 67.5 px, so x = 200
                    // gives 2.96, sent as 2. A step is worked out even when its axis has no
                    // direction.
                    fext1 = fext1 / (getWidth() / (float) MAX_HORIZON);
                    fext2 = fext2 / (getHeight() / (float) MAX_VERTICAL);

                    if (fext1 < 0) {
                        fext1 = Math.abs(fext1);
                    }

                    if (fext2 < 0) {
                        fext2 = Math.abs(fext2);
                    }

                    int para1 = (int) fext1;
                    int para2 = (int) fext2;

                    sendIOCtrl_PTAction(pt_stepText1, para1, pt_stepText2, para2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only marks ZOOM when a pinch begins; onScale consumes the event without scaling.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mMode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return true;
        }

    }

    /**
     * 绑定摄像机
     */
    public void attachCamera(P2PDev camera, int channel) {
        // Registering makes the camera call updateVFrame with frames.
        camera.regAVListener(this);
        mCamera = camera;
        mSessionChannel = channel;
    }

    /**
     * 解除摄像机绑定，并清除相应对象
     */
    public void deattachCamera() {
        if(mCamera != null) {
            mCamera.unregAVListener(this);
            mSessionChannel = -1;
            mCamera = null;
            // Clearing these makes the next frame take the handler's first-frame branch; bmWidth
            // and bmHeight keep the old size.
            canvas = null;
            bitmap = null;
        }
    }

    /**
     * 获取最近图片
     */
    public synchronized Bitmap getLastFrame() {
        // The most recent frame stored by the handler, or null before any frame.
        return mLastFrame;
    }


	/**
	 * 发送PT指令
	 */
    private void sendIOCtrl_PTAction(int cmd1, int para1, int cmd2, int para2) {

    	Log.d(TAG, "sendIOCtrl_PTAction, cmdX:"+cmd1 + " step:"+para1 + " cmdY:" + cmd2 +" step:"+para2);
        if(lockPT) {
            Log.e("lock PT", "PT is lock");
            return;
        }
        lockPT = true;

        if (mCamera != null) {
            // While a command is in flight the device is told to drop P-frames. The timer below
            // clears this again, unless the camera was detached meanwhile; the lock is cleared
            // either way.
            mCamera.bNeedDropPFrame = true;
            // -1 means no movement on that axis; each axis goes out as its own command.
            if(cmd1 != -1) {
                mCamera.sendIOCtrl_PTAction(cmd1, para1);

            }

            if(cmd2 != -1) {
                mCamera.sendIOCtrl_PTAction(cmd2, para2);
            }
        }

        //用于延时200ms后发送下一个PT指令。
        new CountDownTimer(200, 200){

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Log.e("lock PT", "PT is unlock");
                lockPT = false;
                if (mCamera == null)
                    return;
                mCamera.bNeedDropPFrame = false;
            }

        }.start();
    }

	/** 为Gesture detectors 控制显示 */
    private Matrix getDragCalibrationMatrix(final Matrix m, MotionEvent event, PointF start) {

        // Works on a copy so the saved matrix stays the fixed base for every move. Example: start
        // (100,100) and finger at (160,90) translate by (+60, -10).
        Matrix tmp = new Matrix();
        tmp.set(m);
        tmp.postTranslate(event.getX() - start.x, event.getY() - start.y);

        // Clamping needs the view size, which stays 0 until onMeasure has run.
        if(height != 0 && width != 0) {
	        return getBoundaryMatrix(tmp);
        }

        return tmp;
	}

    /** 为Gesture detectors 控制显示 */
    private Matrix getScaleCalibrationMatrix(Matrix m,MotionEvent event, PointF mid) {
        float newDistance = culcDistance(event);
        // Example: fingers 200 px apart at start and 300 px now give scale 1.5, applied to the
        // saved matrix around the stored midpoint.
        float scale = newDistance / mOldDistance;       
        Matrix tmp = new Matrix();
        tmp.set(m);
        tmp.postScale(scale, scale,mid.x, mid.y);

        float[] value = new float[9];
        tmp.getValues(value);
        // value[0] is the X scale. Below the fit scale the matrix snaps to that scale placed at
        // the centring offsets; otherwise it is clamped to the margins.
        if(value[0] < mMinScaleRange) {
            tmp.setScale(mMinScaleRange, mMinScaleRange);
            tmp.postTranslate(redundantXSpace, redundantYSpace);

        } else  {

            if(height != 0 && width != 0) {
                return getBoundaryMatrix(tmp);
            }
        }
        return tmp;
    }

    /**
     * 计算图片边界,处理边界超出情况。
     */
    private Matrix getBoundaryMatrix(Matrix matrix) {

        if(bitmap != null) {
            float[] value = new float[9];
            matrix.getValues(value);

            // Maps the bitmap's corners (0,0), (w,0), (0,h) and (w,h) through the matrix to get
            // where each lands on screen.
            float pointMiddleX = value[Matrix.MTRANS_X] + value[Matrix.MSCALE_X] * 0.0f + value[Matrix.MSKEW_X] * 0.0f ;
            float pointMiddleY = value[Matrix.MTRANS_Y] + value[Matrix.MSKEW_Y] * 0.0f + value[Matrix.MSCALE_Y] * 0.0f;
            float pointX = value[Matrix.MTRANS_X] + value[Matrix.MSCALE_X] * bitmap.getWidth() + value[Matrix.MSKEW_X] * 0.0f ;
            float pointY = value[Matrix.MTRANS_Y] + value[Matrix.MSKEW_Y] * bitmap.getWidth() + value[Matrix.MSCALE_Y] * 0.0f;
            float pointZ = value[Matrix.MTRANS_X] + value[Matrix.MSCALE_X] * 0.0f + value[Matrix.MSKEW_X] * bitmap.getHeight();
            float pointF = value[Matrix.MTRANS_Y] + value[Matrix.MSKEW_Y] * 0.0f + value[Matrix.MSCALE_Y] * bitmap.getHeight();

            float pointMiddleX1 = value[Matrix.MTRANS_X] + value[Matrix.MSCALE_X] * bitmap.getWidth() + value[Matrix.MSKEW_X] * bitmap.getHeight();
            float pointMiddleY1 = value[Matrix.MTRANS_Y] + value[Matrix.MSKEW_Y] * bitmap.getWidth() + value[Matrix.MSCALE_Y] * bitmap.getHeight();

            // A left edge past the left margin snaps to it. The right-edge check runs after it, so
            // when both hold the right edge wins. Example: view 1080, margin 0, scaled width 2160
            // at trans -1500 puts the right edge at 660 < 1080, so trans becomes 1080-2160 =
            // -1080.
            if (pointMiddleX > redundantXSpace || pointZ > redundantXSpace) {
                value[Matrix.MTRANS_X] = redundantXSpace;
            }

            if (pointX < width - redundantXSpace || pointMiddleX1 < width - redundantXSpace) {
                value[Matrix.MTRANS_X] = width - redundantXSpace - (value[Matrix.MSCALE_X] * bitmap.getWidth());
            }

            if (pointMiddleY > redundantYSpace || pointY > redundantYSpace) {
                value[Matrix.MTRANS_Y] = redundantYSpace;
            }

            // Unlike the other three checks, this bottom-edge check needs both bottom corners
            // inside before it moves the picture.
            if (pointF < height - redundantYSpace && pointMiddleY1 < height - redundantYSpace) {
                value[Matrix.MTRANS_Y] = height - redundantYSpace - (value[Matrix.MSCALE_Y] * bitmap.getHeight());
            }

            matrix.setValues(value);
        }

	    return matrix;
	}

	/** 计算两指间距离 */
    private float culcDistance(MotionEvent event) {
		// Needs a second pointer; it is called on second-finger down and on moves in ZOOM mode.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
	}

	/** 计算缩放时 画面中点位置初始值*/
    private void culcMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every measure pass resets mMatrix to the centred fit, so any zoom or pan is lost.
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);

        //图片缩放倍数
        float widthScalePrecent =  width / bmWidth;
        float heightScalePrecent = height / bmHeight;
        float scalePrecent = Math.min(widthScalePrecent, heightScalePrecent);

        //图片panel有留白设定等比例缩放（必要条件图片宽高值比 = panel宽高比）
        mMatrix.setScale(scalePrecent,scalePrecent);
        setImageMatrix(mMatrix);

        saveScale = 1;
        redundantYSpace = height - (scalePrecent * bmHeight);
        redundantXSpace = width - (scalePrecent * bmWidth);
        redundantYSpace = redundantYSpace / 2;
        redundantXSpace = redundantXSpace / 2;

        mMatrix.postTranslate(redundantXSpace, redundantYSpace);
        setImageMatrix(mMatrix);
	}


    private boolean checkPT() {
    	float[] value = new float[9];
    	mMatrix.getValues(value);
    	// True when the X scale is at or below the fit scale, meaning the picture cannot be
    	// panned.
    	if(value[0] <= mMinScaleRange) {
    		return true;
    	}
    	return false;
    }

    private void minZoom0() {

    	// Fit scale is the smaller of the width and height ratios, so the whole frame stays
    	// visible.
    	if(bitmap == null) {
            mMinScaleRange = 1f;
    	} else {
            mMinScaleRange = Math.min(width / (float) bitmap.getWidth(),
                    height / (float) bitmap.getHeight());
    	}
    }

    //处理图片的Handler
    private Handler handler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            Bitmap bitmap = msg.getData().getParcelable("image");
            if(bitmap == null)
                return false;

            mLastFrame = bitmap;

            // The first frame allocates the logical bitmap and canvas. Later frames only
            // reallocate when the width or the height differs from the last size set through
            // setImageBitmap.
            if(canvas == null && TouchedView.this.bitmap == null) {
                TouchedView.this.bitmap = Bitmap.createBitmap(
                        bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                canvas = new Canvas(TouchedView.this.bitmap);
                setImageBitmap(TouchedView.this.bitmap) ;
            } else if(bmWidth != bitmap.getWidth() || bmHeight != bitmap.getHeight()) {
                TouchedView.this.bitmap = Bitmap.createBitmap(
                        bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                canvas = new Canvas(TouchedView.this.bitmap);
                try {
                    setImageBitmap(TouchedView.this.bitmap) ;
                } catch (Exception e) {
                    Log.e(TAG, "handler, setImageBitmap exception:"+e.toString());
                }
            }

            // Copies the frame into the displayed bitmap at the origin, then asks the view to
            // redraw.
            canvas.drawBitmap(bitmap, 0, 0, new Paint());
            invalidate();
            return true;
        }});

    /**
     * 接受图片
     * @param bitmap 图片
     * @param user 摄像机信息
     */
	@Override
	public void updateVFrame(Bitmap bitmap, Object user) {
        // Only wraps the frame in a message for the handler, so no drawing happens on the caller's
        // thread.
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putParcelable("image", bitmap);
        message.setData(bundle);
        handler.sendMessage(message);
	}

	/**
	 * The gesture detector's callbacks do nothing and return false; touch behaviour is all in the
	 * touch listener.
	 */
	@Override
	public boolean onDown(MotionEvent e) {//用户按下触摸屏即触发。
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) { //由1个MotionEvent ACTION_DOWN, 多个ACTION_MOVE, 1个ACTION_UP触发
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		// ignore
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) { //按下（onDown），没有松开或者拖动，执行此处
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) { //单击时实时触发 点击之后迅速松开执行此处
		return false;
	}

	/**
	 * No-op; this view uses only the frame callback from the listener.
	 */
	@Override
	public void updateAVInfo(int paramInt1, Object paramObject, int paramInt2,
			int paramInt3) {
		
	}

	@Override
	public void updateAVInfo2(int paramInt1, Object paramObject, int paramInt2,
			int paramInt3) {
		
	}
}
