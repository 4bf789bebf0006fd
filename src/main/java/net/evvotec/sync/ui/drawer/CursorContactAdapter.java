/*
 * Forwards a click to the share adapter's callback to open the edit-permission dialog, passing the
 * adapter's permission as it is at click time.
 */
package net.evvotec.sync.ui.drawer;

import android.database.Cursor;

import java.util.List;

import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.model.User;
import net.evvotec.sync.model.permission.PermissionLevel;

/**
 * Serves contact rows from a database cursor to a selectable list. Each row is decoded into a User
 * and given the permission of a matching entry in a separately supplied list, or disabled when
 * nothing matches. The cursor arrives later through swapCursor, and until then the list is empty.
 */
public class CursorContactAdapter extends SelectableListAdapter {
    private final List items;
    private Cursor cursor;

    public CursorContactAdapter(ShareMarker shareAdapter, List items) {
        super(shareAdapter);
        setHasStableIds(true);
        this.items = items;
    }

    @Override
    public long getItemId(int position) {
        User contact = getDataItem(position);
        return contact == null ? 0 : contact.hashCode();
    }

    @Override
    public int getDataCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    protected User getDataItem(int index) {
        // moveToPosition fails for an index outside the cursor, so such rows yield null and
        // getItemId turns that into 0.
        if (cursor == null || !cursor.moveToPosition(index)) {
            return null;
        }
        User user = SyncDao.readContact(cursor);
        String email = user.getEmail();
        if (items != null && email != null) {
            for (Object item : items) {
                User checkedItem = (User) item;
                // The match ignores case and the first matching entry wins. The row's email is
                // compared with both the entry's email and its display name.
                if (checkedItem.getEmail().equalsIgnoreCase(email) ||
                        checkedItem.getDisplayName().equalsIgnoreCase(email)) {
                    user.setPermission(checkedItem.getPermission());
                    return user;
                }
            }
        }
        user.setPermission(PermissionLevel.PERMISSION_DISABLED);
        return user;
    }

    public void swapCursor(Cursor newCursor) {
        this.cursor = newCursor;
        notifyDataSetChanged();
    }
}
