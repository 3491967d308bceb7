// Replacement for the colour picker library's view: a grid of tappable colour swatches, the
// selected one drawn with a thick border.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

/**
 * The library's ColorPickerView draws a touch colour wheel; this one lays out one tappable 40 dp
 * swatch per given colour in five columns.
 */
public class ColorPickerView extends GridLayout {
    /** Wheel types callers may ask for; this replacement shows the same swatch grid for both. */
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final Integer[] colors;
    private final OnColorSelectedListener listener;
    private final float dp;
    private int selectedColor;

    public ColorPickerView(Context context, Integer[] colors, int selectedColor, OnColorSelectedListener listener) {
        super(context);
        this.colors = colors;
        this.listener = listener;
        this.selectedColor = selectedColor;
        dp = getResources().getDisplayMetrics().density;
        int padding = (int) (16 * dp);
        setPadding(padding, padding, padding, padding);
        setColumnCount(5);
        for (final Integer color : colors) {
            View swatch = new View(context);
            swatch.setContentDescription(String.format("#%06X", color & 0xFFFFFF));
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColorPickerView.this.selectedColor = color;
                    updateSwatches();
                    if (ColorPickerView.this.listener != null) {
                        ColorPickerView.this.listener.onColorSelected(color);
                    }
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = params.height = (int) (40 * dp);
            params.setMargins((int) (4 * dp), (int) (4 * dp), (int) (4 * dp), (int) (4 * dp));
            addView(swatch, params);
        }
        updateSwatches();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private void updateSwatches() {
        for (int i = 0; i < colors.length; i++) {
            boolean selected = colors[i] == selectedColor;
            GradientDrawable background = new GradientDrawable();
            background.setColor(colors[i]);
            background.setCornerRadius(4 * dp);
            background.setStroke((int) ((selected ? 4 : 1) * dp), selected ? Color.DKGRAY : Color.LTGRAY);
            getChildAt(i).setBackground(background);
        }
    }
}
