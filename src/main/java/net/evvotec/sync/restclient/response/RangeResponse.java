/*
 * Successful response, code 0, describing a named range with start and end ints and its items,
 * plus a selected flag that starts false.
 */
package net.evvotec.sync.restclient.response;

import java.util.List;

public class RangeResponse extends BaseResponse {

    private final String name;
    private final int start;
    private final int end;
    private List items;
    private boolean selected;

    public RangeResponse(String name, int start, int end, List items) {
        super(0);
        this.name = name;
        this.start = start;
        this.end = end;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public List getItems() {
        return items;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns this so the flag can be set inline, as in new RangeResponse(...).setSelected(true);
     * no other field changes after construction.
     */
    public RangeResponse setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }
}
