/*
 * Reports a deleted web link, built like the created entry but with the deleted string.
 */
package net.evvotec.sync.model.activity;

import android.content.Context;

import net.evvotec.sync.model.IntEnums;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.encoding.ResponseUtils;

/**
 * Activity entry of type 9. textCode selects the second string through IntEnums.webLinkLevelLabel. It is 1 when the
 * six-argument constructor is used.
 */
public class WebLinkDeletedMessage extends ActivityItem {

    private final int textCode;

    public WebLinkDeletedMessage(long timestamp, String userEmail, String userName, String folderName, String fileName, boolean mobile) {
        super(timestamp, userEmail, userName, folderName, fileName, mobile);
        this.textCode = 1;
    }

    @Override
    public CharSequence buildMessage(Context context) {
        // Arguments go in resource order: actor label, level label, file name, then the entry
        // time.
        return context.getString(R.string.web_link_deleted_text,
                getActorLabel(context),
                context.getString(IntEnums.webLinkLevelLabel(textCode)),
                getFileName(),
                ResponseUtils.formatTimestamp(timestamp));
    }

    /**
     * Lets the caller pick the level label; both constructors pass mobile straight to
     * ActivityItem.
     */
    public WebLinkDeletedMessage(long timestamp, String userEmail, String userName, String folderName, String fileName, boolean mobile, int textCode) {
        super(timestamp, userEmail, userName, folderName, fileName, mobile);
        this.textCode = textCode;
    }

    @Override
    public int getType() {
        return 9;
    }
}
