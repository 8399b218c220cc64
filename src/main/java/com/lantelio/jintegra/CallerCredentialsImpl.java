/*
 * Holds the identity a COM client gave: its domain, its user name and whether it was
 * authenticated, all set by the constructor and only read back through the three getters.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;

/**
 * The identity a COM client gave on its connection (auth3).
 */
class CallerCredentialsImpl implements CallerCredentials {

    private String user;
    private String domain;
    private boolean authenticated;

    /**
     * Takes the domain before the user, so callers must pass the two strings in that order.
     */
    CallerCredentialsImpl(String domain, String user, boolean authenticated) {
        this.domain = domain;
        this.user = user;
        this.authenticated = authenticated;
    }

    public String getCallerDomain() {
        return domain;
    }

    public String getCallerUser() {
        return user;
    }

    public boolean isCallerAuthenticated() {
        return authenticated;
    }
}
