/*
 * Builds and drives the navigation drawer list and binds it to whichever container holds the
 * fragment's view, either a DrawerLayout or a SlidingPaneExtended, found as the view's parent in
 * onActivityCreated. A DrawerToggle is created for that container, and several public methods
 * forward to it; they do nothing while it is null. Item clicks close the drawer and report the
 * position to the hosting activity, which must implement DrawerStateListener. The observer count
 * from SyncCache feeds both the counter item and a bitmap drawn as the action bar's home
 * indicator. On tablets, applyDrawerOffset moves the list as the drawer slides.
 */
package net.evvotec.sync.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import java.util.ArrayList;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.ui.drawer.DrawerAdapter;
import net.evvotec.sync.ui.drawer.DrawerItem;
import net.evvotec.sync.ui.widgets.actionbar.SlidingPaneExtended;

public class DrawerContentFragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnLayoutChangeListener {

    static final String TAG = DrawerContentFragment.class.getSimpleName();

    public static final int DEFAULT_VALUE = 0;

    /**
     * Default passed to getResourceId when an icon entry holds no resource.
     */
    private static final int UNSET = -1;

    private DrawerLayout drawerLayout;
    private SlidingPaneExtended slidingPane;
    private DrawerToggle drawerToggle;
    private ListView listView;
    private DrawerAdapter drawerAdapter;
    /**
     * The item at index 8 built in onViewCreated; updateNotificationCount writes its counter.
     */
    private DrawerItem counterItem;
    private View userInfoView;
    private ActionBar actionBar;

    /**
     * The host activity, cast in onAttach and cleared in onDetach; each use checks for null first.
     */
    DrawerStateListener callback;

    /**
     * Read from the is_tablet bool resource in onAttach. It enables closing the drawer on
     * configuration change and the list offset in applyDrawerOffset.
     */
    boolean isTablet;

    /**
     * Returns true when the back press was consumed by closing an open drawer. Returns false when
     * there is no toggle or the drawer is closed.
     */
    public boolean handleBackPressed() {
        if (drawerToggle != null && drawerToggle.isDrawerOpen()) {
            drawerToggle.closeDrawer();
            return true;
        }
        return false;
    }

    public void collapseDrawer() {
        if (drawerToggle != null) {
            drawerToggle.closeDrawer();
        }
    }

    public void syncDrawerState() {
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    /**
     * Needs onViewCreated to have run, since listView is null before that. The list has a header
     * view, so the position counts the header as well.
     */
    public void setSelectedItem(int position) {
        listView.setItemChecked(position, true);
    }

    /**
     * With a DrawerLayout, locked keeps the drawer closed. With a sliding pane, locked goes
     * straight to setLocked. The toggle gets both flags either way.
     */
    public void setDrawerState(boolean enabled, boolean locked) {
        if (drawerLayout != null) {
            final int mode = locked ?
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED;
            drawerLayout.setDrawerLockMode(mode);
        } else if (slidingPane != null) {
            slidingPane.setLocked(locked);
        }
        if (drawerToggle != null) {
            drawerToggle.setDrawerFlags(enabled, locked);
        }
    }

    /**
     * Unlike setDrawerState, this sets the lock mode on both the left and the right drawer by
     * gravity, and tells the toggle only that a lock was requested.
     */
    public void setDrawerVisible(boolean locked) {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(locked ?
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED,
                    Gravity.LEFT);

            drawerLayout.setDrawerLockMode(locked ?
                            DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED,
                    Gravity.RIGHT);
        } else if (slidingPane != null) {
            slidingPane.setLocked(locked);
        }
        if (drawerToggle != null) {
            drawerToggle.setLockRequested(locked);
        }
    }

