/*
 * Enumerates, one at a time, the URL of a named resource in each jar file of a
 * GenNetStreamClassLoader that contains it, in the order of the loader's jar list. advance looks
 * ahead to the next hit, so hasMoreElements is only a null check on nextUrl.
 */
package com.lantelio.java2com;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;

class ClassURLEnumeration implements Enumeration {
    private String resourceName;
    private int index;
    private URL nextUrl;
    private final GenNetStreamClassLoader loader;

    ClassURLEnumeration(GenNetStreamClassLoader loader, String name) {
        this.loader = loader;
        resourceName = name;

        index = 0;
        advance();
    }

    public boolean hasMoreElements() {
        return nextUrl != null;
    }

    public Object nextElement() {
        URL resource = nextUrl;
        advance();
        return resource;
    }

    private void advance() {
        URL url = null;
        // The loop stops at the first jar that yields a non-null URL. Jars that return null or
        // throw are skipped, and index moves on in every case, so no jar is visited twice.
        while (index < GenNetStreamClassLoader.getJarFiles(loader).size() && url == null) {

            try {

                File currentJarFile = (File) GenNetStreamClassLoader.getJarFiles(loader).elementAt(index);

                url = GenNetStreamClassLoader.getJarResource(loader, currentJarFile, resourceName);

                ++index;

            } catch (Exception ex) {
                ++index;
            }
        }

        // A null here ends the enumeration.
        nextUrl = url;
    }
}
