/*
 * Draws an editable overlay that is either a grid of cells or up to three rectangular zones,
 * chosen by maskType. In the grid modes (motion 5x5, private 40x24), gestures map touch points to
 * cells and flip bytes in maskArrays between '1' and '0'. Each cell is painted into an offscreen
 * bitmap through the shared canvas cv and paint drawPaint, and onDraw only copies that bitmap to
 * the screen. In the area modes, a drag previews a rectangle in the first free zone and the touch
 * listener stores it on release. Zones are kept in mRoiArrays as left, top, right, bottom pixels
 * and are redrawn from scratch into a fresh bitmap. onSizeChanged picks the bitmap kind from the
 * mode current at that moment, and setMaskType does not rebuild the bitmap.
 */
package com.lorsatec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.torriza.sighthd.R;
import com.p2p.extend.Ex_IOCTRLROI;

import java.util.ArrayList;
import java.util.Arrays;

public class DrawView extends View {

    private final boolean DEBUG = false;
    private final String TAG = DrawView.class.getSimpleName();
    private final int GIRD_COLOR = Color.BLACK;
    /**
     * The mask bytes are the ASCII digits '1' and '0', so getPrivacyMask hands out a string of
     * digit characters, one per cell.
     */
    private final byte MASK_SELECT = '1';
    private final byte MASK_CANCEL = '0';
    private int maskType = MASK_TYPE_MOTION;
    private final Paint bmPaint;
    private final Paint drawPaint;
    private final Canvas cv;
    private Bitmap mBmpMask;
    private float mGridWidth, mGridHeight;
    private int mViewWidth, mViewHeight;
    private int mColumnIdx, mRowIdx;
    /**
     * These are floats so that mViewWidth / COLUMNS keeps fractional cell sizes; cell indices are
     * cast back to int wherever they are used.
     */
    private float COLUMNS, ROWS;
    /**
     * Row-major cell states, index = x + y * COLUMNS; for the 5x5 grid, cell (2, 3) is index 17.
     */
    private byte maskArrays[];
    private int[] mRoiCoordinates;
    private float mRoiStartX;
    private float mRoiStartY;
    private GestureDetector mGestureDetector;
    private final int[] mDrawPaintColors = {
            R.color.roi_zone1_color,
            R.color.roi_zone2_color,
            R.color.roi_zone3_color
    };
    private final int MAX_ROI_RECTANGLE = mDrawPaintColors.length;
    /**
     * One float[4] per zone. The list stays empty until setRoiZoneCoordinates fills it, and while
     * it is empty setCoordinate and getRoiZoneNonUsedIndex find no zone.
     */
    private final ArrayList<float[]> mRoiArrays = new ArrayList<>();

    public interface onRoiZoneCallback {
        void onZoneChange(int zone, float coordinate[]);
    }

    private static final int COLUMNS_MOTION = 5;
    private static final int ROWS_MOTION = 5;
    private static final int COLUMNS_PRIVATE = 40;
    private static final int ROWS_PRIVATE = 24;

    public static final int MASK_TYPE_MOTION = 0;
    public static final int MASK_TYPE_PRIVATE = 1;
    public static final int MASK_TYPE_ROI = 2;
    public static final int MASK_TYPE_RONI = 3;

    private onRoiZoneCallback monRoiZoneCallback;

    public DrawView(Context context) {
        super(context);
        bmPaint = new Paint();
        drawPaint = new Paint();
        cv = new Canvas();
        mBmpMask = null;
        mViewWidth = 0;
        mViewHeight = 0;
        mColumnIdx = -1;
        mRowIdx = -1;
        COLUMNS = COLUMNS_MOTION;
        ROWS = ROWS_MOTION;
        // Both constructors start in motion mode, giving 25 cells.
        maskArrays = new byte[(int) (COLUMNS * ROWS)];
        mRoiCoordinates = null;
        init(context);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bmPaint = new Paint();
        drawPaint = new Paint();
        cv = new Canvas();
        mBmpMask = null;
        mViewWidth = 0;
        mViewHeight = 0;
        mColumnIdx = -1;
        mRowIdx = -1;
        COLUMNS = COLUMNS_MOTION;
        ROWS = ROWS_MOTION;
        maskArrays = new byte[(int) (COLUMNS * ROWS)];
        mRoiCoordinates = null;
        init(context);
    }

    public boolean isAreaSelection() {
        return maskType == MASK_TYPE_ROI || maskType == MASK_TYPE_RONI;
    }

