/*
 * Caches the views of one share user row, looked up once on creation. ShareAdapter fills them for
 * every position after the header, hiding the email view and wiring the permission and delete
 * buttons.
 */
package net.evvotec.sync.ui.drawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.intermedia.securisync.ui.R;

class UserViewHolder extends RecyclerView.ViewHolder {

    final ImageView icon;
    final TextView name;
    final TextView email;
    final TextView permission;
    final View deleteButton;

    UserViewHolder(View itemView) {
        super(itemView);

        this.icon = (ImageView) itemView.findViewById(R.id.icon);
        this.name = (TextView) itemView.findViewById(R.id.name);
        this.email = (TextView) itemView.findViewById(R.id.email);
        this.permission = (TextView) itemView.findViewById(R.id.permission);
        this.deleteButton = itemView.findViewById(R.id.delete);
    }
}
