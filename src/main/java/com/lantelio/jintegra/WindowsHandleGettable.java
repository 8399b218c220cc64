package com.lantelio.jintegra;

import java.awt.Canvas;

/**
 * Gives the native window handle of a canvas (native mode only).
 */
interface WindowsHandleGettable {

    /**
     * The handle is returned as a long, which is wide enough for a 64-bit native handle.
     */
    long getHandleForCanvas(Canvas canvas);
}
