/*
 * Base for activity entries that concern a second user, adding that user's id and name, which
 * subclasses pass into their messages.
 */
package net.evvotec.sync.model.activity;

public abstract class ItemActivityBase extends ActivityItem {
    protected final String userId;
    protected final String userName;

    public ItemActivityBase(
            long timestamp,
            String actorId,
            String actorName,
            String revision,
            String path,
            String userId,
            String userName,
            boolean flagged) {
        super(timestamp, actorId, actorName, revision, path, flagged);
        this.userId = userId;
        this.userName = userName;
    }
}
