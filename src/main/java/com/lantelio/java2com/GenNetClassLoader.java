/*
 * Keeps one process-wide fallback class loader built from a path list and resolves names through
 * Class.forName first, then through that loader. Every method is synchronized on the class, so
 * replacing the loader never interleaves with a lookup.
 */
package com.lantelio.java2com;

public class GenNetClassLoader {

    /** loader over the configured paths, used when Class.forName fails */
    private static GenNetStreamClassLoader streamLoader = null;
    private static String [] loadedPaths = null;
    /**
     * Raised by ClassicMainDialog when logging is enabled and read there.
     */
    public static int flag = 0;
    static int flowFlag = 0;
    private GenNetClassLoader() {
    }

    /**
     * Any previous loader is dropped and replaced, never merged with the new paths.
     */
    public synchronized static void createClassLoader(String paths[]) {
        if (streamLoader != null) {
            streamLoader = null;
            loadedPaths = null;
        }
        loadedPaths = paths;
        streamLoader = new GenNetStreamClassLoader(paths);
    }

    public synchronized static Class getClassForName(String className)
            throws ClassNotFoundException {
        Class res = null;
        try {
            res = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // With no paths configured, the original exception propagates.
            if (streamLoader == null)
                throw e;
            res = streamLoader.loadClass(className);
        }
        return res;
    }
    public synchronized static String [] getLoadedPaths(){
       if (streamLoader != null) {
           return streamLoader.getLoadedPaths();
       }
       // Before any loader has been created, a one-element array is returned.
       return new String[]{""};
    }
}
