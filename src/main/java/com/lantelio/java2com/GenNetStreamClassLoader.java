package com.lantelio.java2com;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Vector;

/** Loads classes and resources from the jar files and folders of a class path. */
class GenNetStreamClassLoader extends URLClassLoader {
    private String[] loadedPaths;
    private Vector jarFiles = new Vector();

    GenNetStreamClassLoader(String[] paths) {
        super(toUrls(paths));
        loadedPaths = paths;
        for (int i = 0; i < paths.length; i++) {
            File f = new File(paths[i]);
            // Only paths naming existing files go into jarFiles. Folders and missing paths stay on
            // the URL path only.
            if (f.isFile())
                jarFiles.addElement(f);
        }
    }

    /**
     * This is static because it runs inside the super call, before any field is set.
     */
    private static URL[] toUrls(String[] paths) {
        URL[] urls = new URL[paths.length];
        for (int i = 0; i < paths.length; i++) {
            try {
                // toURI gives an absolute file URL, with a trailing slash for an existing folder,
                // which URLClassLoader needs to search it as a folder.
                urls[i] = new File(paths[i]).toURI().toURL();
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e.toString());
            }
        }
        return urls;
    }

    String[] getLoadedPaths() {
        return loadedPaths;
    }

    /** The resources of this name in the jar files of the path. */
    public Enumeration findResources(String name) {
        return new ClassURLEnumeration(this, name);
    }

    static Vector getJarFiles(GenNetStreamClassLoader loader) {
        return loader.jarFiles;
    }

    /** The URL of the entry in the jar file, or null if it has none. */
    static URL getJarResource(GenNetStreamClassLoader loader, File jarFile, String name)
            throws IOException {
        // A null parent means only this jar file is searched. The loader is closed even when the
        // lookup fails.
        URLClassLoader one = new URLClassLoader(new URL[] { jarFile.toURI().toURL() }, null);
        try {
            return one.findResource(name);
        } finally {
            one.close();
        }
    }
}
