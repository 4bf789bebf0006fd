/*
 * Successful response, code 0, pairing a SyncItem with a text label; both fields are
 * package-visible as well as exposed through getters.
 */
package net.evvotec.sync.restclient.response;

import net.evvotec.sync.item.SyncItem;

public class KeyedResponse extends BaseResponse {

    final SyncItem key;
    final String label;

    public KeyedResponse(SyncItem key, String label) {
        super(0);
        this.key = key;
        this.label = label;
    }
    
    public SyncItem getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
}
