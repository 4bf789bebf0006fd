/*
 * Successful response, code 0, carrying one text value; LoginSyncTask reads the Firebase token
 * from it.
 */
package net.evvotec.sync.restclient.response;

public class SimpleStringResponse extends BaseResponse {
    final String text;

    public SimpleStringResponse(String text) {
        super(0);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
