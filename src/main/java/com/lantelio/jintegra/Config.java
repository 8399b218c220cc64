/*
 * Exposes each setting as a static getter that reads one key from a PropertySource, which
 * Manager.get supplies once when the class initializes. Flags are true whenever their key has any
 * value. Numeric getters parse the value and fall back to a per-getter default. String getters
 * return the raw value or null. Every key passes through decode before the lookup.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.PropertySource;

/**
 * Reads settings from the property source supplied by the SPI manager.
 */
class Config {

   // classes handed to Manager.get, loaded once by name
   static Class implPackageClass = Config.class;
   static Class spiInterface = PropertySource.class;

   /**
    * Java runs static initializers in textual order, so implPackageClass and spiInterface are
    * already set when this one runs. The conditional loads a class by name only when a field is
    * null, and stores the result so that load happens at most once.
    */
   private static PropertySource SETTINGS = (PropertySource) Manager.get(
         Config.implPackageClass == null ? (Config.implPackageClass = loadClass(decode(""))) : Config.implPackageClass,
         Config.spiInterface == null ? (Config.spiInterface = loadClass(decode(""))) : Config.spiInterface);

   static String getHostName() {
      return readString(decode(""));
   }

   static boolean isPrefetchEnabled() {
      return hasValue(decode(""));
   }

   static boolean isOldUuidFormat() {
      return hasValue(decode(""));
   }

   static boolean isLoggingEnabled() {
      return hasValue(decode(""));
   }

   static boolean isTcpNoDelay() {
      return hasValue(decode(""));
   }

   static int getRetryCount() {
      // The second argument, -1 here and 0 or another number elsewhere, is what the getter returns
      // when the key is missing or its value does not parse as an int.
      return readInt(decode(""), -1);
   }

   static int getThreadCount() {
      return readInt(decode(""), -1);
   }

   static long getTimeoutMillis() {
      return readLong(decode(""), 0);
   }

   static int getBufferSize() {
      return readInt(decode(""), 0);
   }

   // defaults to 300,000
   static long getIdleTimeoutMillis() {
      return readLong(decode(""), 300000);
   }

   static String getUserName() {
      return readString(decode(""));
   }

   static boolean isSecure() {
      return hasValue(decode(""));
   }

   static int getMaxConnections() {
      return readInt(decode(""), 20);
   }

   static boolean isKeepAlive() {
      return hasValue(decode(""));
   }

   static boolean isVerbose() {
      return hasValue(decode(""));
   }

   static boolean isThreadContextUsed() {
      return hasValue(decode(""));
   }

   static boolean isAsync() {
      return hasValue(decode(""));
   }

   static boolean isExporterTrackingEnabled() {
      return hasValue(decode(""));
   }

   static boolean isCompressed() {
      return hasValue(decode(""));
   }

   static int pickPort(int defport) {
      // -1 picks a random default port in the range 1025..4024
      if (defport == -1) {
         // The random default is drawn again on every call, so two calls made without a configured
         // port can return different numbers. A configured value that parses replaces the random
         // one.
         defport = (int) (Math.random() * 3000) + 1025;
      }
      return readInt(decode(""), defport);
   }

   static boolean isLazy() {
      return hasValue(decode(""));
   }

   static String getLocale() {
      return readString(decode(""));
   }

   static int getPriority() {
      return readInt(decode(""), 0);
   }

   static boolean isFreeMemoryLogged() {
      return hasValue(decode(""));
   }

   static boolean isLogFileTimestamped() {
      return hasValue(decode(""));
   }

   static String getLogFileName() {
      return readString(decode(""));
   }

   static int getLogLevel() {
      return readInt(decode(""), 0);
   }

   static boolean isHidden() {
      return hasValue(decode(""));
   }

   static boolean isRetained() {
      return hasValue(decode(""));
   }

   static boolean isTrusted() {
      return hasValue(decode(""));
   }

   static boolean isDirect() {
      return hasValue(decode(""));
   }

   static boolean isMainThreadGroupUsed() {
      return hasValue(decode(""));
   }

   static int getObjectIdleMinutes() {
      return readInt(decode(""), 6);
   }

   static int getIntBeforeSeparator(String separator) {
      // The argument is appended to the decoded key, so one getter serves a family of keys. A
      // missing key yields 0. Unlike readInt, a value that fails to parse throws
      // NumberFormatException to the caller.
      String value = readString(decode("") + separator);
      return (value != null) ? Integer.parseInt(value.substring(0, value.indexOf(""))) : 0;
   }

   static int getIntAfterSeparator(String separator) {
      // Uses the same key scheme and the same failure rules as getIntBeforeSeparator, but parses
      // the part of the value after the found index.
      String value = readString(decode("") + separator);
      return (value != null) ? Integer.parseInt(value.substring(value.indexOf("") + 1)) : 0;
   }

   static String getFallbackString() {
      String value = readString(decode(""));
      // The second key is consulted only when the first is absent, so null comes back only when
      // neither key is set.
      return (value != null) ? value : readString(decode(""));
   }

   static int getSoTimeout() {
      return readInt(decode(""), 0);
   }

   static boolean isRecording() {
      return hasValue(decode(""));
   }

   static long getLogFlushInterval() {
      return readLong(decode(""), 0L);
   }

   static boolean isMonitored() {
      return hasValue(decode(""));
   }

   static boolean isDiagnostic() {
      return hasValue(decode(""));
   }

   static boolean isProfiling() {
      return hasValue(decode(""));
   }

   static boolean isAuditing() {
      return hasValue(decode(""));
   }

   private static String readString(String feature) {
      // Nothing is cached in this class, so every getter call goes through to the provider.
      return SETTINGS.getStringProperty(feature);
   }

   private static int readInt(String feature, int dflt) {
      try {
         String value = readString(feature);
         // Example: a value of 12 returns 12, and a missing key returns dflt. Text such as 12x
         // throws NumberFormatException, which the catch turns into dflt. Any other Throwable from
         // the provider also yields dflt.
         return (value != null) ? Integer.parseInt(value) : dflt;
      }
      catch (Throwable t) {
         return dflt;
      }
   }

   private static long readLong(String feature, long dflt) {
      try {
         String value = readString(feature);
         return (value != null) ? Long.parseLong(value) : dflt;
      }
      catch (Throwable t) {
         return dflt;
      }
   }

   /**
    * Presence alone decides a flag, so a key set to any text, including false, makes the getter
    * return true.
    */
   private static boolean hasValue(String feature) {
      return (readString(feature) != null);
   }

   static Class loadClass(String name) {
      try {
         // Wraps the checked exception in NoClassDefFoundError, an unchecked Error, so the call
         // can sit inside a static field initializer.
         return Class.forName(name);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   // reverses the character scrambling of stored strings
   private static String decode(String in) {
      // XORs each char with one of five constants, chosen by i % 5. The length stays the same, and
      // running the result through again restores the input.
      char[] inArr = in.toCharArray();
      for (int i = 0, iMax = inArr.length; i < iMax; ++i) {
         switch (i % 5) {
            case 0:
               inArr[i] = (char) (inArr[i] ^ 90);
               break;

            case 1:
               inArr[i] = (char) (inArr[i] ^ 52);
               break;

            case 2:
               inArr[i] = (char) (inArr[i] ^ 48);
               break;

            case 3:
               inArr[i] = (char) (inArr[i] ^ 79);
               break;

            default:
               inArr[i] = (char) (inArr[i] ^ 26);
               break;
         }
      }

      return new String(inArr);
   }
}
