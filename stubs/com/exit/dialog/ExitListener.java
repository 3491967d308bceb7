// Stand-in for the exit-ad library's ExitListener: the same listener as com.a.a.f under its
// public name, so an ExitListener can be passed where an f is expected.
package com.exit.dialog;

import com.a.a.f;

public interface ExitListener extends f {
}