    public void init(Context c) {
        mGestureDetector = new GestureDetector(c, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (isAreaSelection()) {
                    mRoiStartX = e.getX();
                    mRoiStartY = e.getY();
                    DrawRoiRect();
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (isAreaSelection()) {
                    Log.d(TAG, "onSingleTapUp");
                    return false;
                }
                return inverseMaskRectangle(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (isAreaSelection()) return DrawRoiRect(e1, e2);
                return calcGridPosition(e2);
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        // With long press disabled, a finger that pauses mid-drag keeps producing onScroll calls
        // instead of ending the gesture.
        mGestureDetector.setIsLongpressEnabled(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setLongClickable(false);
        setOnTouchListener((v, event) -> {
            mGestureDetector.onTouchEvent(event);
            // On ACTION_UP in area mode, a dragged rectangle with non-zero size is stored in the
            // first free zone. If every zone is used, the index is -1 and setCoordinate does nothing.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isAreaSelection()) {
                    // Both coordinates must differ from the start, so a purely horizontal or
                    // vertical drag is not stored.
                    if (event.getX() != mRoiStartX && event.getY() != mRoiStartY)
                        setCoordinate(getRoiZoneNonUsedIndex(),
                                adjustCoordinates(mRoiStartX, mRoiStartY, event.getX(), event.getY()));
                    return true;
                }
            }
            v.performClick();
            return true;
        });
        // Every cell starts cleared.
        initMaskBinary();
    }

    public void setColumnsAndRows(int columns, int rows) {
        this.COLUMNS = columns;
        this.ROWS = rows;
        // The old mask contents are discarded. The grid cell size is recomputed here and in
        // onSizeChanged, so it matches the current grid.
        maskArrays = new byte[(int) (COLUMNS * ROWS)];
        // Before layout mViewWidth is 0, which gives a cell size of 0; calcGridPosition rejects
        // that case.
        mGridWidth = mViewWidth / COLUMNS;
        mGridHeight = mViewHeight / ROWS;
    }

    public void setTwoFifthsOfTheRight() {
        fillRows(3, 5, false);
        invalidate();
    }

    public void setThreeFifthsOfTheLeft() {
        fillRows(3, 5, true);
        invalidate();
    }

    /**
     * Splits the columns at pixel pos and sets every row the same way. A column is inside when its
     * left edge is below pos. Example: width 500, 5 columns, 3/5 gives pos 300, so columns 0 to 2
     * (left edges 0, 100, 200) are inside and 3 and 4 are not. With isLeft true the inside is
     * selected; with false the inside is cleared and the rest selected.
     */
    public void fillRows(int part, int whole, boolean isLeft) {
        Log.d(TAG, "Fill rows, weight " + part + "/" + whole + ", fill of the " + (isLeft ? "Left " : "Right"));
        int pos = (int) (mViewWidth * ((float) part / whole));
        for (int h = 0; h < ROWS; h++) {
            for (int w = 0; w < COLUMNS; w++) {
                boolean inArea = (int) (w * mGridWidth) < pos;
                if (inArea) setMaskBinary(w, h, isLeft ? MASK_SELECT : MASK_CANCEL);
                else setMaskBinary(w, h, isLeft ? MASK_CANCEL : MASK_SELECT);
                // Each cell is repainted at once, so the bitmap must already exist.
                drawRectangleFromMaskArrays(w, h);
            }
        }
    }

    public void cleanMask() {
        initMaskBinary();
        drawMaskFromArrays();
        invalidate();
    }

    public void drawMaskFromArrays() {
        for (int h = 0; h < ROWS; h++) {
            for (int w = 0; w < COLUMNS; w++) {
                drawRectangleFromMaskArrays(w, h);
            }
        }
    }

    /**
     * Bit w is set when cell w is cleared; for the 5x5 grid that uses bits 0 to 24. Example: only
     * cells 0 and 1 selected gives bits 2 to 24 set.
     */
    public int getMaskOfInverse() {
        int mask_inverse = 0;
        for (int w = 0; w < maskArrays.length; w++) {
            if (getMaskBinary(w) == MASK_CANCEL) mask_inverse |= (1 << w);
        }
        return mask_inverse;
    }

    /**
     * The reverse of getMaskOfInverse. It only updates the bytes; the caller must call
     * drawMaskFromArrays and invalidate to show them.
     */
    public void setMaskOfInverse(int mask_inverse) {
        initMaskBinary();
        for (int w = 0; w < maskArrays.length; w++) {
            setMaskBinary(w, ((mask_inverse & (1 << w)) != 0) ? MASK_CANCEL : MASK_SELECT);
        }
    }

    /**
     * Returns the live array, so changes made by the caller alter the view's state directly.
     */
    public byte[] getPrivacyMask() {
        return maskArrays;
    }

    /**
     * Each setCoordinate call fires the callback and redraws, so listeners see three clears
     * followed by zone 0 covering the whole view.
     */
    public void setRoiZoneFull() {
        clearCoordinates();
        setCoordinate(0, new float[]{0, 0, mViewWidth, mViewHeight});
    }

    private void clearCoordinates() {
        for (int z = 0; z < MAX_ROI_RECTANGLE; z++) {
            clearRoiZone(z);
        }
    }

    public void clearRoiZone(int zone) {
        setCoordinate(zone, new float[]{0, 0, 0, 0});
    }

    /**
     * Normalises a drag in any direction to left, top, right, bottom; (300,200) to (100,50) gives
     * {100, 50, 300, 200}.
     */
    private float[] adjustCoordinates(float x1, float y1, float x2, float y2) {
        return new float[]{Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2)};
    }

    /**
     * An out-of-range zone, including the -1 from getRoiZoneNonUsedIndex, is ignored without a
     * callback or redraw.
     */
    private void setCoordinate(int zone, float coordinates[]) {
        if (zone >= 0 && zone < mRoiArrays.size()) {
            mRoiArrays.set(zone, coordinates);
            if (monRoiZoneCallback != null) monRoiZoneCallback.onZoneChange(zone, coordinates);
            DrawRoiRect();
        }
    }

    private int getRoiZoneNonUsedIndex() {
        for (int i = 0; i < mRoiArrays.size(); i++) {
            // A zone counts as free when its bottom y is 0, matching the presence test in
            // DrawRoiRect. Cleared zones are all zeros.
            if (mRoiArrays.get(i)[3] == 0) return i;
        }
        return -1;
    }

    /**
     * Expects 12 values, four per zone, on a 0 to 10000 scale and converts them to pixels; on a
     * 1000 px wide view, 2500 becomes 250. The whole list is replaced, so stale zones are dropped.
     */
    private void setRoiZoneCoordinates(int[] coordinates) {
        mRoiArrays.clear();
        // idx is recomputed after z++, so it takes the values 0, 4 and 8.
        for (int z = 0, idx = 0; z < 3; z++, idx = z * 4) {
            float[] zone = new float[]{
                    (float) (coordinates[idx] * mViewWidth / 10000.0),
                    (float) (coordinates[idx + 1] * mViewHeight / 10000.0),
                    (float) (coordinates[idx + 2] * mViewWidth / 10000.0),
                    (float) (coordinates[idx + 3] * mViewHeight / 10000.0),
            };
            mRoiArrays.add(z, zone);
            if (monRoiZoneCallback != null) monRoiZoneCallback.onZoneChange(z, zone);
        }
        DrawRoiRect();
    }

    /**
     * The values are only stored here and are applied at the next onSizeChanged, once the view
     * size is known.
     */
    public void saveCoordinates(int[] coordinates) {
        this.mRoiCoordinates = coordinates;
    }

    public int[] getRectangle() {
        return Ex_IOCTRLROI.getRectangleCoordinate(mViewWidth, mViewHeight, mRoiArrays);
    }

    /**
     * Copies only when the length matches the current grid, and does not redraw.
     */
    public void setPrivacyMask(byte newMask[]) {
        if (newMask != null && newMask.length == maskArrays.length) {
            System.arraycopy(newMask, 0, maskArrays, 0, maskArrays.length);
        } else {
            Log.e(TAG, "setMask, recevMask arrays length not match.");
        }
    }

    private void initMaskBinary() {
        Arrays.fill(maskArrays, MASK_CANCEL);
    }

    private byte getMaskBinary(int position_x, int position_y) {
        if (position_x > COLUMNS || position_y > ROWS) return MASK_CANCEL;
        return getMaskBinary((int) (position_x + position_y * COLUMNS));
    }

    /**
     * Out-of-range positions return -1, which is neither state, so drawRectangleFromMaskArrays
     * paints nothing for them.
     */
    private byte getMaskBinary(int position) {
        if (position < 0 || position >= maskArrays.length) {
            return -1;
        }
        return maskArrays[position];
    }

    /**
     * Coordinates outside the grid are ignored rather than wrapped into another row.
     */
    private void setMaskBinary(int position_x, int position_y, byte value) {
        if (position_x < 0 || position_x >= COLUMNS || position_y < 0 || position_y >= ROWS) return;
        setMaskBinary((int) (position_x + position_y * COLUMNS), value);
    }

    private void setMaskBinary(int index, byte value) {
        if (index < 0 || index >= maskArrays.length) {
            return;
        }
        maskArrays[index] = value;
    }

    /**
     * Each call creates a new transparent bitmap, so every zone redraw starts empty. createBitmap
     * rejects zero sizes, so this needs the view to be laid out.
     */
    private void createRoiBmpMask() {
        mBmpMask = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
        cv.setBitmap(mBmpMask);
    }

    /**
     * Draws a 10 px outline in the zone's colour, then that zone's icon inset 20 px from the
     * top-left corner and scaled by 1.2.
     */
    private void drawRoiZoneRectangle(int zone, float x1, float y1, float x2, float y2) {
        float[] adjustCoordinate = adjustCoordinates(x1, y1, x2, y2);
        RectF rectF = new RectF(adjustCoordinate[0], adjustCoordinate[1], adjustCoordinate[2], adjustCoordinate[3]);
        drawPaint.setStrokeWidth(10);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setColor(getResources().getColor(mDrawPaintColors[zone <= mDrawPaintColors.length ? zone : 0]));
        cv.drawRect(rectF, drawPaint);
        int resId;
        switch (zone) {
            case 1:
                resId = R.drawable.ic_roi_setting_zone2_default;
                break;
            case 2:
                resId = R.drawable.ic_roi_setting_zone3_default;
                break;
            default:
                resId = R.drawable.ic_roi_setting_zone1_default;
                break;
        }
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        VectorDrawable vectorImage = (VectorDrawable) drawable;
        int offset = 20;
        int left = (int) (rectF.left + offset);
        int top = (int) (rectF.top + offset);
        int right = (int) (left + vectorImage.getIntrinsicHeight() * 1.2f);
        int bottom = (int) (top + vectorImage.getIntrinsicWidth() * 1.2f);
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(cv);
    }

    /**
     * Fills the whole bitmap with faint black (alpha 15) as the background behind the cells. The
     * ADD mode set afterwards is replaced by SRC in drawMaskRectangle before any cell is drawn.
     */
    private void createBmpMask(int width, int height) {
        mBmpMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        cv.setBitmap(mBmpMask);
        drawPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        drawPaint.setColor(GIRD_COLOR);
        drawPaint.setAlpha(15);
        cv.drawRect(0, 0, width, height, drawPaint);
        drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        drawMaskFromArrays();
        String msg = "w:" + mBmpMask.getWidth() + " h:" + mBmpMask.getHeight();
        Log.d(TAG, "createBmpMask, " + msg);
    }

    /**
     * Sizes and cell dimensions are set before any bitmap work, because both bitmap paths draw at
     * these sizes. In area mode without saved coordinates, mRoiArrays is left as it was and only
     * an empty bitmap is created.
     */
    @Override
    public void onSizeChanged(int width, int height, int owidth, int oheight) {
        mViewWidth = width;
        mViewHeight = height;
        mGridWidth = mViewWidth / COLUMNS;
        mGridHeight = mViewHeight / ROWS;
        if (isAreaSelection()) {
            if (mRoiCoordinates != null) setRoiZoneCoordinates(mRoiCoordinates);
            else createRoiBmpMask();
        } else {
            createBmpMask(width, height);
        }
        String msg = "w:" + width + " h:" + height + " grid w:" + mGridWidth + " h:" + mGridHeight;
        Log.i(TAG, "onSizeChanged, " + msg);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // mBmpMask is first created in onSizeChanged, which the framework runs before the first
        // draw.
        canvas.drawBitmap(mBmpMask, 0f, 0f, bmPaint);
        super.onDraw(canvas);
    }

    public void DrawRoiRect() {
        createRoiBmpMask();
        for (int i = 0; i < mRoiArrays.size(); i++) {
            float[] flg = mRoiArrays.get(i);
            // A zone is drawn when its last value, the bottom y, is non-zero, which is the same
            // test getRoiZoneNonUsedIndex uses.
            boolean isDraw = flg[flg.length - 1] != 0;
            if (isDraw) drawRoiZoneRectangle(i, flg[0], flg[1], flg[2], flg[3]);
        }
        invalidate();
    }

    /**
     * Redraws the stored zones, then overlays the drag in the colour of the zone it would fill.
     * When all zones are used it draws nothing and returns false.
     */
    private boolean DrawRoiRect(MotionEvent e1, MotionEvent e2) {
        int idx = getRoiZoneNonUsedIndex();
        if (idx > -1) {
            DrawRoiRect();
            drawRoiZoneRectangle(idx, e1.getX(), e1.getY(), e2.getX(), e2.getY());
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Converts the finger position to a cell; on a 500x500 view with 5x5 cells, (260, 130) is cell
     * (2, 1). mColumnIdx and mRowIdx hold the last painted cell, as set by drawRectangle, so a
     * drag does not repaint the same cell on every move event.
     */
    private boolean calcGridPosition(MotionEvent e) {
        if (mGridWidth <= 0 || mGridHeight <= 0) {
            Log.e(TAG, "calcGridPosition, mGrid width or height <= 0");
            return false;
        }
        int x = (int) (e.getX() / mGridWidth);
        int y = (int) (e.getY() / mGridHeight);
        // Paints when the column changed within range, or when the row changed and the cell is
        // still cleared; cells are only ever selected here.
        if ((mColumnIdx != x && x < COLUMNS) || (mRowIdx != y && y < ROWS && getMaskBinary(x, y) == MASK_CANCEL)) {
            if (drawMaskRectangle(x, y)) setMaskBinary(x, y, MASK_SELECT);
            invalidate();
        }
        return true;
    }

    private void drawRectangleFromMaskArrays(int w, int h) {
        if (getMaskBinary(w, h) == MASK_SELECT) {
            drawMaskRectangle(w, h);
        } else if (getMaskBinary(w, h) == MASK_CANCEL) {
            clearMaskRectangle(w, h);
        }
    }

    /**
     * Toggles one cell. The byte changes only when the paint succeeded, so the bytes and the
     * bitmap stay in step.
     */
    private boolean inverseMaskRectangle(MotionEvent e) {
        int x = (int) (e.getX() / mGridWidth);
        int y = (int) (e.getY() / mGridHeight);
        boolean isDrawOk;
        if (getMaskBinary(x, y) == MASK_CANCEL) {
            isDrawOk = drawMaskRectangle(x, y);
            if (isDrawOk) setMaskBinary(x, y, MASK_SELECT);
        } else {
            isDrawOk = clearMaskRectangle(x, y);
            if (isDrawOk) setMaskBinary(x, y, MASK_CANCEL);
        }
        if (isDrawOk) invalidate();
        return isDrawOk;
    }

    private boolean drawMaskRectangle(int x, int y) {
        // Selected cells use alpha 210 and cleared cells alpha 30. With SRC mode these values
        // replace the pixels rather than blend with them.
        return drawMaskRectangle(x, y, 210);
    }

    private boolean clearMaskRectangle(int x, int y) {
        return drawMaskRectangle(x, y, 30);
    }

    private boolean drawMaskRectangle(int x, int y, int alpha) {
        drawPaint.setColor(GIRD_COLOR);
        drawPaint.setAlpha(alpha);
        drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        return drawRectangle(x, y);
    }

    /**
     * Records the cell as the last one painted for calcGridPosition. Leaves a 1 px gap on the
     * right and bottom so grid lines show through; with a cell width of 100, column 2 spans 200 to
     * 299.
     */
    private boolean drawRectangle(int x, int y) {
        if (cv == null || drawPaint == null) {
            Log.e(TAG, "drawRectangle, null point exception, cv or drawPaint are null");
            return false;
        }
        mColumnIdx = x;
        mRowIdx = y;
        int left = (int) (mColumnIdx * mGridWidth);
        int top = (int) (mRowIdx * mGridHeight);
        int right = (int) (left + mGridWidth - 1);
        int bottom = (int) (top + mGridHeight - 1);
        cv.drawRect(left, top, right, bottom, drawPaint);
        return true;
    }

    /**
     * Grid modes resize the grid and discard the mask. Area modes clear the zones, which has no
     * effect until mRoiArrays has been filled.
     */
    public void setMaskType(int mode) {
        this.maskType = mode;
        if (maskType == MASK_TYPE_MOTION) {
            setColumnsAndRows(COLUMNS_MOTION, ROWS_MOTION);
        } else if (maskType == MASK_TYPE_PRIVATE) {
            setColumnsAndRows(COLUMNS_PRIVATE, ROWS_PRIVATE);
        } else if (isAreaSelection()) {
            clearCoordinates();
        }
    }

    public int getMaskType() {
        return maskType;
    }

    public void setRoiZoneChangeCallback(onRoiZoneCallback cb) {
        monRoiZoneCallback = cb;
    }

}
