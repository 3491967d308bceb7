// Replacement for the colour picker library's dialog builder: an AlertDialog offering the initial
// colour plus "density" hues spread evenly around the colour wheel at full saturation.
package com.flask.colorpicker.a;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.ScrollView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.e;

import java.util.ArrayList;
import java.util.List;

public class b {
    private final AlertDialog.Builder dialog;
    private int initialColor = Color.WHITE;
    private int density = 12;
    private e selectedListener;
    private ColorPickerView picker;
    private Integer[] allColors;

    private b(Context context) {
        dialog = new AlertDialog.Builder(context);
    }

    public static b a(Context context) {
        return new b(context);
    }

    public b a(String title) {
        dialog.setTitle(title);
        return this;
    }

    public b b(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /** Accepted for the callers; both wheel types show the same swatch grid. */
    public b a(ColorPickerView.a wheelType) {
        return this;
    }

    /** How many hues to offer besides the initial colour. */
    public b c(int density) {
        this.density = Math.max(1, density);
        return this;
    }

    public b a(e selectedListener) {
        this.selectedListener = selectedListener;
        return this;
    }

    public b a(String okText, final a okListener) {
        dialog.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                okListener.a(d, picker.getSelectedColor(), allColors);
            }
        });
        return this;
    }

    public b a(String cancelText, DialogInterface.OnClickListener cancelListener) {
        dialog.setNegativeButton(cancelText, cancelListener);
        return this;
    }

    public AlertDialog d() {
        List<Integer> offered = new ArrayList<Integer>();
        offered.add(initialColor);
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
