/*
 * Successful response, code 0, wrapping a single int value.
 */
package net.evvotec.sync.restclient.response;

public class IntResponse extends BaseResponse {

    private final int value;

    public IntResponse(int value) {
        super(0);
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
