/*
 * Immutable record of a text range from start to end with its text and link; getLink and getHref
 * both return the same link value.
 */
package net.evvotec.sync.model;

public class ItemRef {
    private final int start;
    private final int end;
    private final String text;
    private final String link;

    public ItemRef(int start, int end, String text, String link) {
        this.start = start;
        this.end = end;
        this.text = text;
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public String getHref() {
        return link;
    }

    public String getText() {
        return text;
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }
}
