/*
 * Activity entry of type 12 for a changed web link. buildMessage picks one of four strings by
 * whether a password and an expiry were given, and formatExpireDate turns the expiry text into a
 * readable date for the two expiry variants.
 */
package net.evvotec.sync.model.activity;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import net.evvotec.sync.model.IntEnums;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.encoding.ResponseUtils;

import org.json.JSONObject;

public class WebLinkUpdatedMessage extends ActivityItem {

    private int textCode;

    /**
     * Only tested for null, so an empty password still counts as set.
     */
    private String password;

    /**
     * Expiry as text: the literal null text means no expiry, and anything else is parsed as an ISO
     * date.
     */
    private String expireDate;

    public WebLinkUpdatedMessage(long timestamp, String userEmail, String userName, String folderName, String fileName, boolean mobile) {
        super(timestamp, userEmail, userName, folderName, fileName, mobile);
        this.textCode = 1;
        this.password = null;
        this.expireDate = null;
    }

    private String formatExpireDate(Context context) {
        // JSONObject.NULL.toString() is the text null, so an expiry that came from a JSON null
        // shows the never-expires label.
        if(TextUtils.equals(JSONObject.NULL.toString(), expireDate))
            return context.getString(R.string.expire_date_never);
        try {
            // Formats with the application context and flag 0, not the passed context; a parse
            // failure is printed and returns null in place of the date.
            return DateUtils.formatDateTime(SyncAppManager.getAppContext(),
                    ResponseUtils.parseIsoDate(expireDate),
                    0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public CharSequence buildMessage(Context context) {
        // Both present picks the combined string. A set password with expiry text null also lands
        // here, because that text is not empty, and shows the never label.
        if(password != null && !TextUtils.isEmpty(expireDate)) {
            return context.getString(R.string.web_link_updated_text_pass_and_exp_date,
                    getActorLabel(context),
                    formatExpireDate(context),
                    context.getString(IntEnums.webLinkLevelLabel(textCode)),
                    getFileName(),
                    ResponseUtils.formatTimestamp(timestamp));
        }
        if(password != null) {
            return context.getString(R.string.web_link_updated_text_pass,
                    getActorLabel(context),
                    context.getString(IntEnums.webLinkLevelLabel(textCode)),
                    getFileName(),
                    ResponseUtils.formatTimestamp(timestamp));
        }
        // Reached only with no password; an empty or null expiry falls through to the plain
        // string.
        if(!TextUtils.isEmpty(expireDate)) {
            return context.getString(R.string.web_link_updated_text_exp_date,
                    getActorLabel(context),
                    formatExpireDate(context),
                    context.getString(IntEnums.webLinkLevelLabel(textCode)),
                    getFileName(),
                    ResponseUtils.formatTimestamp(timestamp));
        }
        return context.getString(R.string.web_link_updated_text, getActorLabel(context),
                context.getString(IntEnums.webLinkLevelLabel(textCode)),
                getFileName(),
                ResponseUtils.formatTimestamp(timestamp));
    }

    public WebLinkUpdatedMessage(long timestamp, String userEmail, String userName, String folderName, String fileName, boolean mobile, String password, String expiration, int textCode) {
        super(timestamp, userEmail, userName, folderName, fileName, mobile);
        this.textCode = textCode;
        this.password = password;
        this.expireDate = expiration;
    }

    @Override
    public int getType() {
        return 12;
    }
}
