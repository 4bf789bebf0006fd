/*
 * Displays the settings of an external share link and forwards the user's actions to the host
 * activity. The link data is stored as a LinkFragmentArgs in the arguments Bundle under "data".
 * setShareData writes it there, and bindShareData copies it into four text views. onViewCreated
 * looks those views up and then binds again, so data set before the view exists still appears.
 * Taps on the four clickable rows and on the send menu item go to the ShareActionListener that the
 * host must implement, which is held only between onAttach and onDetach.
 */
package net.evvotec.sync.ui.fragments.externalshare;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import net.evvotec.sync.model.IntEnums;
import androidx.fragment.app.Fragment;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.util.ActivityHelper;
import net.evvotec.sync.encoding.ResponseUtils;

/**
 * Fragment showing the options of an external share link.
 */
public class ExternalShareFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = ExternalShareFragment.class.getSimpleName();
    /**
     * Host activity cast in onAttach and set to null in onDetach, so clicks and menu picks after
     * detaching do nothing.
     */
    private ShareActionListener listener;
    /**
     * Set in onViewCreated and null before it; bindShareData checks this field to tell whether the
     * layout exists yet.
     */
    private TextView passwordProtectionView;
    private TextView linkExpiresView;
    private TextView permissionView;
    private TextView availabilityView;

    /**
     * Reads the share data from the arguments and fills the text views. It does nothing when no
     * data is stored or the view is not yet created. It needs an arguments Bundle to exist, since
     * getArguments() is dereferenced directly.
     */
    private void bindShareData() {
        LinkFragmentArgs linkFragmentArgs = (LinkFragmentArgs) getArguments().getSerializable("data");
        if (linkFragmentArgs != null && passwordProtectionView != null) {
            // The protection label depends only on whether the password string is null or empty,
            // not on the passwordProtected flag.
            passwordProtectionView.setText(TextUtils.isEmpty(linkFragmentArgs.password) ? R.string.password_protection_sub_title_not_protected : R.string.password_protection_sub_title_protected);
            // A zero or negative timestamp means no expiry, so 0 shows the "never" text; any
            // positive value is formatted by ResponseUtils.
            if (linkFragmentArgs.expirationDate <= 0) {
                linkExpiresView.setText(R.string.expire_date_never);
            } else {
                linkExpiresView.setText(ResponseUtils.formatTimestamp(linkFragmentArgs.expirationDate));
            }
            permissionView.setText(IntEnums.webLinkLevelLabel(linkFragmentArgs.permission));
            // IntEnums.ordinal results 0 and 2 select the co-worker and registered texts. Any other result
            // selects a "none" text, using the password variant when passwordProtected is set.
            availabilityView.setText(IntEnums.ordinal(linkFragmentArgs.availability) == 0 ? R.string.availability_sub_title_co_workers : IntEnums.ordinal(linkFragmentArgs.availability) == 2 ? R.string.availability_sub_title_registered : linkFragmentArgs.passwordProtected ? R.string.availability_sub_title_none_password : R.string.availability_sub_title_none);
        }
    }

    /**
     * @param linkFragmentArgs share data to be set
     */
    public void setShareData(LinkFragmentArgs linkFragmentArgs) {
        // Keeping the data in the arguments means it stays with the fragment when it is recreated,
        // so onViewCreated can bind it again.
        getArguments().putSerializable("data", linkFragmentArgs);

        // Refreshes the views at once if they exist; otherwise binding waits for onViewCreated.
        bindShareData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host context implements ShareActionListener.
        listener = (ShareActionListener) context;
    }

    @Override
    public void onClick(View clickedView) {
        if (listener != null) {
            // Dispatches by view id; ids other than the four registered in onViewCreated are
            // ignored.
            int id = clickedView.getId();
            if (id == R.id.password_protection_layout) {
                listener.onPasswordProtectionClicked();
            } else if (id == R.id.link_expires_layout) {
                listener.onLinkExpiresClicked();
            } else if (id == R.id.copy) {
                listener.onCopyClicked();
            } else if (id == R.id.unshare) {
                listener.onUnshareClicked();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_external_share, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The send item is consumed even when no listener is attached, so it never falls through
        // to the superclass.
        if (menuItem.getItemId() == R.id.menu_item_send) {
            if(listener != null) {
                listener.onSendClicked();
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Activity activity = getActivity();
        if (activity != null) {
            ActivityHelper.setTitleOrDefault((AppCompatActivity) activity, getString(R.string.send_link_actionbar_title));
            // Clearing first drops the items already in the menu, so only the link options remain.
            menu.clear();
            MenuInflater menuInflater = activity.getMenuInflater();
            menuInflater.inflate(R.menu.link_options, menu);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        passwordProtectionView = view.findViewById(R.id.password_protection);
        linkExpiresView = view.findViewById(R.id.link_expires);
        permissionView = view.findViewById(R.id.permission);
        availabilityView = view.findViewById(R.id.availability);

        // The rows, not the text views, receive clicks, and onClick matches these same ids.
        view.findViewById(R.id.password_protection_layout).setOnClickListener(this);
        view.findViewById(R.id.link_expires_layout).setOnClickListener(this);
        view.findViewById(R.id.copy).setOnClickListener(this);
        view.findViewById(R.id.unshare).setOnClickListener(this);

        bindShareData();
    }
}
