/*
 * Caps a RecyclerView's measured height at a maximum read from its styled attributes. The
 * constructors that take attributes read the first attribute of the MaxHeightRecyclerView
 * styleable, and onMeasure then replaces the height spec with AT_MOST that value.
 */
package com.lorsatec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.torriza.sighthd.R;

public class MaxHeightRecyclerView extends RecyclerView {

    private int mMaxHeight;

    /**
     * No attributes are read here, so mMaxHeight stays 0 and the height is never capped.
     */
    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        // Reads index 0 as a dimension, defaulting to the current 0; match_parent and wrap_content
        // give negative values, which onMeasure ignores.
        mMaxHeight = a.getLayoutDimension(0, mMaxHeight);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mMaxHeight > 0) {
            // The parent's own height spec is discarded and replaced by the cap.
            heightSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
