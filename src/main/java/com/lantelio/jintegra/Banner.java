package com.lantelio.jintegra;

/**
 * Holds the product banner and prints it once to standard error.
 */

class Banner {

    static final boolean verbose = false;

    static final boolean traceCalls = false;

    static final boolean traceData = false;

    static final boolean logErrors = false;

    static final boolean logWarnings = false;

    static final boolean logDebug = false;

    static final boolean logTiming = false;

    static final boolean logDumps = false;


    static boolean bannerPending = true;

    static final long buildTimestamp = 891612800000L;
    static final String versionString = Messages.CONFIG_VERSION + new StringBuffer().append(decode("")).append(Messages.REDUCED_LOGGING).append(")").toString();

    static final String bannerText = Messages.translate(Messages.CONFIG_BANNER, versionString);

    protected static void printBanner() {
        if (bannerPending) {
            System.err.println(bannerText);
            bannerPending = false;
        }
    }

    private static String decode(String x) {
        char chars[] = x.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++)
            chars[i] = (char)(chars[i] ^ ("\u001d91\u0007V".toCharArray())[i % 5]);
        return new String(chars);
    }
}
