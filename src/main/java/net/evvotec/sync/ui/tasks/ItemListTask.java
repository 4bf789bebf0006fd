/*
 * Base for background tasks that work on their own copy of the caller's list, so later changes to
 * the caller's list don't reach the task.
 */
package net.evvotec.sync.ui.tasks;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListTask extends AsyncTask<Void, Void, Void>
{
	private List						items;

	public ItemListTask(final List items)
	{
		this.items = new ArrayList(items);
	}

	protected List getItems()
	{
		return items;
	}
}
