package com.lantelio.jintegra;

/**
 * A mutable reference count, held per object or oid in the tables of OidEntry
 * and sent by PingSetRpc.
 */
final class RefCount {

   int count;

   RefCount(int count) {
      this.count = count;
   }

   void add(int n) {
      // Neither add nor release checks bounds, so the count may fall below zero.
      count += n;
   }

   void release(int n) {
      count -= n;
   }
}
