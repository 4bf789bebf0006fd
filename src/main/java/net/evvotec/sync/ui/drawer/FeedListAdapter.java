/*
 * Backs a list of activity feed rows, each an ActivityItem, and draws each row's title, message
 * and icon, highlighting the current search match. setQuery compiles a literal, case-insensitive
 * pattern; getView uses it to mark the first match in the relative path or, if there is none, in
 * the subtitle via highlightMatch. Invitation rows (type 8) show ignore and accept buttons, whose
 * listeners look the item up by position in items. Other rows show their selection state and an
 * options button wired to ItemInfoClickListener. Counting and lookup read the items list rather
 * than the superclass storage, so they follow setItems.
 */
package net.evvotec.sync.ui.drawer;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.model.activity.ActivityItem;
import net.evvotec.sync.model.activity.ActivityItemKey;
import net.evvotec.sync.item.FolderItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.model.listing.ListingItem;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.util.glide.GlideRequestBuilder;
import net.evvotec.sync.util.glide.GlideRequestManager;

public class FeedListAdapter extends SelectableArrayAdapter {

    /**
     * Receives ignore and accept taps. IgnoreClickListener and AcceptClickListener read it
     * directly, and when it is null no invitation buttons are wired.
     */
    final InvitationListener listener;
    /**
     * Receives options-button taps through ItemInfoClickListener, which checks it for null at
     * click time.
     */
    final ItemActionListener itemClickListener;

    /**
     * Package visible so the click listeners can index it at click time; replacing it through
     * setItems changes which item a captured position resolves to.
     */
    List items;

    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Combined with isSelected, decides whether a non-invitation row draws as selected; focused
     * items draw selected in either mode.
     */
    private boolean selectionMode = false;
    private String query;
    /**
     * Null when no query is set, which turns highlighting off in getView.
     */
    private Pattern queryPattern;
    /**
     * Read once from resources here and used as the background of every highlight span.
     */
    private int highlightColor;

    public FeedListAdapter(Context context, List objects, InvitationListener listener,
                           ItemActionListener itemClickListener) {
        // The superclass also receives the list, but getCount and getItem go through items
        // instead.
        super(context, R.layout.activity_feed_list_item, objects);
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = objects;
        this.listener = listener;
        this.itemClickListener = itemClickListener;
        Resources res = context.getResources();
        //noinspection deprecation
        highlightColor = res.getColor(R.color.search_highlight);
    }

