/*
 * License failure subtype with default priority 1 and no fields of its own.
 */
package com.zalvazo.clm;

public class LicenseFileNotFoundException extends LicenseManagerException {
}
