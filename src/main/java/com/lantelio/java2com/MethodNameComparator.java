package com.lantelio.java2com;

import java.lang.reflect.Method;
import java.util.Comparator;

class MethodNameComparator implements Comparator {
    public int compare(Object obj1, Object obj2) {

        String name1 = ((Method) obj1).getName();
        String name2 = ((Method) obj2).getName();

        name1 = name1.toUpperCase();
        name2 = name2.toUpperCase();

        try {
            if (!name1.equals(name2)) {

                return name1.compareTo(name2);

            } else {

                // still may be duplicates - use toString
                return ((Method) obj1).toString().compareTo(((Method) obj2).toString());
            }

        } catch (ArrayIndexOutOfBoundsException e) {

            e.printStackTrace();
        }

        return name1.compareTo(name2);
    }
}
