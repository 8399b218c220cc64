package com.lantelio.spi;

/**
 * Provides the license check of the product.
 */
public interface License {
    
    /**
     * Check the license.
     *
     * @param licenseFound True iff a license was found
     * @param nameAndVersion The name and version of the product
     * @param holder The holder of the license
     * @return True iff the license is valid
     */
    public boolean check(boolean licenseFound, StringBuffer nameAndVersion, StringBuffer holder);
}
