/*
 * Tracks the reference counts this process holds on objects of one remote exporter, and sends that
 * exporter the add, release, query and invoke calls over RpcChannel. sendAddRef sends the call
 * first and then records the count. sendReleaseRef either lowers the counts and sends at once, or
 * queues a ReleaseTask that lowers them and moves the count into batchedRefs. flushBatchedRefs
 * later sends that batch in one PingSetRpc. releaseAll flushes the batch, sends the remaining
 * strong counts and marks the entry released, after which queryInterface and invokeRpc throw.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class OidEntry {

   private Uuid objectId;
   private NetworkAddress connection;
   private long exporterId;
   private RemoteOxidResolver managerRef;
   /**
    * This package-visible value is what ensureConnected hands to managerRef. It is separate from
    * the authInfo arguments of the send methods.
    */
   AuthInfo authInfo;

   // set once releaseAll has sent its release; the object may no longer be used
   private boolean

      released = false;

   // when set, the manager drops this exporter once it holds no references
   private static boolean

      trackingEnabled = Config.isExporterTrackingEnabled();

   // reference counts held through this exporter; strongRefs is released by releaseAll
   private Hashtable
      strongRefs = new Hashtable(), // keys=Uuid,   values=RefCount's
      oidRefs = new Hashtable(),    // keys=Long,   values=RefCount's
      batchedRefs = new Hashtable();

   // when set, releases that are not immediate are handed to the executor
   static boolean
      batchingEnabled = Dispatch.isBatchingEnabled();

   long getExporterId() {
      return exporterId;
   }

   int getMajorVersion() {
      return managerRef.getMajorVersion();
   }

   int getMinorVersion() {
      return managerRef.getMinorVersion();
   }

   /**
    * Keeps two tallies under one lock: strongRefs per Uuid and oidRefs per oid. A new key or oid
    * gets a fresh RefCount built from count, and a known one has count added to it.
    */
   void addRef(Uuid key, long oid, int count) {

      int mode = Dispatch.mode;
      boolean newKey = false, newOid = false;
      RefCount keyCount = new RefCount(count), oidCount = new RefCount(count);
      // Boxing the oid gives it a Hashtable key that matches by value, so releaseRef finds the
      // same entry with its own new Long.
      Long oidKey = new Long(oid);
      int cObj;
      int cOid;

      synchronized (this) {
         RefCount refCnt = (RefCount) strongRefs.get(key);
         if (refCnt == null) {
            newKey = true;
         }

         if (newKey) {
            // (first time a reference to this object is being held)
            strongRefs.put(key, keyCount);
            if (mode != 0) {
               refCnt.add(count);
            }
         }
         else {
            refCnt.add(count);
         }

         // The totals are captured while the lock is still held, for the trace text that is built
         // after the block.
         cObj = newKey ? count : refCnt.count;

         RefCount oidRefCnt = (RefCount) oidRefs.get(oidKey);
         if (oidRefCnt == null) {
            newOid = true;
         }

         if (newOid) {
            // (first time a reference to this oid is being held)
            oidRefs.put(oidKey, oidCount);
            if (mode != 0) {
               oidRefCnt.add(count);
            }
         }
         else {
            oidRefCnt.add(count);
         }

         cOid = newOid ? count : oidRefCnt.count;
      }

      // trace text is built but not logged
      String sv = new StringBuffer().append(decode("")).append(key)
            .append(decode("")).append(cObj).toString();
      new StringBuffer().append(sv).append(decode("")).append(oid)
            .append(decode("")).append(cOid).toString();
   }

   // lowers the local reference counts, warning about unknown or over-released references
   void releaseRef(Uuid key, long oid, int count) {

      int mode = Dispatch.mode;
      String sv = "";
      Long oidKey = new Long(oid);
      int elemCnt = 0, oidCnt = 0;
      RefCount refCnt;
      RefCount oidRefCnt;

      // An entry is removed only when its count lands exactly on zero. A count pushed below zero
      // stays in the table and is reported after the lock is released. Example: with 2 held,
      // releasing 3 gives -1, so the entry remains and the too-many warning fires.
      synchronized (this) {
         refCnt = (RefCount) strongRefs.get(key);
         if (refCnt != null) {
            refCnt.release(count);
            elemCnt = refCnt.count;
            if (elemCnt == 0) {
               strongRefs.remove(key);
            }
         }

         oidRefCnt = (RefCount) oidRefs.get(oidKey);
         if (oidRefCnt != null) {
            oidRefCnt.release(count);
            oidCnt = oidRefCnt.count;
            if (oidCnt == 0) {
               oidRefs.remove(oidKey);
            }
         }

         // Dropping the exporter inside the same lock means no addRef on this entry can slip in
         // between the emptiness check and removeObject.
         if (trackingEnabled && strongRefs.size() == 0 && oidRefs.size() == 0) {
            managerRef.removeObject(exporterId);
         }
      }

      // Warnings are issued outside the lock. elemCnt stays 0 for an unknown key, so an unknown
      // key raises only the non-existent warning and never the too-many one.
      if (refCnt == null) {
         Log.warn(Messages.translate(Messages.ATTEMPT_TO_RELEASE_NON_EXISTENT, decode(""), key));
      }
      if (refCnt != null || mode != 0) {
         sv = new StringBuffer().append(decode("")).append(key)
               .append(decode("")).append(elemCnt).toString();
      }
      if (elemCnt < 0) {
         Log.warn(Messages.translate(Messages.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES, decode(""), key));
      }

      if (oidRefCnt == null) {
         Log.warn(Messages.translate(Messages.ATTEMPT_TO_RELEASE_NON_EXISTENT, decode(""), Long.toString(oid)));
      }
      if (oidRefCnt != null || mode != 0) {
         new StringBuffer().append(sv).append(decode("")).append(oidKey)
               .append(decode("")).append(oidCnt).toString();
      }
      if (oidCnt < 0) {
         Log.warn(Messages.translate(Messages.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES, decode(""), Long.toString(oid)));
      }
   }

   /**
    * Holds this lock throughout, and flushBatchedRefs re-enters it, which Java monitors allow.
    * ReleaseTask.released is static, so setting it stops the queued deferred releases of every
    * exporter, not only this one.
    */
   synchronized void releaseAll() {

      // stop deferred releases and send what has been batched so far
      ReleaseTask.setReleased(true);
      flushBatchedRefs();

      // With nothing held, the method returns before released is set, so the entry stays usable
      // afterwards.
      if (strongRefs.size() == 0) {
         return;
      }

      // All remaining strong counts go out in one PingSetRpc, and the table itself is not cleared.
      Rpc rpc = new PingSetRpc(strongRefs);
      rpc.setVersion(getMajorVersion(), getMinorVersion());

      try {
         ensureConnected();
         rpc.invoke(RpcChannel.get(connection, ComConstants.IID_IREM_UNKNOWN, null), objectId,
               exporterId, ComConstants.IID_IREM_UNKNOWN);
      }
      catch (IOException e) {
         Log.warn(Messages.translate(Messages.ERROR_RELEASING_ALL_OBJ_REFS, e));
      }

      // This line is reached even when the send failed, because the catch only logs the error.
      released = true;
   }

   // adds to keys every oid held here that keys does not contain yet
   void collectKeysNotIn(Vector keys) {
      int mode = Dispatch.mode;

      // iterate over a copy of oidRefs
      Enumeration e = ((Hashtable) oidRefs.clone()).keys();
      // With mode 0 the loop alternates between two passes. One pass checks whether another key
      // exists. The next takes that key and appends it if keys lacks it, comparing the Long values
      // with equals.
      boolean checkNext = mode == 0;

      while (true) {
         if (checkNext) {
            if (!e.hasMoreElements()) {
               return;
            }
            checkNext = false;
            continue;
         }
         Object key = e.nextElement();
         while (!keys.contains(key)) {
            if (mode == 0) {
               keys.addElement(key);
               break;
            }
         }
         checkNext = true;
      }
   }

   /**
    * The endpoint is known up front here, and managerRef stays null.
    */
   OidEntry(long exporterId, Uuid objectId, NetworkAddress connection) {
      this.exporterId = exporterId;
      this.objectId = objectId;
      this.connection = connection;
   }

   /**
    * The endpoint is left null, so the first send goes through managerRef.updateRemoteOids.
    */
   OidEntry(long exporterId, RemoteOxidResolver managerRef) {
      this.exporterId = exporterId;
      this.managerRef = managerRef;
   }

   void setEndpoint(Uuid objectId, NetworkAddress connection) {
      this.objectId = objectId;
      this.connection = connection;
   }

   // lets the manager fill in the connection on first use
   private void ensureConnected() throws IOException {
      // The first check runs without the lock to keep the common path cheap. The second runs under
      // the lock, so only one thread asks managerRef to fill in the endpoint.
      if (connection == null) {
         synchronized (this) {
            if (connection == null) {
               managerRef.updateRemoteOids(this, authInfo);
            }
         }
      }
   }

   void sendAddRef(Uuid key, long oid, int count, AuthInfo authInfo)
         throws IOException {
      // The remote call runs first, and the local counts are raised only after invoke returns. An
      // IOException therefore leaves the counts untouched and reaches the caller.
      Rpc rpc = new ReleaseRefRpc(key, count);
      rpc.setVersion(getMajorVersion(), getMinorVersion());

      ensureConnected();
      rpc.invoke(RpcChannel.get(connection, ComConstants.IID_IREM_UNKNOWN, authInfo),
            objectId, exporterId, ComConstants.IID_IREM_UNKNOWN);

      addRef(key, oid, count);
   }

   void addBatchedRef(Uuid key, long oid, int count) {

      // Batched counts are kept per Uuid only. A fresh key gets a RefCount built from count, and a
      // known key has count added to it.
      boolean newKey = false;
      RefCount keyCount = new RefCount(count);
      RefCount refCnt;

      synchronized (this) {
         refCnt = (RefCount) batchedRefs.get(key);
         if (refCnt == null) {
            newKey = true;
         }

         if (newKey) {
            // (first time a reference to this 'key' is being held)
            batchedRefs.put(key, keyCount);
            if (Dispatch.mode != 0) {
               refCnt.add(count);
            }
         }
         else {
            refCnt.add(count);
         }
      }
   }

   // only the table swap is locked; the old table is then sent without holding the lock
   void flushBatchedRefs() {

      Hashtable oldRefs, newRefs = new Hashtable();
      synchronized (this) {
         oldRefs = batchedRefs;
         batchedRefs = newRefs;
      }

      // Once swapped out, the old table is no longer reachable from this entry. If the send fails,
      // those counts appear only in the warning and are not queued again.
      if (oldRefs.size() == 0) {
         return;
      }

      Rpc rpc = new PingSetRpc(oldRefs);
      rpc.setVersion(getMajorVersion(), getMinorVersion());

      try {
         ensureConnected();
         rpc.invoke(RpcChannel.get(connection, ComConstants.IID_IREM_UNKNOWN, null),
               objectId, exporterId, ComConstants.IID_IREM_UNKNOWN);
      }
      catch (IOException e) {
         Log.warn(Messages.translate(Messages.ERROR_RELEASING_BATCHED_OBJ_REFS, oldRefs, e));
      }
   }

   void sendReleaseRef(Uuid key, long oid, int count, boolean async, AuthInfo authInfo)
         throws IOException {
      // This path is taken when batching is off or the caller asks for async. The local counts
      // drop before the send. An IOException from the send is caught and ignored, so the counts
      // stay lowered.
      if (!batchingEnabled || async) {
         releaseRef(key, oid, count);

         Rpc rpc = new PingSetRpc(key, count);
         rpc.setVersion(getMajorVersion(), getMinorVersion());
         try {
            ensureConnected();
            rpc.invoke(RpcChannel.get(connection, ComConstants.IID_IREM_UNKNOWN, authInfo),
                  objectId, exporterId, ComConstants.IID_IREM_UNKNOWN);
         }
         catch (IOException e) {
         }
      }
      else {
         // the executor releases and batches the reference later
         Dispatch.getExecutor().executeOnce(new ReleaseTask(this, key, oid, count), null, null);
      }
   }

   StdObjRef queryInterface(Uuid key, Uuid iid, AuthInfo authInfo)
         throws IOException {
      // The released check runs before the null check, so a released entry fails before any
      // network traffic. A null iid then throws NullPointerException before the connection is
      // touched.
      ensureNotReleased();

      if (iid == null) {
         throw new NullPointerException();
      }

      RemQueryInterfaceRpc rpc = new RemQueryInterfaceRpc(key, iid);

      rpc.setVersion(getMajorVersion(), getMinorVersion());

      ensureConnected();
      rpc.invoke(RpcChannel.get(connection, ComConstants.IID_IREM_UNKNOWN, authInfo),
            objectId, exporterId, ComConstants.IID_IREM_UNKNOWN);

      StdObjRef result;
      // A reply without an object reference is logged and returned as null, so callers must check
      // for null. A returned reference is attached to the manager's binding, this entry and the
      // requested iid.
      if (rpc.getObjRef() != null) {
         result = rpc.getObjRef();
         result.attach(managerRef.getBinding(), this, iid);
      }
      else {
         Log.warn(Messages.translate(Messages.RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID, iid, key));
         result = null;
      }

      return result;
   }

   void invokeRpc(Uuid key, Rpc rpc, Uuid iid, AuthInfo authInfo)
         throws IOException {

      ensureNotReleased();

      ensureConnected();

      // Unlike the RemUnknown calls, the channel here is picked for the target iid. The rpc is
      // addressed with key rather than objectId.
      RpcChannel callingConnection = RpcChannel
            .get(connection, iid, authInfo);

      callingConnection.setIid(iid);

      rpc.setVersion(getMajorVersion(), getMinorVersion());
      rpc.invoke(callingConnection, key, exporterId, iid);
   }

   private void ensureNotReleased() {
      if (released) {
         // The same translated message is both logged and carried by the thrown RuntimeException.
         String s = Messages.translate(Messages.CANNOT_USE_COM_OBJS, decode(""));
         Log.warn(s);
         throw new RuntimeException(s);
      }
   }

   public String toString() {
      // Shows the exporter id in hexadecimal together with the connection, which is still null
      // until ensureConnected has run on an entry built from the manager.
      return Messages.translate(Messages.REM_OBJECT_EXPORTER_TO_STRING,
            Long.toHexString(exporterId), connection);
   }

   // reverses the character scrambling of stored strings
   private static String decode(String in) {
      // Uses the same per-position XOR scheme as Config.decode, with its own five constants.
      char[] inArr = in.toCharArray();
      for (int i = 0, iMax = inArr.length; i < iMax; ++i) {
         switch (i % 5) {
            case 0:
               inArr[i] = (char) (inArr[i] ^ 38);
               break;

            case 1:
               inArr[i] = (char) (inArr[i] ^ 47);
               break;

            case 2:
               inArr[i] = (char) (inArr[i] ^ 102);
               break;

            case 3:
               inArr[i] = (char) (inArr[i] ^ 116);
               break;

            default:
               inArr[i] = (char) (inArr[i] ^ 49);
               break;
         }
      }

      return new String(inArr);
   }
}
