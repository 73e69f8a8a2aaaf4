/*
 * Failure that carries the domain pattern the local host did not match; default priority 1.
 */
package com.zalvazo.clm;

public class LicenseDomainException extends LicenseManagerException {

    private String domain;

    LicenseDomainException(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }
}
