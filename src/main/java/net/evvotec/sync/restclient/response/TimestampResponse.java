/*
 * Successful response, code 0, holding a single long timestamp.
 */
package net.evvotec.sync.restclient.response;

public class TimestampResponse extends BaseResponse {

    private final long timestamp;

    public TimestampResponse(long timestamp, String secret) {
        super(0);
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
