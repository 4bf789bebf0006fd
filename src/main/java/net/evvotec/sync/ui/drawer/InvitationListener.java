/*
 * Callback for the ignore and accept buttons of invitation rows in the feed.
 */
package net.evvotec.sync.ui.drawer;

import net.evvotec.sync.model.activity.IncomingShareItem;

public interface InvitationListener {

    void onIgnore(IncomingShareItem item);

    void onAccept(IncomingShareItem item);
}
