// Stand-in for the exit-ad library's listener: told when the user leaves through the exit ad.
// The stand-in never shows an exit ad, so it is never called.
package com.a.a;

public interface f {
    void onExit(int requestCode);
}
