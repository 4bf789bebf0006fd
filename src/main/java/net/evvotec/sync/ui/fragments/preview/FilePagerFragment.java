/*
 * Shows a looping pager of file previews over a list of listing items and a start index, both kept
 * in its arguments. FilePagerAdapter builds pages from that list, PagerPageListener reports each
 * selected element to the attached FileSelectionListener and asks the download service to
 * prioritise its file, and the inherited auto hide logic hides the controls. Pager and adapter
 * exist only after onViewCreated.
 */
package net.evvotec.sync.ui.fragments.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.model.listing.ListingItem;
import net.evvotec.sync.services.FilesDownloadService;
import net.evvotec.sync.ui.fragments.FileMarker;
import net.evvotec.sync.ui.fragments.FileViewFragment;
import net.evvotec.sync.ui.widgets.photoview.LoopViewPager;

public class FilePagerFragment extends AutoHideFragment implements FileMarker {

    public static final String TAG = FilePagerFragment.class.getSimpleName();

    FileSelectionListener listener;

    private FilePagerAdapter adapter;

    LoopViewPager pager;

    /**
     * @param index Element index inside element list
     */
    final ListingItem getElementAt(int index) {
        // Returns null instead of throwing when the list is missing or the index is outside 0 to
        // size minus one.
        ArrayList elements = getElements();
        if (elements == null || index >= elements.size() || index < 0) {
            return null;
        } else {
            return (ListingItem) elements.get(index);
        }
    }

    final ArrayList getElements() {
        return (ArrayList) getArguments().getSerializable("argument_elements");
    }

    public static FilePagerFragment newInstance(ArrayList<ListingItem> elements, int position) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("argument_elements", elements);
        arguments.putInt("argument_current_element", position);
        FilePagerFragment fragment = new FilePagerFragment();
        fragment.setArguments(arguments);
        // setAutoHide must run before setHideArmed, which returns early while auto hide is off.
        fragment.setAutoHide(true, true);
        fragment.setHideArmed(true);
        return fragment;
    }

    public boolean hasPendingElement() {
        // True as soon as one element is previewable; an empty list gives false.
        Iterator iterator = getElements().iterator();
        while (iterator.hasNext()) {
            if (((ListingItem) iterator.next()).isPreviewable()) {
                return true;
            }
        }
        return false;
    }

    public boolean removeCurrentElement() {
        // Before onViewCreated there is nothing to remove, so this returns false unchanged.
        if (this.pager == null || this.adapter == null) {
            return false;
        }
        int currentPosition = this.pager.getCurrentItem();
        // With one page or none, nothing is removed and true is returned; otherwise false after
        // removal.
        if (this.adapter.getCount() <= 1) {
            return true;
        }
        // The adapter is detached before the list shrinks, then replaced at the same position; two
        // elements leave one and paging is disabled.
        this.pager.setAdapter(null);
        getElements().remove(currentPosition);
        this.adapter = new FilePagerAdapter(this, getChildFragmentManager());
        this.pager.setAdapter(this.adapter);
        this.pager.setCurrentItem(currentPosition);
        this.pager.setPagingEnabled(getElements().size() > 1);
        this.adapter.notifyDataSetChanged();
        return false;
    }

    public void preloadNext() {
        // Builds or fetches the page after the current one through the adapter and calls
        // toggleOffline on it; nothing happens before the pager exists.
        FileViewFragment loopViewPager = null;
        if (this.adapter != null) {
            if (this.adapter.host.pager != null) {
                int selectedPosition = this.adapter.host.pager.getCurrentItem();
                if (this.adapter.host.pager != null) {
                    LoopViewPager adapterPager = this.adapter.host.pager;
                    loopViewPager = (FileViewFragment) this.adapter.instantiateItem(adapterPager, selectedPosition + 1);
                }
            }
            if (loopViewPager != null) {
                loopViewPager.toggleOffline();
            }
        }
    }

    public void toggleControls() {
        onTapToggle();
    }

    public void setCurrentElement(final int position) {
        if (this.pager != null && this.pager.getCurrentItem() != position) {
            this.pager.setCurrentItem(position, true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement FileSelectionListener leaves the listener null, and
        // selection reports are then skipped.
        if (activity instanceof FileSelectionListener) {
            this.listener = (FileSelectionListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_file_pager, viewGroup, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reports that no file is selected before the reference is dropped.
        if (this.listener != null) {
            this.listener.onFileSelected(null);
        }
        this.listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        final int position = getArguments().getInt("argument_current_element");
        this.adapter = new FilePagerAdapter(this, getChildFragmentManager());
        this.pager = (LoopViewPager) view.findViewById(R.id.view_pager);
        this.pager.setAdapter(this.adapter);
        this.pager.setOffscreenPageLimit(1);
        this.pager.setCurrentItem(position);
        // Set after setCurrentItem, so the start position is reported by the direct call below,
        // without the high priority request.
        this.pager.setOnPageChangeListener(new PagerPageListener(this));
        this.pager.setPagingEnabled(getElements().size() > 1);
        // Marks the content visible, which restarts the hide countdown when auto hide is on.
        setVisible(true);
        if (this.listener != null && getElementAt(position) != null) {
            this.listener.onFileSelected(getElementAt(position));
        }
    }

    public boolean containsAllElements(ArrayList<ListingItem> list) {
        // Linear search for each requested element using equals; an empty argument gives true, and
        // duplicates need only one match each.
        ArrayList currentList = getElements();
        for (ListingItem listElement : list) {
            boolean isFound = false;
            Iterator iterator = currentList.iterator();
            while (iterator.hasNext()) {
                if (((ListingItem) iterator.next()).equals(listElement)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                return false;
            }
        }
        return true;
    }

    static void requestHighPriority(FilePagerFragment fragment, int position) {
        // Does nothing when the fragment is detached, the position is out of range or the element
        // has no path; otherwise asks FilesDownloadService to raise that path's priority.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            ListingItem element = fragment.getElementAt(position);
            if (element != null && !TextUtils.isEmpty(element.getPath())) {
                String path = element.getPath();
                Intent intent = new Intent(SyncAppManager.getAppContext(), FilesDownloadService.class);
                intent.setAction("action_set_high_priority");
                intent.putExtra("extra_path", path);
                activity.startService(intent);
            }
        }
    }
}
