/*
 * Turns a list of DrawerItem objects into navigation drawer rows and reuses row views through a
 * DrawerItemHolder stored as each view's tag. Each bind sets the icon and title, shows or hides
 * the spacer view from the item's visible flag, and hides the counter when it is zero. textAlpha
 * is applied to the title and to a counter that is shown.
 */
package net.evvotec.sync.ui.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.intermedia.securisync.ui.R;

public class DrawerAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Untyped list; every element must be a DrawerItem, because getItem and getView cast without
     * checking.
     */
    private final List items;

    /**
     * Opacity for the title and counter text; starts fully opaque.
     */
    private float textAlpha = 1.0f;

    public DrawerAdapter(Context context, List items) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return (DrawerItem) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, so a row's id changes when items are inserted or removed before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItemHolder viewHolder;
        DrawerItem item = (DrawerItem) items.get(position);

        // A recycled view without a tag is handled like a missing view and inflated fresh.
        if(convertView == null || convertView.getTag() == null) {
            viewHolder = new DrawerItemHolder(null);
            convertView = inflater.inflate(R.layout.drawer_item, parent, false);

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
            viewHolder.drawerSpace = convertView.findViewById(R.id.drawer_space);

            viewHolder.counterText = (TextView) convertView.findViewById(R.id.counter);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DrawerItemHolder) convertView.getTag();
        }

        viewHolder.icon.setImageResource(item.getIconRes());
        viewHolder.titleText.setText(item.getTitle());
        viewHolder.titleText.setAlpha(textAlpha);

        // The visible flag controls only the spacer below the content, not the whole row.
        viewHolder.drawerSpace.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
        int count = item.getCounter();
        // Zero hides the counter; any other value, negative included, is shown as text, so 3 shows
        // '3'.
        if (count == 0) {
            viewHolder.counterText.setVisibility(View.GONE);
        } else {
            viewHolder.counterText.setText(String.valueOf(count));
            viewHolder.counterText.setVisibility(View.VISIBLE);
            viewHolder.counterText.setAlpha(textAlpha);
        }
        return convertView;
    }

}
