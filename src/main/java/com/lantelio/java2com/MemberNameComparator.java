/*
 * Orders reflected members by plain name, using case-sensitive String comparison, so overloads
 * with the same name compare equal.
 */
package com.lantelio.java2com;

import java.lang.reflect.Member;
import java.util.Comparator;

class MemberNameComparator implements Comparator {
    private final ClassTreeNode source;

    MemberNameComparator(ClassTreeNode source) {
        this.source = source;
    }

    public int compare(Object first, Object second) {
        Member member1 = (Member) first;
        Member member2 = (Member) second;

        return member1.getName().compareTo(member2.getName());
    }
}
