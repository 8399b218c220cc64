/*
 * Performs the deferred release of one reference, queued by OidEntry.sendReleaseRef on the
 * Dispatch executor. When it runs, it lowers the exporter's local counts and then adds the same
 * count to the exporter's batch, which the next flushBatchedRefs sends. Once the static released
 * flag is set, every later run does nothing.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

class ReleaseTask implements Executable {

   private OidEntry exporter;
   private Uuid objectId = null;
   private long exportId;
   private int count;

   // set by OidEntry.releaseAll; pending deferred releases are then skipped
   static boolean
      released = false;

   // class used as the shared lock, loaded once by name
   static Class lockClass = ReleaseTask.class;

   ReleaseTask(OidEntry exporter, Uuid objectId, long exportId, int count) {
      this.exporter = exporter;
      this.objectId = objectId;
      this.exportId = exportId;
      this.count = count;
   }

   static void setReleased(boolean val) {
      released = val;
   }

   public void execute() {
      try {
         // Every task locks the same Class object, so tasks of all exporters run one at a time and
         // the released check cannot interleave with another task's updates.
         synchronized (lockClass == null ? (lockClass = loadClass(decode(""))) : lockClass) {

            if (released) {
               return;
            }

            exporter.releaseRef(objectId, exportId, count);
            exporter.addBatchedRef(objectId, exportId, count);

         }
      }
      catch (Exception e) {
         // A failure is logged with the object id instead of being passed back to the executor.
         Log.warn(Messages.translate(Messages.RELEASER_GOT_EXCEPTION, e, objectId));
      }
   }

   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   // reverses the character scrambling of stored strings
   private static String decode(String in) {
      // Uses the same five-position XOR scheme as Config.decode, with different constants.
      char[] inArr = in.toCharArray();
      for (int i = 0, iMax = inArr.length; i < iMax; ++i) {
         switch (i % 5) {
            case 0:
               inArr[i] = (char) (inArr[i] ^ 98);
               break;

            case 1:
               inArr[i] = (char) (inArr[i] ^ 10);
               break;

            case 2:
               inArr[i] = (char) (inArr[i] ^ 37);
               break;

            case 3:
               inArr[i] = (char) (inArr[i] ^ 40);
               break;

            default:
               inArr[i] = (char) (inArr[i] ^ 92);
               break;
         }
      }

      return new String(inArr);
   }
}
