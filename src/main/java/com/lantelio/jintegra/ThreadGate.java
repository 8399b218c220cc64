package com.lantelio.jintegra;

/**
 * Keeps the causality id (CID) of the call that the current thread serves,
 * so that the calls it makes in turn carry the same id.
 */
final class ThreadGate {

    /**
     * Per thread: a causality id set on one serving thread is never seen by another.
     */
    private static ThreadLocal causality = new ThreadLocal();

    private static final Object defaultContext = new Object();

    /**
     * The current thread starts serving a call of the given causality id.
     */
    static void enter(Uuid cid) {
        causality.set(cid);
    }

    /**
     * The current thread has served its call.
     */
    static void leave() {
        causality.set(null);
    }

    /**
     * Returns the causality id for an outgoing call on the given context:
     * the one of the call the current thread serves, or a new one.
     */
    static Uuid enter(long ctx, String name) {
        // Outside a served call, each outgoing call gets a fresh id; ctx and name do not affect
        // the result.
        Uuid cid = (Uuid) causality.get();
        return cid != null ? cid : new Uuid();
    }

    /**
     * The outgoing call entered with {@link #enter(long, String)} is done.
     */
    static void leave(long ctx, String name, Uuid cid) {
    }

    /**
     * The thread context of objects exported outside of an executor thread.
     */
    static Object defaultContext() {
        return defaultContext;
    }
}
