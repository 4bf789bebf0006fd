package net.evvotec.sync.ui;

import android.text.TextUtils;

import java.io.Serializable;

import net.evvotec.sync.restclient.response.FileInfoResponse;

class ShareState implements Serializable
{
    int type;
    String path;
    String name;
    String link;
    long size;
    boolean shared;
    int count;
    int status;

    /**
     * Defaults are type 1 and status 2, not shared, with a count of 0.
     */
    private ShareState()
    {
        this.type = 1;
        this.status = 2;
        this.shared = false;
        this.count = 0;
    }

    /**
     * The argument is unused; it only separates this constructor from the private one.
     */
    ShareState(ExternalShareCancelListener marker)
    {
        this();
    }

    /**
     * A null or empty value counts as absent, here and in hasLink.
     */
    static boolean hasPath(ShareState state)
    {
        return !TextUtils.isEmpty(state.path);
    }

    static boolean hasLink(ShareState state)
    {
        return !TextUtils.isEmpty(state.link);
    }

    static void copyFrom(ShareState state, FileInfoResponse response)
    {
        state.type = response.getStatus();
        state.name = response.getName();
        state.path = response.getMimeType();
        state.link = response.getUrl();
        state.size = response.getModified();
    }
}
