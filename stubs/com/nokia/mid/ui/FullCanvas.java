// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a plain MIDP Canvas in
// full-screen mode with the one constant the game uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    // The left soft key.
    public static final int KEY_SOFTKEY1 = -6;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
