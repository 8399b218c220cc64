package com.lantelio.java2com;

import java.lang.reflect.Member;
import java.util.Comparator;

class MemberNameComparator implements Comparator {
    private final ClassTreeNode source;

    MemberNameComparator(ClassTreeNode source) {
        this.source = source;
    }

    public int compare(Object obj1, Object obj2) {
        Member member1 = (Member) obj1;
        Member member2 = (Member) obj2;

        return member1.getName().compareTo(member2.getName());
    }
}
