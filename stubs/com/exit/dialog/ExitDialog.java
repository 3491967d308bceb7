// Stand-in for the exit-ad library's ExitDialog: there is never an exit ad ready.
package com.exit.dialog;

import android.content.Context;

public class ExitDialog {

    private ExitDialog() {
    }

    public static boolean isReady(Context context) {
        return false;
    }
}
