/*
 * Base of all the response types shown, holding the status code callers branch on and an optional
 * message.
 */
package net.evvotec.sync.restclient.response;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    private int code;
    private String message;

    public BaseResponse(int code) {
        this.code = code;
    }

    public BaseResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Prints the code then the message, giving "code null" when built without a message.
        return code + " " + message;
    }
}
