/*
 * RecyclerView that asks a listener for more data as scrolling nears the end of the list, and
 * keeps a data observer registered on whichever adapter is current. The end check needs a
 * LinearLayoutManager, so with any other layout manager no request is made.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ExtendedRecycleView extends RecyclerView {
    public static final int DEFAULT_POSITION = 0;
    private final AdapterDataObserver dataObserver;
    private UploadCallback loadMoreListener;
    private Adapter adapter;
    private LinearLayoutManager layoutManager;

    public ExtendedRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dataObserver = new RecycleViewObserver(this, null);
    }

    public ExtendedRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dataObserver = new RecycleViewObserver(this, null);
    }

    public void setLoadMoreListener(UploadCallback listener) {
        loadMoreListener = listener;
    }

    // Asks for more data once the last visible item is near the end of the adapter.
    @Override
    public void onScrolled(int dx, int dy) {
        // Fires on every scroll event while near the end, so one load can receive repeated calls.
        // Example: with 20 items, it triggers once item 18 is the last visible.
        if (loadMoreListener != null && layoutManager != null && getAdapter() != null && layoutManager.findLastVisibleItemPosition() >= getAdapter().getItemCount() - 2) {
            loadMoreListener.onTrigger();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Unregistering from the previous adapter first keeps the observer attached to only one
        // adapter.
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof LinearLayoutManager) {
            layoutManager = (LinearLayoutManager) layout;
        } else {
            layoutManager = null;
        }
    }
}
