// Stand-in for the exit-ad library's builder. There is no exit ad: c() shows nothing and the
// listener is never called.
package com.a.a;

import android.content.Context;

public class a {

    public static a a(Context context) {
        return new a();
    }

    public a b(int style) {
        return this;
    }

    public a a(int count) {
        return this;
    }

    public a c(int requestCode) {
        return this;
    }

    public a f(boolean cancelable) {
        return this;
    }

    public a a(f listener) {
        return this;
    }

    /** Would show the exit ad; there is none, so nothing happens. */
    public void c() {
    }
}
