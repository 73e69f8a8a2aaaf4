/*
 * Failure for malformed license content, with the default priority of 1.
 */
package com.zalvazo.clm;

public class InvalidLicenseFormatException extends LicenseManagerException {
}
