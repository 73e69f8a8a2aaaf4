/*
 * Subtype of the storage failure, with no fields of its own.
 */
package com.zalvazo.clm;

public class SecureStorageTamperingException extends SecureStorageException {

}