    /**
     * The parent container is read here, after the view has been added to it. A SlidingPaneLayout
     * parent must be a SlidingPaneExtended for the cast to succeed. Any other parent leaves
     * drawerToggle null, which turns most public methods into no-ops.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View view = getView();
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (view != null && activity != null) {
            if (view.getParent() instanceof DrawerLayout) {
                drawerLayout = (DrawerLayout) view.getParent();
                drawerToggle = new DrawerToggle(this, activity, drawerLayout, R.string.drawer_open,
                        R.string.drawer_close, R.string.navigate_up_content_description);
                drawerLayout.addDrawerListener(drawerToggle);
            } else if (view.getParent() instanceof SlidingPaneLayout) {
                slidingPane = (SlidingPaneExtended) view.getParent();
                drawerToggle = new DrawerToggle(this, activity, slidingPane, R.string.drawer_open,
                        R.string.drawer_close, R.string.navigate_up_content_description);
                slidingPane.setPanelSlideListener(drawerToggle);
            }
        }
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement DrawerStateListener makes onAttach throw
            // ClassCastException carrying the host's description. isTablet is read only after the
            // cast succeeds.
            callback = (DrawerStateListener) context;
            isTablet = context.getResources().getBoolean(R.bool.is_tablet);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement DrawerContentFragment.DrawerCallback interface");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }

        // On tablets, a configuration change such as rotation closes the drawer.
        if (isTablet) {
            collapseDrawer();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (appCompatActivity != null) {
            // The action bar is cached here, so updateNotificationCount changes the home indicator
            // only after the menu has been created once.
            actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
            // Draws the counter indicator as soon as the action bar is known.
            updateNotificationCount();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drawer_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // Clicks that arrive after onDetach are ignored. The drawer is closed before the host
        // reacts to the position.
        if (callback != null) {
            collapseDrawer();
            callback.onDrawerStateChanged(position);
        }
    }

    /**
     * Registered only while the fragment is resumed and only on a SlidingPaneExtended parent. Each
     * layout pass reports a slide offset of 1.0 to the host.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (callback != null) {
            callback.onDrawerSlide(1.0f);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false when there is no toggle, so the item stays unhandled here.
        return drawerToggle != null && drawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so the layout listener is attached only while the fragment is
        // resumed.
        if (getView() != null) {
            View parent = (View) getView().getParent();
            if (parent != null && parent instanceof SlidingPaneExtended) {
                parent.removeOnLayoutChangeListener(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added again on each resume after onPause removed it, so the listener is never registered
        // twice.
        if (getView() != null) {
            View parent = (View) getView().getParent();
            if (parent != null && parent instanceof SlidingPaneExtended) {
                parent.addOnLayoutChangeListener(this);
            }
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context context = view.getContext();
        final TypedArray typedArray = context.getResources().obtainTypedArray(R.array.drawer_icons);
        final String[] titles = context.getResources().getStringArray(R.array.drawer_titles);
        final ArrayList<DrawerItem> items = new ArrayList<>();

        // Builds exactly 10 items, so drawer_titles and drawer_icons must each hold at least 10
        // entries. Index 7 gets true as the third argument, and index 8 becomes the counter item.
        for (int i = 0; i < 10; i++) {
            final DrawerItem item = new DrawerItem(titles[i], typedArray.getResourceId(i, UNSET),
                    i == 7);
            if (i == 8) {
                counterItem = item;
            }
            items.add(item);
        }
        // The TypedArray must be recycled after use; the icon ids were already copied into the
        // items.
        typedArray.recycle();

        drawerAdapter = new DrawerAdapter(context, items);

        listView = (ListView) view.findViewById(R.id.list);

        // Inflated against the list for its layout params but not attached. The view with id name
        // shows the user id from SyncCache, and the view with id email shows the user name.
        userInfoView = LayoutInflater.from(view.getContext())
                    .inflate(R.layout.drawer_user_info, listView, false);
        final TextView emailView = (TextView) userInfoView.findViewById(R.id.name);
        emailView.setText(SyncCache.getInstance().getUserId());
        final TextView nameView = (TextView) userInfoView.findViewById(R.id.email);
        nameView.setText(SyncAppManager.getInstance().getUsername());

        // Added before setAdapter and not selectable, so the header takes position 0 and drawer
        // items start at position 1 in click positions.
        listView.addHeaderView(userInfoView, null, false);
        listView.setAdapter(drawerAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * The count is the size of SyncCache's observer list. Without a counter item only the action
     * bar part runs; without an action bar only the list part runs.
     */
    public void updateNotificationCount() {
        int count = SyncCache.getInstance().getObservers().size();
        if (counterItem != null) {
            counterItem.setCounter(count);
            drawerAdapter.notifyDataSetChanged();
        }
        if (actionBar != null) {
            // Passing null restores the theme's default indicator, so the badge disappears at a
            // count of 0.
            if (count == 0) {
                actionBar.setHomeAsUpIndicator(null);
            } else {
                final LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so it is measured and laid out by hand before it can be
                // drawn.
                final View counterView = inflater.inflate(R.layout.view_notification_counter, null);
                final TextView counterText = (TextView) counterView.findViewById(R.id.counter);
                counterText.setText(String.valueOf(count));

                // The first pass uses an UNSPECIFIED spec so the counter takes its natural size.
                final int measuredSpecs = View.MeasureSpec.makeMeasureSpec(
                        ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED);
                counterView.measure(measuredSpecs, measuredSpecs);

                final Resources resources = getResources();

                final int width = counterView.getMeasuredWidth();
                final int height = counterView.getMeasuredHeight();
                // The second pass pins that size with EXACTLY specs, and layout places the view at
                // the origin, so draw fills a bitmap of exactly width by height.
                counterView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                counterView.layout(0, 0, width, height);

                // createBitmap throws if the counter measures to zero width or height.
                final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap);
                counterView.draw(canvas);

                final BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
                actionBar.setHomeAsUpIndicator(bitmapDrawable);
            }
        }
    }

    /**
     * Forwards the slide offset to the host on every call. On tablets, once the list and header
     * exist, it also shifts the list vertically by a share of the header height.
     */
    static void applyDrawerOffset(final DrawerContentFragment drawer, final float slideOffset,
                                  final boolean isOpen) {
        if (drawer.callback != null) {
            drawer.callback.onDrawerSlide(slideOffset);
        }
        if (drawer.isTablet && drawer.listView != null && drawer.userInfoView != null) {
            // With a header 120 px tall, offset 0 shifts the list up by 120, offset 0.5 by 60, and
            // offset 1 leaves it in place.
            drawer.listView.setTranslationY((slideOffset - 1) *
                    drawer.userInfoView.getMeasuredHeight());
            // The height changes only at the two ends: offset 1 with isOpen false, or offset 0
            // with isOpen true.
            if ((slideOffset == 1.0f && !isOpen) ||
                    (slideOffset == 0.0f && isOpen)) {
                final View parent = (View) drawer.listView.getParent();
                final ViewGroup.LayoutParams parenyParams = drawer.listView.getLayoutParams();
                // Skipped while the parent has not been measured, which avoids setting a height of
                // zero or of the header alone.
                if (parent.getMeasuredHeight() > 0) {
                    // Below offset 1 the list is made taller by the header height, so it still
                    // fills the parent while shifted up. For example, a parent of 800 and a header
                    // of 120 give 920. At offset 1 the list matches the parent.
                    parenyParams.height = slideOffset < 1.0f ? parent.getMeasuredHeight() +
                            drawer.userInfoView.getMeasuredHeight() : parent.getMeasuredHeight();
                    drawer.listView.setLayoutParams(parenyParams);
                }
            }
        }
    }
}
