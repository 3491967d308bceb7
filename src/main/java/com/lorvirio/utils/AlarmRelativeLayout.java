/*
 * A RelativeLayout subclass that only adds the single-Context constructor.
 */
package com.lorvirio.utils;

import android.content.Context;
import android.widget.RelativeLayout;

public class AlarmRelativeLayout extends RelativeLayout {
  public AlarmRelativeLayout(Context context) {
    super(context);
  }
}
