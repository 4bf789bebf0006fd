/*
 * Base for preview fragments that load one file; subclasses implement loadContent and report
 * success or failure to the listener set here.
 */
package net.evvotec.sync.ui.fragments.preview;

import net.evvotec.sync.ui.fragments.FileViewFragment;

public abstract class BaseMediaFragment extends AutoHideFragment {

    private FragmentListener listener;

    protected void notifyError(Exception e) {
        // A non-null listener must be a FileViewFragment, as both notify methods cast it.
        if (this.listener != null) {
            ((FileViewFragment) this.listener).onLoadError(e);
        }
    }

    protected void notifyLoadFinished() {
        boolean interactive = isInteractive();
        if (this.listener != null) {
            ((FileViewFragment) this.listener).onOpenReady();
        }
        setHideArmed(interactive);
    }

    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    public abstract void loadContent();
}
