/*
 * Thrown by the archive reader when no signature entry exists; default priority 1.
 */
package com.zalvazo.clm;

public class LicenseUnsignedException extends LicenseManagerException {
}
