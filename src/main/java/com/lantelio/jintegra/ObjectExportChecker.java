package com.lantelio.jintegra;

/**
 * Consulted by ExporterRegistry before a Java object is exported for the
 * first time (see ExporterRegistry.setExportChecker).
 */
interface ObjectExportChecker
{
	/** Whether the object may be exported to COM clients. */
	boolean exportAllowed(Object instance);
}
