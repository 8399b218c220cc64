/*
 * Reads the native window handle behind an AWT canvas. It casts the canvas peer to a drawing
 * surface, locks the surface info, and reflectively calls a no-argument method on the surface that
 * returns an Integer. System property checks choose which method is called. The result is widened
 * to long and kept in a field.
 */
package com.lantelio.jintegra;

import java.awt.Canvas;

import sun.awt.DrawingSurface;
import sun.awt.DrawingSurfaceInfo;

class CanvasWindowHandle implements WindowsHandleGettable {

    /**
     * Keeps the last handle read, so a skipped or failed read returns whatever an earlier call
     * stored, or 0 if nothing was ever stored.
     */
    private long handle;

    public long getHandleForCanvas(Canvas canvas) {
        DrawingSurface ds = (DrawingSurface) canvas.getPeer();
        DrawingSurfaceInfo dsi = ds.getDrawingSurfaceInfo();

        // Without surface info there is nothing to lock or query, so the call fails instead of
        // returning a handle.
        if(dsi == null) {
            throw new RuntimeException(Messages.FAILED_TO_GET_DRAWING_SURFACE_INFO);
        }

        /*  The surface handle is read as an int and widened to long.
         */

        if(Dispatch.isNativeEnabled(true)) {
            try {
                dsi.lock();
                if(System.getProperty(unscramble("")).equals(unscramble(""))
                        || System.getProperty(unscramble("")).equals(unscramble(""))) {
                    handle = ((Integer) dsi.getSurface().getClass().getMethod(unscramble(""), new Class[0]).invoke(dsi.getSurface(), null)).longValue();
                    if(Dispatch.mode != 0) {
                        handle = ((Integer) dsi.getSurface().getClass().getMethod(unscramble(""), new Class[0]).invoke(dsi.getSurface(), null)).longValue();
                    }
                } else {
                    handle = ((Integer) dsi.getSurface().getClass().getMethod(unscramble(""), new Class[0]).invoke(dsi.getSurface(), null)).longValue();
                }
            } catch(Throwable e) {
                dsi.unlock();
                return handle;
            }
            
            dsi.unlock();
        }

        return handle;
    } // getHandleForCanvas

        
    /**
     * XORs each character with a key that repeats every five positions; applying it twice gives
     * back the input.
     */
    private static String unscramble(String input) {
        char[] output = input.toCharArray();
        int len = output.length;
        
        for(int i = 0; i < len; i++) {
            output[i] ^= i % 5 == 0 ? 'D' :
                         i % 5 == 1 ? 'L' : i % 5 == 2 ? '"' :
                         i % 5 == 3 ? 'q' : 'W';
        }

        return new String(output);
    } // unscramble

} // CanvasWindowHandle
