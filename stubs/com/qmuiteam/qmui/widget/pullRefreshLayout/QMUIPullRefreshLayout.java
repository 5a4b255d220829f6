// Stand-in for QMUI Android (com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout):
// pull-to-refresh around one content view; only the members the app calls (including the
// private field mRefreshView, which the app reads by reflection).
package com.qmuiteam.qmui.widget.pullRefreshLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pulling the content down while it is scrolled to its top moves it down; letting go past the
 * refresh offset keeps it there, spins the refresh view and calls {@link OnPullListener#onRefresh()}
 * until {@link #finishRefresh()}.
 */
public class QMUIPullRefreshLayout extends ViewGroup {
    private RefreshView mRefreshView;
    private View mTargetView;
    private OnPullListener mListener;
    private final int mTouchSlop;
    private final int mRefreshViewSize;
    private final int mRefreshOffset;
    private boolean mIsRefreshing;
    private boolean mIsDragging;
    private float mInitialDownY;
    private int mTargetOffset;

    public QMUIPullRefreshLayout(Context context) {
        this(context, null);
    }

    public QMUIPullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshViewSize = (int) (40 * density);
        mRefreshOffset = (int) (64 * density);
        mRefreshView = new RefreshView(context);
        addView(mRefreshView);
    }

    public void setOnPullListener(OnPullListener listener) {
        mListener = listener;
    }

    public View getTargetView() {
        ensureTargetView();
        return mTargetView;
    }

    private void ensureTargetView() {
        if (mTargetView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mRefreshView) {
                    mTargetView = child;
                    break;
                }
            }
        }
    }

    /** Starts a refresh as if the user had pulled, once the current message is handled. */
    public void setToRefreshDirectly() {
        post(() -> {
            moveTarget(mRefreshOffset);
            startRefresh();
        });
    }

    /**
     * Snaps the content and the refresh view straight back to offset 0 with no animation, whereas
     * the library scrolls them back smoothly.
     */
    public void finishRefresh() {
        mIsRefreshing = false;
        mRefreshView.stop();
        moveTarget(0);
    }

    private void startRefresh() {
        if (mIsRefreshing) {
            return;
        }
        mIsRefreshing = true;
        mRefreshView.start();
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    /**
     * Both listener calls get the same content offset here; the library reports the refresh view's
     * own offset to onMoveRefreshView, worked out by its offset calculator, so the two values can
     * differ.
     */
    private void moveTarget(int offset) {
        ensureTargetView();
        mTargetOffset = offset;
        if (mTargetView != null) {
            mTargetView.setTranslationY(offset);
        }
        mRefreshView.setTranslationY(offset);
        mRefreshView.setProgress(Math.min(1f, offset / (float) mRefreshOffset));
        if (mListener != null) {
            mListener.onMoveTarget(offset);
            mListener.onMoveRefreshView(offset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTargetView();
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (mTargetView != null) {
            mTargetView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        mRefreshView.measure(MeasureSpec.makeMeasureSpec(mRefreshViewSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mRefreshViewSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTargetView();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (mTargetView != null) {
            mTargetView.layout(left, top, left + mTargetView.getMeasuredWidth(), top + mTargetView.getMeasuredHeight());
        }
        // The refresh view waits just above the top edge and comes down with the content.
        int refreshLeft = (getMeasuredWidth() - mRefreshViewSize) / 2;
        int refreshTop = top - mRefreshViewSize - (mRefreshOffset - mRefreshViewSize) / 2;
        mRefreshView.layout(refreshLeft, refreshTop, refreshLeft + mRefreshViewSize, refreshTop + mRefreshViewSize);
    }

    private boolean canPull() {
        ensureTargetView();
        return isEnabled() && !mIsRefreshing && mTargetView != null && !mTargetView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mInitialDownY > mTouchSlop) {
                    mIsDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                break;
        }
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull() && !mIsDragging) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The content follows the finger at half its speed, down to twice the refresh offset.
                int offset = (int) Math.max(0, Math.min(mRefreshOffset * 2, (ev.getY() - mInitialDownY) / 2));
                moveTarget(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                if (mTargetOffset >= mRefreshOffset) {
                    moveTarget(mRefreshOffset);
                    startRefresh();
                } else {
                    moveTarget(0);
                }
                return true;
        }
        return false;
    }

    public interface OnPullListener {
        void onMoveTarget(int offset);

        void onMoveRefreshView(int offset);

        void onRefresh();
    }

    /** A ring that fills as the content is pulled and spins while refreshing. */
    public static class RefreshView extends ImageView {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mRect = new RectF();
        private float mProgress;
        private boolean mRunning;
        private float mRotation;

        public RefreshView(Context context) {
            super(context);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setColor(Color.GRAY);
        }

        /** The ring takes the first colour. */
        public void setColorSchemeColors(int... colors) {
            // The library's refresh view cycles its spinner through every colour given; this one
            // ignores all but the first.
            if (colors != null && colors.length > 0) {
                mPaint.setColor(colors[0]);
                invalidate();
            }
        }

        void setProgress(float progress) {
            mProgress = progress;
            invalidate();
        }

        void start() {
            mRunning = true;
            invalidate();
        }

        void stop() {
            mRunning = false;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float stroke = getWidth() / 10f;
            mPaint.setStrokeWidth(stroke);
            mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
            float sweep = mRunning ? 270 : 300 * mProgress;
            canvas.drawArc(mRect, mRotation - 90, sweep, false, mPaint);
            if (mRunning) {
                mRotation = (mRotation + 10) % 360;
                postInvalidateOnAnimation();
            }
        }
    }
}
