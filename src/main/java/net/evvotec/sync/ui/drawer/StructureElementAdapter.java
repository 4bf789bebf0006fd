/*
 * Binds SyncItem rows for a folder listing. getView first resets every widget of a possibly
 * recycled row to a default state, then applies the rules for the item's kind: folder, placeholder
 * or file. Row and top-divider selection come from the selecting flag and the inherited selection
 * and focus checks. A non-empty searchText highlights the first match in each name. In upload
 * mode, file rows that SyncAppManager still holds show a cancel button and either upload progress
 * or a waiting label, with lastUploadingPosition remembering which row is uploading.
 */
package net.evvotec.sync.ui.drawer;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.evvotec.sync.model.IntEnums;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.evvotec.sync.intent.EmailLinkIntents;
import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.item.FolderItem;
import net.evvotec.sync.item.ItemCacheKey;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.model.listing.ListingItem;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.restclient.requests.FileUploadTask;
import net.evvotec.sync.util.glide.GlideRequestBuilder;
import net.evvotec.sync.util.glide.GlideRequestManager;

/**
 * Array adapter for SyncItem rows. Folder items are drawn as folders and placeholders as loading
 * rows; all other items are files. It also adds search highlighting and upload state in upload
 * mode.
 */
public class StructureElementAdapter extends SelectableArrayAdapter {

    /**
     * Turns on the pending-upload display for file rows.
     */
    private final boolean uploadMode;

    /**
     * When null, the options button is hidden on every row.
     */
    final EntryActionListener optionsListener;
    final EntryListener dataListener;
    /**
     * Treated as a case-insensitive regular expression, or as literal text when it does not
     * compile.
     */
    private String searchText;

    /**
     * Rows are read from this list; setItems replaces it.
     */
    List items;

    final NameEmailListener itemListener;
    /**
     * Never null after construction, so getView calls accepts() without a check; a row it accepts
     * gets the foreground overlay and loses its options button.
     */
    private final UserFilter userFilter;
    private final LayoutInflater inflater;

    private boolean selecting = false;
    /**
     * Prefix put in front of names that do not match the search text.
     */
    private String searchHint;
    private int highlightColor;

    /**
     * Position of the row whose item is the current upload's local file, or -1 when none has been
     * recorded; it stays set until setItems resets it.
     */
    private int lastUploadingPosition = -1;

    public StructureElementAdapter(
            Context context,
            List entries,
            boolean uploadMode,
            NameEmailListener itemListener,
            EntryListener dataListener,
            EntryActionListener optionsListener,
            UserFilter userFilter) {

        // The superclass gets the same list and the row layout.
        super(context, R.layout.structure_element_list_item, entries);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.items = entries;

        // A null filter is replaced with a RejectAllFilter.
        if (userFilter == null) {
            userFilter = new RejectAllFilter(this);
        }
        this.userFilter = userFilter;

        this.uploadMode = uploadMode;
        this.itemListener = itemListener;
        this.dataListener = dataListener;
        this.optionsListener = optionsListener;

        Resources resources = context.getResources();
        highlightColor = resources.getColor(R.color.search_highlight);

        searchHint = context.getString(R.string.search_field_content);
    }

    @Override
    public boolean itemsMatch(Object o, Object o2) {
        SyncItem syncItem = (SyncItem) o;
        ListingItem listingItem = (ListingItem) o2;
        // The first argument must be a SyncItem and the second a ListingItem; a null SyncItem
        // gives false, otherwise the link paths are compared with PathUtils.equalsIgnoreCasePath.
        return syncItem != null && PathUtils.equalsIgnoreCasePath(syncItem.getLinkPath(), listingItem.getLinkPath());
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        StructureElementViewHolder viewHolder;
        // A recycled row is assumed to carry the StructureElementViewHolder set when it was
        // inflated here.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.structure_element_list_item, parent, false);

            viewHolder = new StructureElementViewHolder(null);

            rowView.findViewById(R.id.item_layout);

            viewHolder.selectableLayout = rowView.findViewById(R.id.selectable_layout);

            viewHolder.icon = (ImageView) rowView.findViewById(R.id.structure_element_icon);
            viewHolder.nameText = (TextView) rowView.findViewById(R.id.structure_element_name);
            viewHolder.infoText = (TextView) rowView.findViewById(R.id.structure_element_info);
            viewHolder.favouriteIcon = (ImageView) rowView.findViewById(R.id.favourite_mark_icon);
            viewHolder.cancelUploadButton = (ImageButton) rowView.findViewById(R.id.cancel_file_upload_button);
            viewHolder.optionsButton = rowView.findViewById(R.id.options_button);

            viewHolder.foregroundLayout = (LinearLayout) rowView.findViewById(R.id.foreground_layout);

            viewHolder.uploadProgress = (ProgressBar) rowView.findViewById(R.id.element_upload_progressbar);
            viewHolder.loadingProgress = (ProgressBar) rowView.findViewById(R.id.loading_progressbar);
            viewHolder.cancelDownloadButton = (TextView) rowView.findViewById(R.id.btn_cancel_download);

            viewHolder.dividerTop = rowView.findViewById(R.id.list_divider_top);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (StructureElementViewHolder) rowView.getTag();
        }
        // Every widget is reset here because rows are recycled; without this, the previous item's
        // spinner, overlay or cancel button would stay visible on the new item.
        viewHolder.selectableLayout.setVisibility(View.VISIBLE);
        viewHolder.icon.setVisibility(View.VISIBLE);
        viewHolder.nameText.setVisibility(View.VISIBLE);
        viewHolder.infoText.setVisibility(View.VISIBLE);
        viewHolder.favouriteIcon.setVisibility(View.VISIBLE);
        viewHolder.cancelUploadButton.setVisibility(View.GONE);
        viewHolder.optionsButton.setVisibility(optionsListener == null ? View.GONE : View.VISIBLE);
        viewHolder.foregroundLayout.setVisibility(View.GONE);
        viewHolder.uploadProgress.setVisibility(View.GONE);
        viewHolder.loadingProgress.setVisibility(View.GONE);
        viewHolder.cancelDownloadButton.setVisibility(View.GONE);

