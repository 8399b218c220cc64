package com.lantelio.spi;

/**
 * Provides a generic service for the execution of user objects.
 */
public interface Executor {
    
    /**
     * @param secs Idle timeout before a thread can be destroyed
     */
    public void setIdleThreadTimeout(long secs);
    
    /**
     * @return True iff the installed implementation supports threading
     */
    public boolean isThreadingAvailable();
    
    /**
     * Execute the object repeatedly.
     *
     * @param obj The object to be executed
     * @param millis the requested period in milliseconds between executions
     */
    public void executeRepeatedly(Executable obj, long millis);
    
    /**
     * Execute the object once.
     *
     * @param obj The object to be executed
     * @param ctx Previously obtained thread context for this execution
     * @param creds Credentials for this execution
     */
    public boolean executeOnce(Executable obj, Object ctx, CallerCredentials creds);
    
    /**
     * Retrieve the opaque reference describing the current execution context.
     */
    public Object getCurrentThreadContext();
    
    /**
     * Set the current execution context.
     */
    public void setCurrentThreadContext(Object ctx);
    
    /**
     * Release the context as no more work will be done with it.
     * @param ctx Previously obtained thread context
     */
    public void releaseThreadContext(Object ctx);
    
    /**
     * Clear the current execution context.
     */
    public void clearCurrentThreadContext();
}
