// Replacement for the colour picker library's OK-button listener: gets the chosen colour and
// all colours the dialog offered.
package com.flask.colorpicker.a;

import android.content.DialogInterface;

public interface a {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
