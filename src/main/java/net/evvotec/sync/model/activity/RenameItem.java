/*
 * Activity entry for a renamed or moved item, type code 11, built from both the current path and
 * the old path. When the old and new names differ the message reports a rename, otherwise a move
 * between folders, and in both cases the names inside the message are wrapped in EllipsizeSpan(20)
 * spans.
 */
package net.evvotec.sync.model.activity;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.util.ui.EllipsizeSpan;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.encoding.ResponseUtils;

public class RenameItem extends ActivityItem {
    private final String parentPath;
    private final String oldName;
    private final String parentName;
    private final boolean renamed;

    public RenameItem(
            long timestamp,
            String actorId,
            String actorName,
            String revision,
            String path,
            String oldPath,
            boolean flagged) {
        super(timestamp, actorId, actorName, revision, path, flagged);
        this.parentPath = PathUtils.getParentPath(oldPath);
        this.oldName = PathUtils.getFileName(oldPath);
        this.parentName = PathUtils.getFileName(parentPath);
        // Equal old and new last names mean only the folder changed, so the entry is shown as a
        // move.
        this.renamed = !oldName.equals(getRelativePath());
    }

    private CharSequence applySpans(CharSequence content, String... parts) {
        SpannableStringBuilder strBuilder = content instanceof SpannableStringBuilder ?
                (SpannableStringBuilder) content :
                new SpannableStringBuilder(content);
        int startFrom = 0;

        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                // Each part is searched from just past the previous match, so parts are matched in
                // the order given; a part that is not found gets no span.
                int start = content.toString().indexOf(part, startFrom);

                startFrom = start + part.length();

                if (start >= 0 && startFrom > start) {
                    strBuilder.setSpan(new EllipsizeSpan(20), start, startFrom, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return strBuilder;
    }

    @Override
    public CharSequence buildMessage(Context c) {
        if (renamed) {
            String newName = getRelativePath();

            return applySpans(c.getString(R.string.rename_element_text,
                    getActorLabel(c),
                    oldName,
                    getRelativePath(),
                    ResponseUtils.formatTimestamp( timestamp)), oldName, newName);
        } else {
            // The old location joins the old parent's name, with the root folder replaced by its
            // display label, and the old name; the new location joins the current parent's name
            // from getFileName and the current name.
            String oldPathName = PathUtils.join(
                    null,
                    new String[]{"filesync".equals(this.parentName) ? "SecuriSync" : this.parentName,
                            oldName});
            String newPathName = PathUtils.join(
                    null,
                    new String[]{getFileName(),
                            getRelativePath()});

            return applySpans(
                    c.getString(R.string.move_element_text,
                            getActorLabel( c),
                            oldPathName,
                            newPathName,
                            ResponseUtils.formatTimestamp( timestamp)),
                    oldPathName,
                    newPathName);
        }
    }

    @Override
    public String getSubtitle() {
        // Shows the item's former name under the entry.
        return oldName;
    }

    @Override
    public int getType() {
        return 11;
    }
}
