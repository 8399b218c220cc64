package com.lantelio.java2com;

import java.util.Comparator;
import java.util.jar.JarEntry;
import java.util.zip.ZipEntry;

class ZipEntryNameComparator implements Comparator {
    private final ClassTreeViewPanel treeView;

    ZipEntryNameComparator(ClassTreeViewPanel treeView) {
        this.treeView = treeView;
    }

    public int compare(Object obj1, Object obj2) {
        ZipEntry entry1 = (JarEntry) obj1;
        ZipEntry entry2 = (JarEntry) obj2;

        return entry1.getName().compareTo(entry2.getName());
    }
}
