/*
 * Unchecked exception for repository failures, keeping a message and the cause.
 */
package com.torrotro.xltest.repository;

public class XltRepositoryException extends RuntimeException {
    public XltRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
