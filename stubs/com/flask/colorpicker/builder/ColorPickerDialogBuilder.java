// Replacement for the colour picker library's dialog builder: an AlertDialog offering the initial
// colour plus "density" hues spread evenly around the colour wheel at full saturation.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.ScrollView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder dialog;
    private int initialColor = Color.WHITE;
    private int density = 12;
    private OnColorSelectedListener selectedListener;
    private ColorPickerView picker;
    private Integer[] allColors;

    private ColorPickerDialogBuilder(Context context) {
        dialog = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /** Accepted for the callers; both wheel types show the same swatch grid. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    /** How many hues to offer besides the initial colour. */
    public ColorPickerDialogBuilder density(int density) {
        this.density = Math.max(1, density);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String okText, final ColorPickerClickListener okListener) {
        dialog.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                okListener.onClick(d, picker.getSelectedColor(), allColors);
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String cancelText, DialogInterface.OnClickListener cancelListener) {
        dialog.setNegativeButton(cancelText, cancelListener);
        return this;
    }

    public AlertDialog build() {
        List<Integer> offered = new ArrayList<Integer>();
        offered.add(initialColor);
        // Unlike the library, where density sets how finely the wheel is drawn, here it is the
        // count of hues: 12 places them 30 degrees apart from red, a hue equal to the initial
        // colour is skipped, and default white gives 13 swatches.
        for (int i = 0; i < density; i++) {
            int hue = Color.HSVToColor(new float[] {360f * i / density, 1f, 1f});
            if (hue != initialColor) {
                offered.add(hue);
            }
        }
        allColors = offered.toArray(new Integer[offered.size()]);
        picker = new ColorPickerView(dialog.getContext(), allColors, initialColor, selectedListener);
        ScrollView scroller = new ScrollView(dialog.getContext());
        scroller.addView(picker, new ScrollView.LayoutParams(ScrollView.LayoutParams.WRAP_CONTENT,
                ScrollView.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        return dialog.setView(scroller).create();
    }
}
