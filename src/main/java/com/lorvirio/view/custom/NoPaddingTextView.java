/*
 * Renders text with the font's top and bottom padding turned off and removes more space by
 * measuring. On each measure it probes a one-line TextView at the same text size to find
 * extraPadding, the gap between line height and text size. When the height is not exact, it
 * subtracts that gap from the wrapped text height, and onDraw shifts the canvas up by a sixth of
 * it.
 */
package com.lorvirio.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class NoPaddingTextView extends TextView {

    private int extraPadding;

    public NoPaddingTextView(Context context) {
        super(context);
        disableFontPadding();
    }

    public NoPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableFontPadding();
    }

    private int measureTextHeight(String text, int width) {
        float textSize = getTextSize();
        TextView probe = new TextView(getContext());
        probe.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        probe.setText(text);
        probe.measure(width, 0);
        return probe.getMeasuredHeight();
    }

    private void disableFontPadding() {
        setIncludeFontPadding(false);
    }

    private void updateExtraPadding() {
        float textSize = getTextSize();
        TextView probe = new TextView(getContext());
        probe.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        probe.setLines(1);
        probe.measure(0, 0);
        int height = probe.getMeasuredHeight();

        // If the probe is no taller than the text size, extraPadding keeps its previous value.
        if (height - textSize > 0) {
            extraPadding = (int) (height - textSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division: an extraPadding of 13 gives -13 / 6 = -2, so the text moves up 2 px.
        canvas.translate(0, -extraPadding / 6);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        updateExtraPadding();

        int textPadding = getPaddingTop() + getPaddingBottom();

        int height;
        int heightPadding = heightMeasureSpec;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightMeasureSpec;
        } else {
            // Example: a probe height of 80, an extraPadding of 12 and top and bottom paddings of
            // 4 each give an exact height of 80 - 12 + 8 = 76.
            heightPadding = measureTextHeight(getText().toString(), widthMeasureSpec) - extraPadding + textPadding;
            height = MeasureSpec.makeMeasureSpec(heightPadding, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, height);
    }
}
