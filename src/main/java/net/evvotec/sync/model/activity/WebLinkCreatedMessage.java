/*
 * Activity entry of type 4 for a created web link. The message names the actor, a level label
 * chosen by textCode, the file and the entry time.
 */
package net.evvotec.sync.model.activity;

import android.content.Context;

import net.evvotec.sync.model.IntEnums;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.encoding.ResponseUtils;

public class WebLinkCreatedMessage extends ActivityItem {

    private final int textCode;

    public WebLinkCreatedMessage(long timestamp, String userEmail, String userName, String folderName, String fileName, boolean mobile) {
        super(timestamp, userEmail, userName, folderName, fileName, mobile);
        // Without an explicit code the six-argument constructor uses 1 for the label lookup.
        this.textCode = 1;
    }

    @Override
    public CharSequence buildMessage(Context context) {
        return context.getString(R.string.web_link_created_text,
                getActorLabel(context),
                context.getString(IntEnums.webLinkLevelLabel(textCode)),
                getFileName(),
                ResponseUtils.formatTimestamp(timestamp));
    }

    public WebLinkCreatedMessage(long timestamp, String userEmail, String userName, String folderName, String fileName, boolean mobile, int textCode) {
        super(timestamp, userEmail, userName, folderName, fileName, mobile);
        this.textCode = textCode;
    }

    @Override
    public int getType() {
        return 4;
    }
}
