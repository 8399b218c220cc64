/*
 * Stand-in for sun.awt.DrawingSurface, a JDK-internal interface of old JDKs
 * (the peer of a heavyweight component that gives access to its native
 * drawing surface). No JDK here has it; it only lets CanvasWindowHandle
 * compile. That code runs only in native mode, which is off.
 */
package sun.awt;

public interface DrawingSurface {

	DrawingSurfaceInfo getDrawingSurfaceInfo();
}
