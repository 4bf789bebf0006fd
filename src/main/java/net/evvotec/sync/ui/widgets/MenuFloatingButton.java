/*
 * Floating action button that opens a list of option items above it and closes it again. expand
 * shows the list, switches the icon to close, and makes the whole layout clickable so a tap
 * outside the list collapses it. collapse reverses all of this. Options must be set with
 * setOptions before the first expand, since the list adapter is built then and reused afterwards.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.getbase.floatingactionbutton.FloatingActionButton;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.support.animation.AnimationHelper;

public class MenuFloatingButton extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private MenuOption[] options;
    private OnIdSelectedListener itemSelectListener;
    FloatingActionButton fab;
    private ListView optionsList;
    private MenuItemAdapter optionsAdapter;

    public MenuFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuFloatingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflated without attaching, so the view can be added after any existing children are
        // cleared.
        View view = LayoutInflater.from(context).inflate(R.layout.menu_button_layout, this, false);
        removeAllViews();
        addView(view);
        fab = view.findViewById(R.id.menu_button);
        fab.bringToFront();
        optionsList = (ListView) view.findViewById(R.id.options_list);
        fab.setOnClickListener(new MenuButtonClickListener(this));
        // Starts closed without animation, which also sets the plus icon.
        collapse(false);
    }

    public void collapse(boolean animated) {
        if (animated) {
            AnimationHelper.animateVisibility(false, optionsList, fab.getMeasuredHeight());
        } else {
            optionsList.setVisibility(View.GONE);
        }
        fab.setIcon(R.drawable.ic_menu_plus);
        fab.setSelected(false);
        // Dropping the outside-tap handler and clickability means the layout stops taking taps
        // while closed.
        setOnClickListener(null);
        setClickable(false);
        setFocusable(false);
    }

    public boolean collapseIfOpen() {
        if (optionsList.getVisibility() == View.VISIBLE) {
            collapse(true);
            return true;
        }
        return false;
    }

    public void setOptions(int[] iconIds, int[] iconResIds, OnIdSelectedListener listener) {
        options = new MenuOption[iconIds.length];
        // iconResIds must have at least as many entries as iconIds, and each pair becomes one
        // option.
        for (int i = 0; i < iconIds.length; i++) {
            options[i] = new MenuOption(iconIds[i], iconResIds[i]);
        }
        itemSelectListener = listener;
    }

    public void expand(boolean animated) {
        ListView optionsList = this.optionsList;
        if (optionsAdapter == null && options != null) {
            optionsAdapter = new MenuItemAdapter(this, options, getContext());
        }
        // With no options set, the list gets a null adapter and shows empty.
        optionsList.setAdapter(optionsAdapter);
        optionsList.setVisibility(View.VISIBLE);
        if (animated) {
            AnimationHelper.animateVisibility(true, optionsList, fab.getMeasuredHeight());
        }
        fab.setIcon(R.drawable.ic_menu_close);
        fab.setSelected(true);

        // dismiss the menu if touched outside
        setOnClickListener(this);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        // dismiss the menu if touched outside
        collapse(true);
    }

    @Override
    public void onItemClick(AdapterView parent, View itemView, int position, long rowId) {
        // Clicks do nothing without a listener. Otherwise the menu closes first and the row id
        // goes to the listener.
        if (itemSelectListener != null) {
            collapse(true);
            itemSelectListener.onSelected(rowId);
        }
    }
}
