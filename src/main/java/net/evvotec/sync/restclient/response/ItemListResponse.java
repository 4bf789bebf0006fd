/*
 * Successful response, code 0, holding an untyped ArrayList of items as given, so callers must
 * cast its elements.
 */
package net.evvotec.sync.restclient.response;

import java.util.ArrayList;

public class ItemListResponse extends BaseResponse {

    private ArrayList items;

    public ItemListResponse(ArrayList items) {
        super(0);
        this.items = items;
    }

    public ArrayList getItems() {
        return items;
    }
}