    /**
     * Finds str inside target and shifts the matcher's offsets, which are relative to str.
     * Example: target "You edited report.txt", str "report.txt", and a match of "port" at 2..6
     * give offset 11 and a span over 13..17. If str does not occur in target, target comes back
     * without a span. A SpannableStringBuilder target is marked in place rather than copied.
     */
    private Spannable highlightMatch(CharSequence target, String str, Matcher matcher) {
        SpannableStringBuilder targetSpannable;

        if (target instanceof SpannableStringBuilder) {
            targetSpannable = (SpannableStringBuilder) target;
        } else {
            targetSpannable = new SpannableStringBuilder(target);
        }

        // lastIndexOf picks the last occurrence when str appears more than once in target.
        int offset = target.toString().lastIndexOf(str);
        if (offset >= 0) {
            targetSpannable.setSpan(new BackgroundColorSpan(highlightColor),
                    offset + matcher.start(), offset + matcher.end(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return targetSpannable;
    }

    @Override
    public boolean itemsMatch(Object item, Object fileObject) {
        ActivityItem activityItem = (ActivityItem) item;
        ListingItem file = (ListingItem) fileObject;
        // A null activity item never matches. Paths are compared ignoring case against the file's
        // link path.
        return activityItem != null && PathUtils.equalsIgnoreCasePath(activityItem.getPath(),
                file.getLinkPath());
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FeedItemHolder holder;

        // Only new rows are inflated and looked up; recycled rows reuse the holder stored as their
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_feed_list_item, parent, false);
            holder = new FeedItemHolder();
            holder.selectableLayout = convertView.findViewById(R.id.selectable_layout);
            holder.invitationIndent = convertView.findViewById(R.id.invitation_indent);
            holder.actionIndent = convertView.findViewById(R.id.action_indent);
            holder.invitationButtons = convertView.findViewById(R.id.invitation_buttons);
            holder.icon = (ImageView) convertView.findViewById(R.id.feed_element_icon);
            holder.name = (TextView) convertView.findViewById(R.id.feed_element_name);
            holder.actionInfo = (TextView) convertView.findViewById(R.id.feed_action_info);
            holder.ignoreButton = (TextView) convertView.findViewById(R.id.btn_ignore);
            holder.acceptButton = (TextView) convertView.findViewById(R.id.btn_accept);
            holder.dividerTop = convertView.findViewById(R.id.list_divider_top);
            holder.optionsButton = convertView.findViewById(R.id.options_button);

            convertView.setTag(holder);
        } else {
            holder = (FeedItemHolder) convertView.getTag();
        }

        final ActivityItem item = getItem(position);
        // At position 0 this is null because getItem checks bounds; it only feeds the top
        // divider's state.
        final ActivityItem previousItem = getItem(position - 1);
        CharSequence targetTitle = item.getRelativePath();
        CharSequence targetSubtitle = item.buildMessage(context);

        // The title is tried first, and the subtitle is searched only when the path has no match.
        // So at most one of the two gets a highlight, and only for the first match found.
        if (queryPattern != null) {
            Matcher matcher = queryPattern.matcher(item.getRelativePath());
            if (matcher.find()) {
                targetTitle = highlightMatch(targetTitle, item.getRelativePath(), matcher);
            } else {
                matcher = queryPattern.matcher(item.getSubtitle());
                if (matcher.find()) {
                    targetSubtitle = highlightMatch(targetSubtitle, item.getSubtitle(), matcher);
                }
            }
        }

        holder.name.setText(targetTitle);
        holder.actionInfo.setText(targetSubtitle);

        // The icon loads asynchronously, keyed by the activity item, and shows the item's own icon
        // resource until the load completes.
        GlideRequestManager requestManager = (GlideRequestManager) com.bumptech.glide.Glide.with(context);
        ActivityItemKey key = new ActivityItemKey(item);
        com.bumptech.glide.RequestBuilder drawableRequestBuilder = requestManager.asDrawable();
        drawableRequestBuilder.load(key);
        ((GlideRequestBuilder) drawableRequestBuilder)
                .placeholder(item.getIconResId())
                .optionalFitCenter()
                .into(holder.icon);
        Resources res = SyncAppManager.getAppContext().getResources();
        float lineSpacingExtra;
        int actionTextColor;

        // Type 8 takes the invitation layout: no options button or divider, a fixed background,
        // and visible ignore and accept buttons.
        if (item.getType() == 8) {
            // Configure invitation item
            holder.optionsButton.setVisibility(View.GONE);
            holder.dividerTop.setVisibility(View.GONE);
            holder.selectableLayout.setBackgroundResource(R.drawable.invitation_list_item_background);
            holder.selectableLayout.setSelected(false);
            actionTextColor = res.getColor(R.color.invitation_feed_action_text);
            lineSpacingExtra = res.getDimensionPixelSize(
                    R.dimen.invitation_feed_action_line_spacing_extra);
            holder.invitationIndent.setVisibility(View.VISIBLE);
            holder.invitationButtons.setVisibility(View.VISIBLE);
            holder.actionIndent.setVisibility(View.GONE);

            // These listeners capture the position, not the item, so they look the item up in
            // items when tapped.
            if (listener != null) {
                holder.ignoreButton.setOnClickListener(new IgnoreClickListener(this, position));
                holder.acceptButton.setOnClickListener(new AcceptClickListener(this, position));
            }
        } else {
            // Evaluates as (selectionMode and selected) or focused. The top divider also draws
            // selected when the row above is selected, so the edge shared with a selected row
            // above matches it.
            boolean selected = selectionMode && isSelected(item) || isFocusedItem(item);
            boolean hasSelected = selectionMode && isSelected(previousItem) || isFocusedItem(previousItem);
            holder.dividerTop.setVisibility(View.VISIBLE);
            holder.dividerTop.setSelected(selected || hasSelected);
            holder.selectableLayout.setBackgroundResource(R.drawable.list_item_selector);
            holder.selectableLayout.setSelected(selected);
            actionTextColor = res.getColor(R.color.feed_action_text);
            lineSpacingExtra = res.getDimensionPixelSize(R.dimen.feed_action_line_spacing_extra);
            holder.invitationIndent.setVisibility(View.GONE);
            holder.invitationButtons.setVisibility(View.GONE);
            holder.actionIndent.setVisibility(View.VISIBLE);
            // A recycled view may still carry invitation listeners from an earlier bind, so they
            // are cleared here.
            holder.ignoreButton.setOnClickListener(null);
            holder.acceptButton.setOnClickListener(null);

            // Flagged items are checked for permission as local items, others as simple items.
            SyncItem lastItem;
            if (item.isFlagged()) {
                lastItem = item.toLocalItem();
            } else {
                lastItem = item.toSimpleItem();
            }
            // Hides the options button when hasPermissionFor denies write or full control. For
            // unflagged items the file count must also be exactly 3. Otherwise the button is shown
            // and opens the item's actions.
            if ((item.isFlagged()
                    && !SyncItem.hasPermissionFor(
                    lastItem, PermissionLevel.PERMISSION_WRITE, PermissionLevel.PERMISSION_FULL_CONTROL))
                    || (!item.isFlagged()
                    && !SyncItem.hasPermissionFor(
                    lastItem, PermissionLevel.PERMISSION_WRITE, PermissionLevel.PERMISSION_FULL_CONTROL)
                    && ((FolderItem)lastItem).getFileCount() == 3)) {
                holder.optionsButton.setVisibility(View.GONE);
            } else {
                holder.optionsButton.setVisibility(View.VISIBLE);
                holder.optionsButton.setOnClickListener(new ItemInfoClickListener(this, item));
            }
        }

        // Both branches assign the color and spacing, so they are applied once here.
        holder.actionInfo.setTextColor(actionTextColor);
        holder.actionInfo.setLineSpacing(lineSpacingExtra, 1f);


        return convertView;
    }

    @Override
    public ActivityItem getItem(int position) {
        // Out-of-range positions, including -1, return null instead of throwing.
        if (items != null && position >= 0 && position < getCount()) {
            return (ActivityItem) items.get(position);
        }
        return null;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Does not refresh any view; the new mode applies from the next getView.
     */
    public void setSelectionMode(boolean mode) {
        selectionMode = mode;
    }

    /**
     * Quoting makes regex characters match literally, and matching ignores case, including
     * non-ASCII letters. A null or empty query clears the pattern. Like setSelectionMode, this
     * does not redraw anything by itself.
     */
    public void setQuery(String query) {
        this.query = query;

        if (!TextUtils.isEmpty(query)) {
            queryPattern = Pattern.compile(Pattern.quote(this.query.toLowerCase()),
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        } else {
            queryPattern = null;
        }
    }

    /**
     * Swaps the backing list without notifying the view, so a refresh must be requested
     * separately.
     */
    public void setItems(List items) {
        this.items = items;
    }
}
