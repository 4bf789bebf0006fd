/*
 * Offers static helpers for indefinite Snackbars and right-aligned popup menus. Snackbars built
 * here are tagged with their message and styled with the snackbar_button_text_color_yellow color
 * list. showSnackbar keeps one current snackbar in a static field and skips a new one whose tag
 * equals the current one's. showPopupMenu sizes a ListPopupWindow to its widest row before showing
 * it.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import androidx.appcompat.widget.ListPopupWindow;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import net.intermedia.securisync.ui.R;

public class WidgetHelper {

    /**
     * The last snackbar showSnackbar displayed; only dismissCurrent clears it, so it can still
     * refer to a snackbar that has already closed and will keep blocking same-tagged ones.
     */
    private static Snackbar currentSnackbar;

    private static Snackbar styleSnackbar(Snackbar snackbar) {
        // The color state list is resolved against the snackbar's own context theme.
        snackbar.setActionTextColor(snackbar.getContext().getResources().getColorStateList(R.color.snackbar_button_text_color_yellow, snackbar.getContext().getTheme()));
        return snackbar;
    }

    /**
     * Dismisses and forgets the current snackbar, so the next one with the same tag can show.
     */
    public static void dismissCurrent() {
        if (currentSnackbar != null) {
            currentSnackbar.dismiss();
            currentSnackbar = null;
        }
    }

    public static Snackbar makeSnackbar(View view, int id, BaseTransientBottomBar.BaseCallback<Snackbar> callback) {
        // -2 is Snackbar.LENGTH_INDEFINITE, so the snackbar stays until dismissed or replaced.
        Snackbar snackbar = Snackbar.make(view, view.getResources().getText(id), -2);
        // The string resource id, boxed as an Integer, is the tag showSnackbar compares for
        // duplicates.
        snackbar.getView().setTag(id);

        if(callback != null) {
            snackbar.addCallback(callback);
        }
        styleSnackbar(snackbar);
        return snackbar;
    }

    public static Snackbar makeSnackbarWithText(View view, CharSequence id, BaseTransientBottomBar.BaseCallback<Snackbar> callback) {
        Snackbar snackbar = Snackbar.make(view, id, -2);
        // Here the message text itself is the tag, so two snackbars with equal text count as
        // duplicates.
        snackbar.getView().setTag(id);

        if(callback != null) {
            snackbar.addCallback(callback);
        }
        styleSnackbar(snackbar);
        return snackbar;
    }

    public static ListPopupWindow showPopupMenu(View anchor, ListAdapter contentAdapter, AdapterView.OnItemClickListener clickListener){
        ListPopupWindow popup = new ListPopupWindow(anchor.getContext());
        popup.setDropDownGravity(Gravity.RIGHT);
        popup.setAdapter(contentAdapter);

        Context context = anchor.getContext();
        // measure popup view
        int iMeasuredWidth = 0;
        int iWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int iHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View v = null;
        FrameLayout parent = null;
        // Starting at 0 while v is null means the first row never reuses a view, whatever its
        // type.
        int mPrevType = 0;
        int count = contentAdapter.getCount();
        for(int i = 0; i < count; i++){
            int type = contentAdapter.getItemViewType(i);
            // Only reuse a measured view for items of the same type.
            if(type != mPrevType){
                v = null;
                mPrevType = type;
            }

            // a single parent layout is shared for measuring all items
            if(parent == null){
                parent = new FrameLayout(context);
            }

            // Passing the previous row as convertView lets the adapter recycle it, as a ListView
            // would.
            v = contentAdapter.getView(i, v, parent);
            // UNSPECIFIED specs let each row report its natural width.
            v.measure(iWidthMeasureSpec, iHeightMeasureSpec);
            int w = v.getMeasuredWidth();
            iMeasuredWidth = w > iMeasuredWidth ? w: iMeasuredWidth;
        }
        // Rows measuring 180, 240 and 200 px give a content width of 240.
        popup.setContentWidth(iMeasuredWidth);
        popup.setAnchorView(anchor);
        // The wrapper dismisses the popup on any selection before forwarding to clickListener.
        popup.setOnItemClickListener(new PopupItemClickListener(popup, clickListener));
        popup.show();
        return popup;
    }

    public static Snackbar showSnackbar(Snackbar snackbar) {
        // Skipped only when both snackbars carry tags and the tags are equal; a snackbar with no
        // tag is always shown.
        boolean shouldShow = !(currentSnackbar != null && currentSnackbar.getView().getTag() != null
                && snackbar.getView().getTag() != null
                && currentSnackbar.getView().getTag().equals(snackbar.getView().getTag()));
        if (shouldShow) {
            // The previous snackbar is dismissed only if it is still on screen.
            if (currentSnackbar != null && currentSnackbar.isShown()) {
                currentSnackbar.dismiss();
            }
            currentSnackbar = snackbar;
            currentSnackbar.show();
        }
        // Returns the snackbar that is current afterwards: the argument if it was shown, otherwise
        // the existing one with the same tag.
        return currentSnackbar;
    }
}
