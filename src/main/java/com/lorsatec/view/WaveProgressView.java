package com.lorsatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round level gauge: the background drawable, water filled up to the current level (0 to 100)
 * with a wave on its top, and a text in the middle.
 */
public class WaveProgressView extends View {
    private static final int MAX = 100;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();
    private Drawable waveBackground;
    private float waveHeight;
    /**
     * A default length of 30 px with height 0, so the water top is flat until setWave is called.
     */
    private float waveWidth = 30;
    private int current;
    private String currentText = "";

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wavePaint.setColor(Color.parseColor("#FFFFDF3F"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40);
    }

    public void setWaveBackground(Drawable drawable) {
        waveBackground = drawable;
        invalidate();
    }

    /** A colour as "#AARRGGBB" or "#RRGGBB". */
    public void setWaveColor(String color) {
        // Color.parseColor throws IllegalArgumentException for any other form.
        wavePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    /** Height of the wave crests and length of one wave, in pixels; a height of 0 is flat. */
    public void setWave(float height, float width) {
        waveHeight = height;
        // The draw loop steps by the wave length, so a length of 0 would never end; non-positive
        // lengths become 1.
        waveWidth = width > 0 ? width : 1;
        invalidate();
    }

    /** Text colour as "#AARRGGBB" or "#RRGGBB", and text size in pixels. */
    public void setText(String color, int size) {
        textPaint.setColor(Color.parseColor(color));
        textPaint.setTextSize(size);
        invalidate();
    }

    /** The fill level, held to 0..100, and the text shown over it. */
    public void setCurrent(int current, String text) {
        this.current = Math.max(0, Math.min(MAX, current));
        currentText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float r = Math.min(w, h) / 2f;
        // The clip is saved and restored, so only the background and water are cut to the circle,
        // and the text is not.
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(w / 2f, h / 2f, r, Path.Direction.CW);
        canvas.clipPath(clipPath);
        if (waveBackground != null) {
            waveBackground.setBounds(0, 0, w, h);
            waveBackground.draw(canvas);
        }
        // At level 0 no water is drawn at all.
        if (current > 0) {
            // For example, h = 200 and current 30 give a water top at y = 140.
            float level = h - h * current / (float) MAX;
            wavePath.reset();
            wavePath.moveTo(0, level);
            // Each step draws one wave up and one down, relative to the pen; the last wave may run
            // past the right edge, where the clip hides it.
            for (float x = 0; x < w; x += waveWidth) {
                float half = waveWidth / 2f;
                wavePath.rQuadTo(half / 2f, -waveHeight, half, 0);
                wavePath.rQuadTo(half / 2f, waveHeight, half, 0);
            }
            // The edge is taken past w + waveWidth, so the fill closes cleanly wherever the last
            // wave ended.
            wavePath.lineTo(w + waveWidth, h);
            wavePath.lineTo(0, h);
            wavePath.close();
            canvas.drawPath(wavePath, wavePaint);
        }
        canvas.restore();
        float baseline = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(currentText, w / 2f, baseline, textPaint);
    }
}
