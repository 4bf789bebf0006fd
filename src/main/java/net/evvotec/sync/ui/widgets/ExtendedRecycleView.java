package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.d1;
import androidx.recyclerview.widget.r0;
import androidx.recyclerview.widget.t0;

/**
 * RecyclerView that asks a listener for more data as scrolling nears the end. It keeps
 * dataObserver registered on the current adapter.
 */
public class ExtendedRecycleView extends RecyclerView {
    public static final int DEFAULT_POSITION = 0;
    private final t0 dataObserver;
    private UploadCallback loadMoreListener;
    private r0 adapter;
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
    public void i0(int dx, int dy) {
        if (loadMoreListener != null && layoutManager != null && M() != null && layoutManager.x1() >= M().b() - 2) {
            loadMoreListener.onTrigger();
        }
    }

    @Override
    public void w0(r0 adapter) {
        super.w0(adapter);
        // The previously stored adapter is handled before the field is replaced. Afterwards the
        // field matches the adapter passed to the superclass. Null leaves no adapter stored.
        if (this.adapter != null) {
            this.adapter.m(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.k(dataObserver);
        }
    }

    @Override
    public void z0(d1 layout) {
        super.z0(layout);
        // Only a LinearLayoutManager allows the load-more check. Any other layout manager turns it
        // off.
        if (layout instanceof LinearLayoutManager) {
            layoutManager = (LinearLayoutManager) layout;
        } else {
            layoutManager = null;
        }
    }
}
