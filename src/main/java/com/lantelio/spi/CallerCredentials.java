package com.lantelio.spi;

/**
 * The identity of the caller of a request.
 */
public interface CallerCredentials {
    
    /**
     * @return The domain of the caller
     */
    public String getCallerDomain();
    
    /**
     * @return The user name of the caller
     */
    public String getCallerUser();
    
    /**
     * @return True iff the caller was authenticated
     */
    public boolean isCallerAuthenticated();
}
