package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

class Messages {
    /* Translation start */
    public static String INTERNAL_ERROR_TRANSLATING = xorChars("");
    public static String RESPONSE_LENGTH_WAS_NOT_ONE = xorChars("");
    public static String RESPONSE_STATUS_NOT_OK = xorChars("");
    public static String RPC_BIND_ERROR = xorChars("");
    public static String RPC_BIND_PROTOCOL_ERROR = xorChars("");
    public static String RPC_CONNECTION_HANDLER_SEND_FAILED = xorChars("");
    public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED = xorChars("");
    public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED_UNEXPECTED = xorChars("");
    public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_2_FAILED = xorChars("");
    public static String RPC_EXPECTED_BIND_BUT_GOT = xorChars("");
    public static String RPC_FAULT_RECEIVED = xorChars("");
    public static String RPC_PROTOCOL_ERROR = xorChars("");
    public static String SANITY_CHECK_ON_AUTH_TYPE_FAILED = xorChars("");
    public static String SECURITY_EXCEPTION_OPENING_SOCKET = xorChars("");
    public static String SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT = xorChars("");
    public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR = xorChars("");
    public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_EXCEPTION = xorChars("");
    public static String SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE = xorChars("");
    public static String STRUCTURE_NULL_ON_SECOND_PASS = xorChars("");
    public static String TARGET_NOT_INTERFACE_DESC_TARGET_CLASS = xorChars("");
    public static String TERMINATING_WITH_EXCEPTION = xorChars("");
    public static String THREW_NULL_POINTER_EXCEPTION = xorChars("");
    public static String THREW_NULL_POINTER_EXCEPTION_WAIT_AND_RETRY = xorChars("");
    public static String TKIND_NOT_SUPPORTED = xorChars("");
    public static String TOO_MANY_DIMENSIONS = xorChars("");
    public static String TOO_MANY_SECURITY_BINDINGS = xorChars("");
    public static String TOO_MANY_STRING_BINDINGS = xorChars("");
    public static String TRACK_OBJECTS_IN_CURRENT_THREAD_NOT_CALLED = xorChars("");
    public static String TWO_DIMENSIONAL_ARRAYS_OF_TYPE_NOT_SUPPORTED = xorChars("");
    public static String UNABLE_TO_CREATE_LOG_FILE = xorChars("");
    public static String UNABLE_TO_ESTABLISH_PURE_AUTH = xorChars("");
    public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION = xorChars("");
    public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION_TO_DCOM_SCM = xorChars("");
    public static String UNABLE_TO_RECEIVE_CALLS = xorChars("");
    public static String UNADVISE_ON_AND_GAVE_ERROR = xorChars("");
    public static String UNCLAIMED_POINTER_IDS = xorChars("");
    public static String UNEXPECTED = xorChars("");
    public static String UNEXPECTED_ERROR_AT_STAGE = xorChars("");
    public static String UNEXPECTED_ERROR_INVOKING = xorChars("");
    public static String UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST = xorChars("");
    public static String UNEXPECTED_INVOKING = xorChars("");
    public static String UNEXPECTED_MESSAGE_TYPE_IN_SPDU = xorChars("");
    public static String UNEXPECTED_USING = xorChars("");
    public static String UNEXPECTED_USING_AND_CHECK_IF_COMPILED = xorChars("");
    public static String UNHANDLED_ENUM_CONNECTION_POINTS_CALL = xorChars("");
    public static String UNIMPLEMENTED = xorChars("");
    public static String UNIMPLEMENTED_INVOCATION = xorChars("");
    public static String UNKNOWN_ALIGNMENT_FOR = xorChars("");
    public static String UNKNOWN_COM_INTERFACE = xorChars("");
    public static String UNKNOWN_STRUCT_CLASS = xorChars("");
    public static String UNKNOWN_STRUCT_UUID = xorChars("");
    public static String UNREFERENCED_NOTIFIER_CHECKER_HAS_DIED = xorChars("");
    public static String UNREFERENCED_NOTIFIER_GOT_EXCEPTION = xorChars("");
    public static String VARIANT_NOT_SUPPORTED = xorChars("");
    public static String VARIANT_NOT_SUPPORTED_FOR_PARAMETER = xorChars("");
    public static String WRAPPER_AROUND = xorChars("");

    public static String EXECUTOR_UNEXPECTED_ERROR = xorChars("");
    /* Translation end */
    private static Translate translator = (Translate)Manager.get(((Messages.resourceClass != null) ? Messages.resourceClass : (Messages.resourceClass = loadClass(xorChars("")))), ((Messages.translatorClass != null) ? Messages.translatorClass : (Messages.translatorClass = loadClass(xorChars("")))));
    static Class resourceClass;
    static Class translatorClass;

    // Replaces every string constant with its translation, looked up by field name.
    static {
        if (translator != null)
            try {
                Field[] mystrings = ((resourceClass != null) ? resourceClass : (resourceClass = loadClass(xorChars("")))).getDeclaredFields();
                for (int i = 0; (i == 0 && Dispatch.controlFlag != 0) || i < mystrings.length; i++) {
                    String name = mystrings[i].getName();
                    Object value = mystrings[i].get(null);
                    if (value instanceof String)
                        mystrings[i].set(null, translator.textOf(name, (String)value));
                }
            }
            catch (Exception e) {
                throw new RuntimeException(new StringBuffer().append(INTERNAL_ERROR_TRANSLATING).append(e).toString());
            }
    }

    public static String translate(String message, Object x0) {
        try {
            return MessageFormat.format(message, x0);
        }
        catch (Exception e) {
            return MessageFormat.format(message, new String(""));
        }
    }

    public static String translate(String message, boolean x0) {
        return MessageFormat.format(message, new Boolean(x0));
    }

    public static String translate(String message, int x0) {
        return MessageFormat.format(message, new Integer(x0));
    }

    public static String translate(String message, int x0, int x1) {
        return MessageFormat.format(message, new Integer(x0), new Integer(x1));
    }

    public static String translate(String message, Object x0, Object x1) {
        return MessageFormat.format(message, x0, x1);
    }

    public static String translate(String message, Object[] args) {
        return MessageFormat.format(message, args);
    }

     static Class loadClass(String clazzName) {
        try {
            return Class.forName(clazzName);
        }
        catch (ClassNotFoundException exp) {
            throw new NoClassDefFoundError(exp.getMessage());
        }
    }
    /**
     * Simple XOR routine for obscuring texts.
     */
    private static String xorChars(String s) {
        char[] cr = s.toCharArray();
        for (int i = 0, sz = cr.length; i < sz; i++) {
            cr[i] ^= ((i % 5) == 0 ? 29 : (i % 5) == 1 ? 32 : (i % 5) == 2 ? 18 : (i % 5) == 3 ? 115 : 101);
        }
        return new String(cr);
    }
}
