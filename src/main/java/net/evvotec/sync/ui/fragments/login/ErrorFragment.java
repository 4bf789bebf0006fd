/*
 * Error screen that inflates the layout the caller passes in the "layout" argument, or the
 * unknown-error layout when there are no arguments, and wires optional back and refresh buttons.
 * Refresh clicks reach the host activity through the RetryCallback held while attached.
 */
package net.evvotec.sync.ui.fragments.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.intermedia.securisync.ui.R;

public class ErrorFragment extends Fragment {

    public static final String TAG = ErrorFragment.class.getSimpleName();

    RetryCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement RetryCallback leaves callback null, so refresh clicks then
        // do nothing.
        if (context instanceof RetryCallback) {
            callback = (RetryCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments() == null ? R.layout.login_error_unknown : getArguments().getInt("layout"), container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so listeners never call into an activity that is gone.
        callback = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View backButton = view.findViewById(R.id.button_back);
        View refreshButton = view.findViewById(R.id.button_refresh);
        // Either button may be missing from the chosen layout, in which case no listener is set
        // for it.
        if (backButton != null) {
            backButton.setOnClickListener(new BackButtonListener(this));
        }
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new RefreshButtonListener(this));
        }
    }
}
