/*
 * Stand-in for sun.awt.DrawingSurfaceInfo, a JDK-internal interface of old
 * JDKs (a locked view of a component's native drawing surface). No JDK here
 * has it; it only lets CanvasWindowHandle compile. That code runs only in
 * native mode, which is off.
 */
package sun.awt;

public interface DrawingSurfaceInfo {

	int lock();

	void unlock();

	Object getSurface();
}