        // The listener captures this position, so it is re-created on every bind.
        viewHolder.cancelUploadButton.setOnClickListener(new MemberClickListener(this, position));

        final SyncItem item = getItem(position);
        // For position 0 getItem returns null, and that null is passed to the selection checks for
        // the row above.
        SyncItem previousItem = getItem(position - 1);

        boolean selected = (selecting && isSelected(item)) || isFocusedItem(item);
        boolean selectedAbove = (selecting && isSelected(previousItem)) || isFocusedItem(previousItem);

        viewHolder.selectableLayout.setSelected(selected);
        // The top divider is marked selected when this row or the row above is selected, so the
        // border between two rows reflects either one.
        viewHolder.dividerTop.setSelected(selected || selectedAbove);

        viewHolder.cancelDownloadButton.setOnClickListener(new ActionClickListener(this, item));
        viewHolder.optionsButton.setOnClickListener(new DismissClickListener(this, item));

        TextView textView = viewHolder.nameText;
        String text = item.getName();
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
        // Highlighting applies only when both the search text and the name are non-empty.
        if (!TextUtils.isEmpty(searchText) && !TextUtils.isEmpty(text)) {
            Pattern pat;
            try {
                // The search text is lowercased and compiled as a regex, so 'rep.*t' matches
                // 'Report'; text such as 'a(b' throws PatternSyntaxException and is matched
                // literally instead.
                pat = Pattern.compile(searchText.toLowerCase(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            } catch (PatternSyntaxException e) {
                pat = Pattern.compile(Pattern.quote(searchText.toLowerCase()), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            }
            Matcher matcher = pat.matcher(text);
            // Only the first match is highlighted: searching 'rep' in 'Report 2' colors characters
            // 0 to 3.
            if (matcher.find()) {
                spannableBuilder.setSpan(new BackgroundColorSpan(highlightColor), matcher.start(), matcher.end(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                // With no match, the name is shown after the hint and a space, and only the hint
                // is highlighted and shrunk to 80% size.
                spannableBuilder = new SpannableStringBuilder(searchHint + " " + text);
                spannableBuilder.setSpan(new BackgroundColorSpan(highlightColor), 0, searchHint.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableBuilder.setSpan(new RelativeSizeSpan(0.8f), 0, searchHint.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        textView.setText(spannableBuilder);

        viewHolder.favouriteIcon.setVisibility(item.hasStatus() ? View.VISIBLE : View.GONE);
        // Folder items are cast to FolderItem. A folder item of any other class throws
        // ClassCastException here.
        if (item.isFolder()) {
            // Folder icons are loaded through Glide from the status icon resource chosen for the
            // folder.
            GlideRequestManager glideRequestManager = EmailLinkIntents.requestManagerFor(viewHolder.icon);
            FolderItem dirItem = (FolderItem) item;
            Integer iconResId = FileUtils.statusIconFor(dirItem);
            GlideRequestBuilder iconGlideRequest = (GlideRequestBuilder) glideRequestManager.asDrawable().load(iconResId);

            iconGlideRequest.into(viewHolder.icon);

            // Hides options when the file-count ordinal is 2 and the user lacks both write and
            // full-control permission.
            if (IntEnums.ordinal(dirItem.getFileCount()) == 2
                    && !SyncItem.hasPermissionFor(item, PermissionLevel.PERMISSION_WRITE, PermissionLevel.PERMISSION_FULL_CONTROL))
                viewHolder.optionsButton.setVisibility(View.GONE);

            String infoString = item.getType();
            // Folder info text appears only when the item has a status and a non-null type;
            // otherwise the line is hidden.
            if (item.hasStatus() && infoString != null)
                viewHolder.infoText.setText(infoString);
            else
                viewHolder.infoText.setVisibility(View.GONE);

            if (userFilter.accepts(item)) {
                viewHolder.foregroundLayout.setVisibility(View.VISIBLE);
                viewHolder.optionsButton.setVisibility(View.GONE);
            }
        } else if (item.isPlaceholder()) {
            // Placeholder rows show only the loading spinner, with the selectable content and the
            // overlay hidden.
            viewHolder.loadingProgress.setVisibility(View.VISIBLE);
            viewHolder.selectableLayout.setVisibility(View.GONE);
            viewHolder.foregroundLayout.setVisibility(View.GONE);
        } else {
            GlideRequestManager glideRequestManager = EmailLinkIntents.requestManagerFor(viewHolder.icon);
            // The thumbnail is loaded by an ItemCacheKey for the item, with an icon chosen from
            // the file name as the placeholder.
            ItemCacheKey mediaCacheKey = new ItemCacheKey(item);
            com.bumptech.glide.RequestBuilder glideRequestBuilder = glideRequestManager.asDrawable();
            glideRequestBuilder.load(mediaCacheKey);
            int defaultIcon = FileUtils.iconResourceForFile(item.getName(), false);

            GlideRequestBuilder itemThumbnailRequest = ((GlideRequestBuilder) glideRequestBuilder).placeholder(defaultIcon).optionalFitCenter();
            itemThumbnailRequest.into(viewHolder.icon);

            String type = item.getType();
            viewHolder.infoText.setText(type);

            int h = item.getSubtitle();
            // Subtitle values 1 and 3 show the cancel-download button instead of the options
            // button.
            if (h == 1 || h == 3)
            {
                viewHolder.cancelDownloadButton.setVisibility(View.VISIBLE);
                viewHolder.optionsButton.setVisibility(View.GONE);
            }

            if (userFilter.accepts(item)) {
                viewHolder.foregroundLayout.setVisibility(View.VISIBLE);
                viewHolder.optionsButton.setVisibility(View.GONE);
            }

            // Files without write or full-control permission never show the options button.
            if (!SyncItem.hasPermissionFor(item, PermissionLevel.PERMISSION_WRITE, PermissionLevel.PERMISSION_FULL_CONTROL))
                viewHolder.optionsButton.setVisibility(View.GONE);

            if (uploadMode) {
                // An item is treated as pending upload when SyncAppManager finds an item with the
                // same parent path and name.
                SyncItem foundItem = SyncAppManager.getInstance().findItem(PathUtils.getParentPath(item.getLinkPath()), item
                        .getName());
                if (foundItem != null) {
                    viewHolder.cancelUploadButton.setVisibility(View.VISIBLE);
                    viewHolder.optionsButton.setVisibility(View.GONE);
                    // Once another row is recorded as uploading, every other pending row shows the
                    // waiting label without checking the task.
                    if (lastUploadingPosition != -1 && lastUploadingPosition != position) {
                        viewHolder.infoText.setText(R.string.waiting_for_upload_label);
                    } else {
                        FileUploadTask fileUploadTask = SyncAppManager.getInstance().getSyncConfig();
                        if (fileUploadTask != null) {
                            FileItem localFile = fileUploadTask.getLocalFile();
                            // The row whose item equals the task's local file becomes the
                            // uploading row and shows its progress bar; other pending rows show
                            // the waiting label.
                            if (foundItem.equals(localFile)) {
                                lastUploadingPosition = position;
                                viewHolder.uploadProgress.setVisibility(View.VISIBLE);
                                // The size check avoids dividing by zero; with 250 of 1000 bytes
                                // sent the bar shows 25, and a zero-size file shows the bar
                                // without setting progress.
                                if (localFile.getFileSize() > 0L) {
                                    viewHolder.uploadProgress.setProgress((int) (fileUploadTask.getProgressBytes() * 100L / localFile.getFileSize()));
                                }
                            } else {
                                viewHolder.infoText.setText(R.string.waiting_for_upload_label);
                            }
                        } else {
                            viewHolder.infoText.setText(R.string.waiting_for_upload_label);
                        }
                    }
                }
            }
        }
        return rowView;
    }

    @Override
    public SyncItem getItem(int position) {
        // Out-of-range positions, including -1, and a null list return null.
        if (items != null && position >= 0 && position < getCount()) {
            return (SyncItem) this.items.get(position);
        } else {
            return null;
        }
    }

    public boolean isSelecting() {
        return selecting;
    }

    /**
     * Takes effect when rows are next bound; no refresh is triggered here.
     */
    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    /**
     * Takes effect when rows are next bound; null or empty turns highlighting off.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Resets lastUploadingPosition because a stored index may point to a different item in the new
     * list.
     */
    public void setItems(List items) {
        lastUploadingPosition = -1;
        this.items = items;
    }
}
