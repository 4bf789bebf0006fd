/*
 * Caches the views of one folder-listing row; StructureElementAdapter fills the fields after
 * inflating the row and stores the holder as its tag. The RejectAllFilter constructor argument is
 * ignored, and the adapter passes null.
 */
package net.evvotec.sync.ui.drawer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class StructureElementViewHolder {
    ImageView icon;
    TextView infoText;
    TextView nameText;
    TextView cancelDownloadButton;
    ProgressBar loadingProgress;
    ProgressBar uploadProgress;
    LinearLayout foregroundLayout;
    ImageButton cancelUploadButton;
    View optionsButton;
    View selectableLayout;
    View dividerTop;
    ImageView favouriteIcon;

    private StructureElementViewHolder() {
    }

    StructureElementViewHolder(RejectAllFilter filter) {
    }
}
