package com.velvalia.app02hd.dev.views.bean;

/**
 * Events of the time ruler: dragging, the cursor's time when the drag ends, and the zoom limits.
 */
public interface OnBarMoveListener {
    /**
     * Called on the UI thread. bottomValue is the cursor's time in ms when the finger lifts.
     */
    void onBarMoveFinish(long bottomValue);

    void onBarMoving(long moveLenght);

    void onMoveExceedStartTime();

    void onMoveExceedEndTime();

    void onDragBar(boolean isLeft, long value);

    void onMaxScale();

    void onMinScale();
}
