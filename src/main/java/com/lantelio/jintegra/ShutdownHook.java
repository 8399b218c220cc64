package com.lantelio.jintegra;

/**
 * Thread that releases all objects through <code>Cleaner.releaseAll()</code>.
 */

class ShutdownHook extends Thread {

  public void run() {
      Log.debug(decode(""));
      Cleaner.releaseAll();
      Log.debug(decode(""));
  }

    private static String decode(String x) {
        char chars[] = x.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++)
            chars[i] = (char)(chars[i] ^ ("j\u0015\b=\u0006".toCharArray())[i % 5]);
        return new String(chars);
    }
}
