/*
 * Activity entry of type 13 for an expired web link; the only constructor requires textCode from
 * the caller.
 */
package net.evvotec.sync.model.activity;

import android.content.Context;

import net.evvotec.sync.model.IntEnums;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.encoding.ResponseUtils;

public class WebLinkExpiredMessage extends ActivityItem {

    private final int textCode;

    public WebLinkExpiredMessage(long timestamp, String userEmail, String userName, String folderName, String fileName, boolean mobile, int textCode) {
        super(timestamp, userEmail, userName, folderName, fileName, mobile);
        this.textCode = textCode;
    }

    @Override
    public CharSequence buildMessage(Context context) {
        // No actor label here; the string gets only the level label, file name and entry time.
        return context.getString(R.string.web_link_expired_text,
                context.getString(IntEnums.webLinkLevelLabel(textCode)),
                getFileName(),
                ResponseUtils.formatTimestamp(timestamp));
    }

    @Override
    public int getType() {
        return 13;
    }
}
