/*
 * Successful response, code 0, carrying a single string value.
 */
package net.evvotec.sync.restclient.response;

public class StringResponse extends BaseResponse {

    private final String value;

    public StringResponse(String value) {
        super(0);
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
