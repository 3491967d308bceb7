// Replacement for the colour picker library's selection listener: called when a swatch is tapped.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
