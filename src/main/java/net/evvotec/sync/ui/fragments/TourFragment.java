/*
 * Shows one tour page by inflating the layout whose resource id arrives in the
 * argument_tour_layout argument.
 */
package net.evvotec.sync.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class TourFragment extends Fragment {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set before the view is created; otherwise getArguments() returns null
        // and this throws.
        return inflater.inflate(getArguments().getInt("argument_tour_layout"), container, false);
    }
}
