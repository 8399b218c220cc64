/*
 * Orders reflected methods by name without regard to case by uppercasing both names. Methods whose
 * names tie, such as overloads, are ordered by comparing their full toString text.
 */
package com.lantelio.java2com;

import java.lang.reflect.Method;
import java.util.Comparator;

class MethodNameComparator implements Comparator {
    public int compare(Object first, Object second) {

        String name1 = ((Method) first).getName();
        String name2 = ((Method) second).getName();

        // After uppercasing, names such as "getA" and "GETA" tie and fall through to the toString
        // comparison.
        name1 = name1.toUpperCase();
        name2 = name2.toUpperCase();

        try {
            if (!name1.equals(name2)) {

                return name1.compareTo(name2);

            } else {

                // still may be duplicates - use toString
                return first.toString().compareTo(second.toString());
            }

        } catch (ArrayIndexOutOfBoundsException e) {

            e.printStackTrace();
        }

        return name1.compareTo(name2);
    }
}
