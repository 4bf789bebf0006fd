/*
 * Caches the views of one feed row, so FeedListAdapter.getView looks them up once per inflated
 * view and then reuses them through the view's tag.
 */
package net.evvotec.sync.ui.drawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class FeedItemHolder {
    View selectableLayout;
    View dividerTop;
    View invitationIndent;
    View actionIndent;
    View invitationButtons;
    ImageView icon;
    TextView name;
    TextView actionInfo;
    TextView ignoreButton;
    TextView acceptButton;
    View optionsButton;
}
