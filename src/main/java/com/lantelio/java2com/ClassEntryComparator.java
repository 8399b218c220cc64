/*
 * Orders ComClassInfo entries by the name of their wrappedClass, which gives ClassSelectionDialog
 * its sorted class list; any pair in which either object is not a ComClassInfo compares as -1.
 */
package com.lantelio.java2com;

import java.util.Comparator;

class ClassEntryComparator implements Comparator {
    private final ClassSelectionDialog dialog;

    ClassEntryComparator(ClassSelectionDialog dialog) {
        this.dialog = dialog;
    }

    public int compare(Object first, Object second) {
        if ((first instanceof ComClassInfo)
                && (second instanceof ComClassInfo)) {
            ComClassInfo info1 = (ComClassInfo) first;
            ComClassInfo info2 = (ComClassInfo) second;

            return info1.wrappedClass.getName().compareTo(info2.wrappedClass.getName());
        }

        return -1;
    }
}
