/*
 * Base failure for first-use date storage, with default priority 1.
 */
package com.zalvazo.clm;

public class SecureStorageException extends LicenseManagerException {
}
