/*
 * On click, toggles the controls of the FileViewFragment's resultListener, cast to
 * FilePagerFragment; it does nothing when that listener is null.
 */
package net.evvotec.sync.ui.fragments;

import android.view.View;

import net.evvotec.sync.ui.fragments.preview.FilePagerFragment;

class ButtonClickListener implements View.OnClickListener {

    final FileViewFragment fragment;

    ButtonClickListener(final FileViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        if (fragment.resultListener != null) {
            ((FilePagerFragment) fragment.resultListener).toggleControls();
        }
    }
}
