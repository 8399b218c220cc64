/*
 * Walks a chained hash table's bucket array from the last slot down to slot 0, following each
 * chain through its next links, and returns either each node's key or its value depending on
 * returnKeys. hasMoreElements and nextElement share index and nextNode: hasMoreElements may move
 * index and preload nextNode, and nextElement uses that preloaded node before scanning further.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class BucketEnumerator
implements Enumeration {
    HashNode[] buckets;
    HashNode nextNode;
    int index;
    boolean returnKeys;

    public boolean hasMoreElements() {
        if (this.nextNode != null) {
            return true;
        }
        do {
            // index is decremented after the test, so starting from buckets.length the first slot
            // read is length-1; with 3 buckets, slots 2, 1 and 0 are tried.
            if (this.index-- <= 0) {
                return false;
            }
        } while ((this.nextNode = this.buckets[this.index]) == null);
        return true;
    }

    BucketEnumerator(HashNode[] buckets, boolean returnKeys) {
        this.buckets = buckets;
        this.returnKeys = returnKeys;
        this.index = this.buckets.length;
    }

    public Object nextElement() {
        if (this.nextNode == null) {
            while (this.index-- > 0) {
                if ((this.nextNode = this.buckets[this.index]) != null) break;
            }
        }
        if (this.nextNode != null) {
            HashNode hashNode = this.nextNode;
            this.nextNode = hashNode.next;
            return this.returnKeys ? hashNode.key : hashNode.value;
        }
        throw new NoSuchElementException(BucketEnumerator.decode(""));
    }

    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            int pos = i;
            char ch = chars[pos];
            char mask = (char)(i % 5 == 0 ? 69 : (i % 5 == 1 ? 94 : (i % 5 == 2 ? 125 : (i % 5 == 3 ? 122 : 52))));
            chars[pos] = (char)(ch ^ mask);
            ++i;
        }
        return String.copyValueOf(chars);
    }
}
