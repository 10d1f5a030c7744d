package com.quanorix.emsw.library;

/**
 * Exception thrown due to an uninitialized PasswordManager reference.
 */
public class PasswordManagerUninitializedException extends Exception {
    /**
     * Creates the exception with a default message indicating the exception's reason.
     */
    public PasswordManagerUninitializedException() {
        super("The PasswordManager of the application is uninitialized.");
    }

    /**
     * Creates the exception with a given message indicating the exception's reason.
     *
     * @param detailMessage
     *            the detail message ({@code cause} is not initialized).
     */
    public PasswordManagerUninitializedException(String detailMessage) {
        super(detailMessage);
    }
}
