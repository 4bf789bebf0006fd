/*
 * Builds the rows of a floating menu. Each MenuOption becomes a recycled row whose
 * FloatingActionButton gets the option's icon, an accessibility description chosen from the option
 * id, and a MenuItemClickListener that reports back to the owning MenuFloatingButton.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.getbase.floatingactionbutton.FloatingActionButton;

import net.intermedia.securisync.ui.R;

/**
 * Adapter over a fixed MenuOption array. Item ids serve both getItemId and click dispatch.
 */
class MenuItemAdapter extends BaseAdapter {

    final MenuFloatingButton button;
	private LayoutInflater inflater;
	private MenuOption[] items;

	public MenuItemAdapter(MenuFloatingButton button, MenuOption[] items, Context context) {
        this.button = button;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return items[position].id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        MenuOption current = items[position];
        MenuItemViewHolder holder;
		// Inflate and look up the icon only for a fresh view; a recycled convertView already
		// carries its MenuItemViewHolder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.floating_menu_item_layout, parent, false);
			holder = new MenuItemViewHolder();
			holder.icon = (FloatingActionButton) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (MenuItemViewHolder) convertView.getTag();
		}
		holder.icon.setIcon(current.iconRes);
        // Any id other than upload or add-folder keeps the empty content description.
        int desc = R.string.content_description_empty;
        switch (current.id){
            case R.id.menu_item_upload:
                desc = R.string.content_description_upload_file;
                break;
            case R.id.menu_item_add_folder:
                desc = R.string.content_description_add_folder;
                break;
        }
		holder.icon.setContentDescription(convertView.getResources().getString(desc));
		// A new listener is set on every bind, so a recycled row reports the position and option
		// it now shows, not the ones it was first built for.
		holder.icon.setOnClickListener(new MenuItemClickListener(this, position, current));
		return convertView;
	}

}
