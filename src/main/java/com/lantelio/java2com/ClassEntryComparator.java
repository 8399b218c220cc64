package com.lantelio.java2com;

import java.util.Comparator;

class ClassEntryComparator implements Comparator {
    private final ClassSelectionDialog dialog;

    ClassEntryComparator(ClassSelectionDialog dialog) {
        this.dialog = dialog;
    }

    public int compare(Object obj1, Object obj2) {
        if ((obj1 instanceof ComClassInfo)
                && (obj2 instanceof ComClassInfo)) {
            ComClassInfo info1 = (ComClassInfo) obj1;
            ComClassInfo info2 = (ComClassInfo) obj2;

            return info1.wrappedClass.getName().compareTo(info2.wrappedClass.getName());
        }

        return -1;
    }
}
