package net.evvotec.sync.restclient.exception;

/**
 * Exception to represent REST errors.
 */
public class RestException extends Exception {

    /**
     * Stays 2 only for the no-argument constructor; every other constructor always overwrites it
     * with the given error code.
     */
    private int code = 2;

    public RestException() {
        super();
    }
    /**
     * Create an exception with errorCode, userMessage
     * @param errorCode the error code
     * @param userMessage the user friendly message
     */
    public RestException(int errorCode, String userMessage) {
        super(userMessage);
        code = errorCode;
    }

    /**
     * Create an exception with errorCode, userMessage, and throwable
     * @param errorCode the error code
     * @param userMessage the user friendly message
     * @param throwable the throwable that caused this error
     */
    public RestException(int errorCode, String userMessage, Throwable throwable) {
        super(userMessage, throwable);
        code = errorCode;
    }

    /**
     * @return the error code
     */
    public int getCode() {
        return code;
    }
}
