/*
 * Hosts a search box, a clear button and a list for picking contacts, and leaves it to subclasses
 * to supply the list adapter and to run the search. Every edit to the box goes through
 * afterTextChanged into onSearchTextChanged, and onStart reruns the search with the last stored
 * text. The adapter is created in onViewCreated. An observer registered on the adapter between
 * onStart and onStop shows or hides the empty view. Selection changes are reported to the parent
 * fragment, which must implement BaseContactsSearchCallback, and newInstance picks the server or
 * the local subclass.
 */
package net.evvotec.sync.ui.fragments.contacts;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.ui.drawer.SelectableListAdapter;
import net.evvotec.sync.ui.drawer.ShareMarker;
import net.evvotec.sync.ui.widgets.ExtendedRecycleView;
import net.evvotec.sync.ui.widgets.UploadCallback;

/**
 * Provide a search field and a RecyclerView to support searching.
 * Implementing classes should define the adapter {@link #createAdapter(Context)} and use
 * {@link #onSearchTextChanged(String)} to update the search results.
 * @see ServerContactsSearchFragment
 * @see LocalContactsSearchFragment
 */
public abstract class BaseContactsSearchFragment extends Fragment implements TextWatcher,
        ShareMarker, UploadCallback {

    /**
     * These three fields are package-visible so that EmptyViewObserver and
     * ClearSearchClickListener in this package can read them directly.
     */
    TextView emptyView;
    EditText searchEdit;
    SelectableListAdapter adapter;
    private BaseContactsSearchCallback callback;
    /**
     * A single observer instance is kept in a field so that the object registered in onStart is
     * the same one unregistered in onStop.
     */
    private final RecyclerView.AdapterDataObserver adapterObserver = new EmptyViewObserver(this);
    /**
     * This stays null until the first edit, so the first onStart passes null to
     * onSearchTextChanged.
     */
    private String searchText;
    private ExtendedRecycleView recyclerView;
    private View clearButton;

    /**
     * The server variant gets no arguments; only the local variant receives the permission list
     * under "arg_current_permissions", which its createAdapter reads back.
     */
    public static BaseContactsSearchFragment newInstance(boolean server, ArrayList currentPermissions) {
        if (server) {
            return new ServerContactsSearchFragment();
        } else {
            Bundle args = new Bundle();
            args.putSerializable("arg_current_permissions", currentPermissions);
            LocalContactsSearchFragment fragment = new LocalContactsSearchFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is stored before the subclass is called so that getSearchText already returns
        // it during onSearchTextChanged and during later paging.
        searchText = s.toString();
        onSearchTextChanged(searchText);
        // The clear button is shown only while there is text; the null check covers edits made
        // before onViewCreated assigns it, which happens after the watcher is attached.
        if (clearButton != null) {
            clearButton.setVisibility(TextUtils.isEmpty(searchText) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Asks the parent to refresh its action mode; this does nothing after onDetach has cleared the
     * callback.
     */
    public void notifySelectionChanged() {
        if (callback != null) {
            callback.updateActionMode();
        }
    }

    /**
     * Clear cached selection from adapter.
     */
    public void resetAdapter() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Get the current adapter.
     * @return an instance of {@link SelectableListAdapter}.
     */
    protected SelectableListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Get the latest entered search text from the user.
     * Returns null if nothing has been entered yet.
     * @return latest entered search text.
     */
    protected String getSearchText() {
        return searchText;
    }

    protected abstract void onSearchTextChanged(String text);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback comes from the parent fragment, not from the activity, so attaching this
        // fragment outside a parent that implements BaseContactsSearchCallback throws.
        Fragment parent = getParentFragment();
        if (parent instanceof BaseContactsSearchCallback) {
            callback = (BaseContactsSearchCallback)parent;
        }
        else {
            throw new ClassCastException("parent fragment must implement BaseContactsSearchFragment.ICallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts_search, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This relies on onViewCreated having created the adapter already; rerunning the search
        // with the stored text refreshes results when the fragment returns to view.
        adapter.registerAdapterDataObserver(adapterObserver);
        onSearchTextChanged(searchText);
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.unregisterAdapterDataObserver(adapterObserver);
    }

    @Override
    public void onTrigger() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created first so it can be set on the list here and observed in onStart.
        adapter = createAdapter(view.getContext());
        emptyView = view.findViewById(R.id.empty_view);

        recyclerView = view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The fragment is passed as the load-more listener; onTrigger does nothing in this class,
        // and ServerContactsSearchFragment overrides it to fetch the next page.
        recyclerView.setLoadMoreListener(this);

        searchEdit = view.findViewById(R.id.search_edit_text);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));

        clearButton = view.findViewById(R.id.clear_search);
        // Hidden at first because the search box starts empty.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new ClearSearchClickListener(this));
    }

    protected abstract SelectableListAdapter createAdapter(Context context);

    public List getSelectedItems() {
        // Before the view and adapter exist this returns an empty list, so callers can merge both
        // tabs without a null check.
        if (adapter == null) {
            return new ArrayList();
        }
        else {
            return adapter.getSelectedItems();
        }
    }

    /**
     * Define the text that should be displayed when no list items are available to show.
     * @param resId String resource identifier.
     */
    protected void setEmptyText(int resId) {
        // Ignored until onViewCreated has found the empty view.
        if (emptyView != null) {
            emptyView.setText(resId);
        }
    }
}
