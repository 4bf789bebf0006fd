package net.evvotec.sync.model.permission;

/**
 * How an item is shared, as the cached SharePermission counts it: 1 shared by the user, 2 shared
 * with the user, 3 not shared.
 */
public class ShareInfo {
    private final int shareType;

    public ShareInfo(int shareType) {
        this.shareType = shareType;
    }

    public int getShareType() {
        return shareType;
    }
}
