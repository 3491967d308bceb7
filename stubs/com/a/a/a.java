// Stand-in for the exit-ad library's builder. There is no exit ad: c() shows nothing and the
// listener is never called.
package com.a.a;

import android.content.Context;

public class a {
    private final Context context;
    private int style;
    private int count;
    private int requestCode;
    private boolean cancelable;
    private f listener;

    private a(Context context) {
        this.context = context;
    }

    public static a a(Context context) {
        return new a(context);
    }

    public a b(int style) {
        this.style = style;
        return this;
    }

    public a a(int count) {
        this.count = count;
        return this;
    }

    public a c(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public a f(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public a a(f listener) {
        this.listener = listener;
        return this;
    }

    /** Would show the exit ad; there is none, so nothing happens. */
    public void c() {
    }
}
