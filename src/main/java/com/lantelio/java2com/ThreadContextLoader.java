/*
 * Gets and sets a class loader on the current thread through two reflected methods, looked up once
 * in the static initialiser. The getter takes no arguments and its result is cast to ClassLoader;
 * the setter takes one argument. If a lookup throws an Exception, that Method stays null, so
 * setContextClassLoader does nothing, getContextClassLoader returns null and
 * isContextLoaderAvailable reports false. Access and invocation failures also become a no-op or
 * null rather than being thrown.
 */
package com.lantelio.java2com;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ThreadContextLoader {
    private static Method getContextClassLoaderMethod;
    private static Method setContextClassLoaderMethod;

    static Class threadClass;
    static Class classLoaderClass;

    static {

        try {
            // threadClass is loaded by name only if it is null. Any Exception from this lookup
            // leaves the getter field null.
            getContextClassLoaderMethod =
                    ((threadClass==null) ? (threadClass=loadClass(decodeString("")))
                            : threadClass
                    ).getMethod(decodeString("")
                            , new Class[]{
                            });

            // The setter lookup also needs its parameter class, which is loaded the same way into
            // classLoaderClass. If only this lookup fails, the getter still works but
            // isContextLoaderAvailable returns false.
            setContextClassLoaderMethod =
                    ((threadClass==null) ? (threadClass=loadClass(decodeString("")))
                            : threadClass
                    ).getMethod(decodeString("")
                            , new Class[]{
                                    ((classLoaderClass==null) ? (classLoaderClass=loadClass(decodeString("")))
                                            : classLoaderClass
                                    )
                                    }
                            );
        } catch (Exception ex) {

        }
    }

    public static void setContextClassLoader(ClassLoader loader) {

        if (setContextClassLoaderMethod == null) {

            return;
        }

        try {
            Thread currentThread = Thread.currentThread();

            // Failures inside the call are dropped, so a caller cannot tell whether the loader was
            // set, except by checking isContextLoaderAvailable beforehand.
            setContextClassLoaderMethod.invoke(currentThread, new Object[]{loader});

        } catch (IllegalAccessException ex) {
        } catch (InvocationTargetException ex) {

        }
    }

    public static ClassLoader getContextClassLoader() {

        if (getContextClassLoaderMethod == null) {

            return null;
        }

        try {

            Thread currentThread = Thread.currentThread();

            // Returns whatever the reflected call yields, cast to ClassLoader; null means either
            // that no loader is set or that the call failed.
            return (ClassLoader) getContextClassLoaderMethod.invoke(currentThread, new Object[]{});

        } catch (IllegalAccessException ex) {
            return null;
        } catch (InvocationTargetException ex) {

            return null;
        }
    }

    public static boolean isContextLoaderAvailable() {

        // true only when both lookups succeeded, so getting and setting both work.
        return (getContextClassLoaderMethod != null) && (setContextClassLoaderMethod != null);
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so it can be used inside the static
     * initialiser's field expressions.
     */
    static Class loadClass(String name) {

        try {

            return Class.forName(name);

        } catch (ClassNotFoundException ex) {

            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // XOR with a repeating five-value key
    private static String decodeString(String encoded) {
        // Each char is XORed with one of five key values chosen by its index modulo 5, so the
        // output is as long as the input.
        char[] data = encoded.toCharArray();
        int k = data.length;
        for (int i = 0; i < k; ++i) {
            int decoder = 0;
            switch (i % 5) {
                case 0:
                    decoder = 12;
                    break;

                case 1:
                    decoder = 61;
                    break;

                case 2:
                    decoder = 22;
                    break;

                case 3:
                    decoder = 101;
                    break;

                default:
                    decoder = 59;
                    break;
            }
            data[i] = (char) (data[i] ^ decoder);
        }

        return new String(data);
    }
}
