/*
 * Successful response, code 0, wrapping an untyped List whose elements callers must cast.
 */
package net.evvotec.sync.restclient.response;

import java.util.List;

public class ListResponse extends BaseResponse {

    private final List list;

    public ListResponse(List list) {
        super(0);
        this.list = list;
    }

    public List getList() {
        return list;
    }
}
