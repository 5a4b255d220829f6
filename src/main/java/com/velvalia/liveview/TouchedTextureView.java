/*
 * Shows a P2PDev camera's video on a TextureView and turns touches into either pan-tilt commands
 * for the camera or a local pinch zoom of the picture. Every touch goes through TouchListener,
 * which feeds the scale and gesture detectors and then steps a small mode machine held in mMode
 * (NONE, DRAG, ZOOM, ZOOM_MOVE). From rest, a one-finger drag sends a PT command when the finger
 * lifts, and lockPT with a 200 ms timer limits how often that can happen. A second finger switches
 * to ZOOM: calScale updates the scale and performTransform applies it around cCenterPoint, and a
 * later one-finger drag while zoomed pans the view. Single taps are posted to an attached Handler,
 * and the nested listener gives the camera a Surface to draw into.
 */
package com.velvalia.liveview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import com.velvalia.P2PDev;

public class TouchedTextureView extends TextureView implements
		GestureDetector.OnGestureListener {

	private static final String TAG = "jsw-touchtexture";
	private boolean DEBUG = false;
	/**
	 * When false, a one-finger drag just returns to NONE on lift and sends no PT command.
	 */
	private boolean enableGesture = true;

	private P2PDev mCamera;
	private Canvas canvas;
	private Bitmap bitmap;
	private Context context;

	private GestureDetector mGestureDetector;	

	public final static int NONE = 0;
	public final static int DRAG = 1;
	public final static int ZOOM = 2;

	/**
	 * Set when a PT command goes out and cleared by CountDownTimerTime; while it is set, further
	 * PT requests are dropped.
	 */
	private boolean lockPT = false;

    /**
     * Finger spacing recorded at ACTION_POINTER_DOWN, used by calScale as the baseline for the
     * pinch ratio.
     */
    private float mOldDistance;
    private final float MIN_SCALE = 1f;
	/**
	 * A zoomed pan step fires only after the finger travels more than 1/30 of the view, e.g. 36 px
	 * in a 1080 px wide view.
	 */
	private final static float IMAGE_DEVIDER = 30f;

	//Moving the visible area while zoomed
	public final static int ZOOM_MOVE = 3;

	/**
	 * Used as the what and arg1 of Handler messages; both stay -1 until the four-argument
	 * attachCamera sets them.
	 */
	private int QUAD_EVENT_CMD = -1;
	private int quadViewIndex = -1;
	private Handler handler;

	private ScaleGestureDetector mScaleDetector;

	private int mMode = NONE;
	/**
	 * cScale is the scale kept when a pinch ends, while newScale follows the pinch live;
	 * performTransform draws with newScale and changeCenterPoint converts offsets with cScale.
	 */
	private float cScale = 1f;
	private float newScale = 1f;
	private Matrix mMatrix = new Matrix();
	//Start point
	private PointF mStartPoint = new PointF();	
	//Current Center
	private PointF cCenterPoint = new PointF(0, 0);

	public TouchedTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setClickable(true);
		this.context = context;
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		mGestureDetector = new GestureDetector(context, this);
		super.setLongClickable(true);
		// The same listener is installed again by attachCamera and removed by deattachCamera.
		super.setOnTouchListener(TouchListener);
	}

	//Releases the PT lock once the delay has passed
	class CountDownTimerTime extends CountDownTimer{
		@Override
		public void onFinish() {
			lockPT = false;
			if (mCamera != null){
				mCamera.bNeedDropPFrame = false;
			}
		}
		@Override
		public void onTick(long millisUntilFinished) {

		}
		public CountDownTimerTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}		
	}

	/**
	 * A cmd of -1 skips that axis, so a diagonal drag sends both commands inside one lock window.
	 * The lock and timer start even when no camera is attached.
	 */
	private void sendIOCtrl_PTAction (int cmdX, int stepX, int cmdY, int stepY) {
		if (lockPT) {
			Log.w(TAG, "sendIOCtrl_PTAction, LOCK!!!");
			return;
		} else {
			Log.i(TAG, "sendIOCtrl_PTAction, cmdX="+cmdX+" stip:"+stepX+" cmdY="+cmdY+" step:"+stepY);
		}
		lockPT = true;
		if (mCamera != null) {
			mCamera.bNeedDropPFrame = true;
			if (cmdX != -1)
				mCamera.sendIOCtrl_PTAction(cmdX, stepX);
			if (cmdY != -1)
				mCamera.sendIOCtrl_PTAction(cmdY, stepY);
		}

		CountDownTimer timer = new CountDownTimerTime(200, 200);
		timer.start();
	}

	private View.OnTouchListener TouchListener = new View.OnTouchListener() {
		// The view is split into a 16 by 5 grid, and the step sent is the number of whole cells
		// the finger crossed; MOVE_DISTANCE is the pixel travel needed before an axis moves at
		// all.
		final int MAX_HORIZON = 16;
		final int MAX_VERTICAL = 5;
		final int MOVE_DISTANCE = 100;
		float upX, upY;
		float downX, downY;
		
		public boolean onTouch(View v, MotionEvent event) {
			// Both detectors see each event before the switch, so ScaleListener.onScaleBegin can
			// already have set ZOOM.
			mScaleDetector.onTouchEvent(event);
			mGestureDetector.onTouchEvent(event);
			// Handle touch events here...
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			
				case MotionEvent.ACTION_DOWN:
					if (mMode == NONE) {
						Log.d(TAG, "Drag mode");
						mMode = DRAG;
					} else if (ZOOM == mMode) {
						Log.d(TAG, "Zoom move mode");
						mMode = ZOOM_MOVE;					
					}
					if (DEBUG)
						Log.d(TAG, "Start X="+event.getX()+" Y="+event.getY());
					//set Start point
					mStartPoint.set(event.getX(), event.getY());
					break;
					
				case MotionEvent.ACTION_UP:
					//Culc DX, DY
					float CellWidth = getWidth()/MAX_HORIZON;
					float CellHeight = getHeight()/MAX_VERTICAL;
					float dx = mStartPoint.x - event.getX();
					float dy = mStartPoint.y - event.getY();
					float stepX = dx / CellWidth;
					float stepY = dy / CellHeight;
					int intStepX = (int)Math.abs(stepX);
					int intStepY = (int)Math.abs(stepY);
					
					if(DEBUG)
						Log.d(TAG, "setp X:"+stepX+" Y:"+stepY+" x:"+intStepX+" y:"+intStepY);

					if (mMode == DRAG) {
						if (!enableGesture) {
							mMode = NONE;
							break;
						}

						if(mCamera!=null){
							if(!mCamera.mParam.isSupportPTZ()){
								Log.d(TAG, "Wrong device Type");
								mMode = NONE;
								break;
							}								
						}	

						float mdx = mStartPoint.x - event.getX();
						float mdy = mStartPoint.y - event.getY();

						try {				
							int cmdX = -1;
							int cmdY = -1;

							 // The sign of the travel picks the code: a finger moving right (mdx <
							 // 0) gives 3 and left gives 4; moving down gives 1 and up gives 2.
							 if(Math.abs(mdx) > MOVE_DISTANCE) {
								cmdX = mdx < 0 ? 3 : 4; 
							}
							if(Math.abs(mdy) > MOVE_DISTANCE) {
								cmdY = mdy < 0 ? 1 : 2; 
							}
							sendIOCtrl_PTAction (cmdX, intStepX, cmdY, intStepY);
						} catch (Exception e) {
							e.printStackTrace();
						}

						mMode = NONE;
					} else if (ZOOM_MOVE == mMode) {	
						
						// Applies whatever pan offset is left since the last ACTION_MOVE step.
						float zmdx = mStartPoint.x - event.getX();
						float zmdy = mStartPoint.y - event.getY();
						
						changeCenterPoint(zmdx, zmdy);
						Log.d(TAG, "Zoom Move New Center x="+cCenterPoint.x+" y= "+cCenterPoint.y);							
						performTransform();

						// Back to ZOOM, so the next ACTION_DOWN enters ZOOM_MOVE again.
						mMode = ZOOM;
						if (DEBUG)
							Log.d(TAG, "Finish zoom move");
					}
	
					break;
					
					
				case MotionEvent.ACTION_POINTER_UP:
					Log.d(TAG, "Mointion Pointer up");
					if (ZOOM == mMode) {
						// The scale from the last finger spacing is kept only if it is above 1;
						// otherwise the view resets, and performTransform then returns early
						// because newScale is 1.
						calScale(event, mOldDistance);
						if (newScale > 1) {
							cScale = newScale;
						} else {
							mMode = NONE;
							resetView();
						}
						performTransform();
					}
					break;
					
				case MotionEvent.ACTION_POINTER_DOWN:
					Log.d(TAG, "ACTION_POINTER_DOWN, Motion Pointer downP");
					mMode = ZOOM;
					mStartPoint.set(event.getX(), event.getY());
					PointF midPoint = new PointF(0f, 0f);
					culcMidPoint(midPoint, event);
					// Unzoomed, the zoom centres on the pinch midpoint; already zoomed, the
					// midpoint's offset from the view centre shifts the existing centre, scaled
					// down by cScale.
					if (cScale == 1f) {
						//init center point with midpoint
						cCenterPoint.set(midPoint.x, midPoint.y);
					} else {
						Log.d(TAG, "Old Center x="+cCenterPoint.x+" y= "+cCenterPoint.y);
						Log.d(TAG, "MidPoint x="+midPoint.x+" y= "+midPoint.y);
						Log.d(TAG, "Width="+getWidth()+" Height= "+getHeight());
						changeCenterPoint(midPoint.x-(getWidth()/2), midPoint.y-(getHeight()/2));
					}
					Log.d(TAG, "New Center x="+cCenterPoint.x+" y= "+cCenterPoint.y);
					mOldDistance = culcDistance(event);
					performTransform();
					break;
							
				case MotionEvent.ACTION_MOVE:
					//drag only in zoom mode
					if (mMode == DRAG) {
						//do nothing
					} else if (ZOOM == mMode) {
						calScale(event, mOldDistance);
						performTransform();
					} else if (ZOOM_MOVE == mMode) {
						float dwidth = getWidth()/IMAGE_DEVIDER;
						float dheight = getHeight()/IMAGE_DEVIDER;
						float zdx = mStartPoint.x - event.getX();
						float zdy = mStartPoint.y - event.getY();
						//if dx or dy exceeds 1/30 of the view size
						if (Math.abs(zdx) > dwidth || Math.abs(zdy) > dheight) {
							//start move
							changeCenterPoint(zdx, zdy);
							//update start point with current
							mStartPoint.set(event.getX(), event.getY());
							if (DEBUG)
								Log.d(TAG, "Zoom Move New Center x="+cCenterPoint.x+" y= "+cCenterPoint.y);							
							performTransform();
						}
					}
					break;
			}
			return false;
		}
	};

	public void attachCamera(P2PDev camera, int index) {
		super.setOnTouchListener(TouchListener);
		mCamera = camera;
	}

	public void attachCamera(P2PDev camera, Handler h, int event_index, int view_index) {
		super.setOnTouchListener(TouchListener);
		this.mCamera = camera;
		this.handler = h;
		this.QUAD_EVENT_CMD = event_index;
		this.quadViewIndex = view_index; 
	}

	/**
	 * Removing the listener stops all touch handling, and the camera, canvas and bitmap references
	 * are cleared.
	 */
	public void deattachCamera() {
		super.setOnTouchListener(null);
		if (this.mCamera != null) {
			this.mCamera = null;
			this.canvas = null;
			this.bitmap = null;
		}
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		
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
	 * Screen offsets are divided by cScale to get unscaled units, then the centre is clamped so
	 * the visible window (view size / cScale) stays inside the view. E.g. with width 1000 and
	 * cScale 2, skipx is 250, so x stays in [250, 750], and dx 200 moves it by 100.
	 */
	private void changeCenterPoint (float dx, float dy) {
		float newX = cCenterPoint.x + (dx/cScale);
		float newY = cCenterPoint.y + (dy/cScale);
		float skipx = (getWidth()/cScale)/2;
		float skipy = (getHeight()/cScale)/2;
		if ((newX-skipx) < 0) {
			newX = skipx;
		}
		if (newX+skipx > getWidth()) {
			newX = getWidth()-skipx;
		}
		if ((newY-skipy) < 0) {
			newY = skipy;
		}
		if (newY+skipy > getHeight()) {
			newY = getHeight() - skipy;
		}
		cCenterPoint.set(newX, newY);
		
	}

	/**
	 * lt_x/lt_y is the clamped top-left of the visible window; translating by its negative and
	 * then scaling puts it at the screen origin. E.g. width 1000, newScale 2, centre x 300 gives
	 * lt_x 50, so content 50..550 fills the view.
	 */
	private void performTransform() {
		//NOTE: Only use newScale
		if (newScale <= 1) {
			//reset in ACTION_POINTER_UP
			return;
		}
		//Translate and scale the view around the current center point
		float lt_x = cCenterPoint.x - (getWidth()/newScale)/2;
		float lt_y = cCenterPoint.y - (getHeight()/newScale)/2;
		if (lt_x < 0) {
			lt_x = 0;
		} else if (lt_x + (getWidth()/newScale) > getWidth() ) {
			lt_x = getWidth() - (getWidth()/newScale);
		}
		if (lt_y < 0) {
			lt_y = 0;
		} else if (lt_y + (getHeight()/newScale) > getHeight()) {
			lt_y = getHeight() - (getHeight()/newScale);
		}
		Log.d(TAG, "Begin Point x = "+lt_x+" y="+lt_y);
		mMatrix.setTranslate(-1*lt_x, -1*lt_y);
		mMatrix.postScale(newScale, newScale);
		setTransform(mMatrix);
	}

    /**
     * E.g. cScale 1, old spacing 200, new spacing 300 gives 1.5. The ratio is checked against the
     * previous newScale, not cScale, so changes within 10% are held back as jitter.
     */
    private void calScale(MotionEvent event, float oldDistance) {
        //At least 2 pointers are needed
        if(event.getPointerCount() < 2)
            return;

        //calculate the distance
        float newDistance = culcDistance(event);
        float oldScale = newScale;
        //calculate the new scale with old scale
        newScale = cScale*(newDistance / oldDistance);
        //if the scale change is less than 10% ignore
        if ((newScale/oldScale) < 1.1 && (newScale/oldScale) > 0.9) {
        	newScale = oldScale;
        }
        //never go below MIN_SCALE
        if (newScale < MIN_SCALE) {
        	newScale = MIN_SCALE;
        }
        Log.d(TAG, "newScale ="+newScale);
    }
    
    /**
     * Returns to scale 1 with an identity matrix; called when a pinch ends at or below 1 and when
     * the surface size changes.
     */
    public void resetView() {
		Log.d(TAG, "Reset View");
		
		//re-init
		cScale = MIN_SCALE;
		newScale = MIN_SCALE;
		cCenterPoint.set(0, 0);
		//reset matrix
		mMatrix.setScale(1, 1);
		mMatrix.postTranslate(0, 0);
		setTransform(mMatrix);
	}

    /**
     * Reads pointer indices 0 and 1, so at least two pointers must be down: calScale checks this,
     * and ACTION_POINTER_DOWN implies it.
     */
    private float culcDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x*x + y*y);
    }
    
    private void culcMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x/2 , y/2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/*Gesture Listener*/
	@Override
	public void onLongPress(MotionEvent paramMotionEvent) {
		if (DEBUG)
			Toast.makeText(this.context, "onLongPress", Toast.LENGTH_SHORT).show();
		if (handler != null )
			handler.obtainMessage(QUAD_EVENT_CMD, quadViewIndex, 9, mCamera);
	}

	@Override
	public boolean onDown(MotionEvent paramMotionEvent) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent paramMotionEvent1,
			MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent paramMotionEvent) {

	}

	@Override
	public boolean onScroll(MotionEvent paramMotionEvent1,
			MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {		
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent paramMotionEvent) {
		if (DEBUG)
			Toast.makeText(this.context, "onSingleTapUp", Toast.LENGTH_SHORT).show();
		// Posts arg2 1 with the view index and the camera, and claims the tap only when a Handler
		// is attached.
		if (handler != null) {
			Message m = handler.obtainMessage(QUAD_EVENT_CMD, quadViewIndex, 1, mCamera);
			m.sendToTarget();
			return true;
		}
		return false;
	}

	/**
	 * Wraps each SurfaceTexture in a Surface for the camera, recreating it and resetting zoom on
	 * size change, and detaching and releasing it on destroy.
	 */
	public static class TouchedSurfaceTextureListener implements TextureView.SurfaceTextureListener{
		public String TAG = TouchedSurfaceTextureListener.class.getSimpleName();
		public boolean DEBUG = false;
		private TouchedTextureView mView;
		private Surface mSurface;
		
		public TouchedSurfaceTextureListener(TouchedTextureView view) {
			if (DEBUG)
				Log.d(TAG, "TouchedSurfaceTextureListener(): " + view);
			mView = view;
		}
		
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			if (DEBUG)
				Log.d(TAG, "onSurfaceTextureAvailable(): " + width + "x" + height + " @ " + surface);
			
			// With no camera attached, no Surface is created.
			if (mView.mCamera == null) {
				Log.w(TAG, "Lost P2PDev target!");
				return ;
			}
			mSurface = new Surface(surface);
			mView.mCamera.setSurface(mSurface);
		}
		
		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			if (DEBUG)
				Log.d(TAG, "onSurfaceTextureSizeChanged(): " + width + "x" + height + " @ " + surface);
			
			if (mView.mCamera == null) {
				Log.w(TAG, "Lost P2PDev target!");
				return ;
			}
			// The camera is detached before the old Surface is released, so it never holds a
			// released surface.
			mView.mCamera.setSurface(null);
			if (mSurface != null)
				mSurface.release();
			mSurface = new Surface(surface);
			mView.mCamera.setSurface(mSurface, width, height);
			//Reset View
			mView.resetView();
		}
		
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			if (DEBUG)
				Log.d(TAG, "onSurfaceTextureDestroyed(): " + surface);
			if (mView.mCamera != null)
				mView.mCamera.setSurface(null);
			if (mSurface != null) {
				mSurface.release();
				mSurface = null;
			}
			// Returning true lets TextureView release the SurfaceTexture itself.
			return true;
		}
		
		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			if (DEBUG)
				Log.d(TAG, "onSurfaceTextureUpdated(): " + surface);
		}
	}
}
