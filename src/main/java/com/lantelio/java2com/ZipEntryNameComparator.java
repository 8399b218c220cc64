/*
 * Orders jar entries by their full entry name, using case-sensitive String comparison; both
 * arguments must be JarEntry instances, or the casts throw ClassCastException.
 */
package com.lantelio.java2com;

import java.util.Comparator;
import java.util.jar.JarEntry;
import java.util.zip.ZipEntry;

class ZipEntryNameComparator implements Comparator {
    private final ClassTreeViewPanel treeView;

    ZipEntryNameComparator(ClassTreeViewPanel treeView) {
        this.treeView = treeView;
    }

    public int compare(Object first, Object second) {
        ZipEntry entry1 = (JarEntry) first;
        ZipEntry entry2 = (JarEntry) second;

        return entry1.getName().compareTo(entry2.getName());
    }
}
