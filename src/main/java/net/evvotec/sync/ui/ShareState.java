package net.evvotec.sync.ui;

import android.text.TextUtils;

import java.io.Serializable;

import net.evvotec.sync.restclient.response.FileInfoResponse;

class ShareState implements Serializable
{
    int shareInfo;
    String password;
    String shareId;
    String link;
    long expireDate;
    boolean passwordRequired;
    int maxExpireDays;
    int status;

    /**
     * Defaults are share info 1 and status 2, no password required, with no expiry limit (0).
     */
    private ShareState()
    {
        this.shareInfo = 1;
        this.status = 2;
        this.passwordRequired = false;
        this.maxExpireDays = 0;
    }

    /**
     * The argument is unused; it only separates this constructor from the private one.
     */
    ShareState(ExternalShareCancelListener marker)
    {
        this();
    }

    /**
     * A null or empty value counts as absent, here and in isShared.
     */
    static boolean isPasswordProtected(ShareState state)
    {
        return !TextUtils.isEmpty(state.password);
    }

    static boolean isShared(ShareState state)
    {
        return !TextUtils.isEmpty(state.link);
    }

    static void applyInfo(ShareState state, FileInfoResponse response)
    {
        state.shareInfo = response.getStatus();
        state.shareId = response.getName();
        state.password = response.getMimeType();
        state.link = response.getUrl();
        state.expireDate = response.getModified();
    }
}
