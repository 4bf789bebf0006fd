/*
 * Looks up the icon, name, e-mail, permission label and delete views of a share list row once, in
 * its constructor, so ShareListAdapter can fill them. The adapter argument is not stored.
 */
package net.evvotec.sync.ui.drawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.intermedia.securisync.ui.R;

class ShareListItemHolder {
    ImageView icon;
    TextView nameText;
    TextView emailText;
    TextView permissionText;
    View deleteButton;

    public ShareListItemHolder(ShareListAdapter shareListAdapter, View itemView) {
        this.icon = (ImageView) itemView.findViewById(R.id.icon);
        this.nameText = (TextView) itemView.findViewById(R.id.name);
        this.emailText = (TextView) itemView.findViewById(R.id.email);
        this.permissionText = (TextView) itemView.findViewById(R.id.permission);
        this.deleteButton = itemView.findViewById(R.id.delete);
    }
}
