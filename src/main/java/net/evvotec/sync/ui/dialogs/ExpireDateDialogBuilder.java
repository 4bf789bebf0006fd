/*
 * Collects an initial expiry and a day limit, then build creates an ExpireDateDialogFragment,
 * stores both as epoch-millisecond arguments and adds it to the activity's fragment manager. The
 * commit allows state loss, so build can run after the activity has saved its state.
 */
package net.evvotec.sync.ui.dialogs;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

public class ExpireDateDialogBuilder {

    private final FragmentActivity activity;
    /**
     * 0 means no current expiry; the fragment then preselects six months ahead.
     */
    private long expireDate = 0L;
    /**
     * Long.MAX_VALUE means no upper bound and keeps the never option enabled.
     */
    private long maxDate = Long.MAX_VALUE;
    private String tag = ExpireDateDialogFragment.TAG;

    public ExpireDateDialogBuilder(FragmentActivity activity) {
        this.activity = activity;
    }

    public ExpireDateDialogBuilder setExpireDate(long expireDate) {
        this.expireDate = expireDate;
        return this;
    }

    public ExpireDateDialogBuilder setMaxDays(int maxDays) {
        // Zero, negative or Integer.MAX_VALUE days all mean unlimited.
        if (maxDays < 1 || maxDays == Integer.MAX_VALUE) {
            this.maxDate = Long.MAX_VALUE;
        } else {
            // Measured from the moment of this call; e.g. 7 days adds 604800000 ms. The 24L makes
            // the product long, so large day counts don't overflow int.
            maxDate = System.currentTimeMillis() + maxDays * 24L * 60 * 60 * 1000;
        }
        return this;
    }

    public ExpireDateDialogFragment build() {
        final ExpireDateDialogFragment dialogFragment = new ExpireDateDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putLong(ExpireDateDialogFragment.ARG_EXPIRE_DATE, expireDate);
        arguments.putLong(ExpireDateDialogFragment.ARG_MAX_DATE, maxDate);
        dialogFragment.setArguments(arguments);

        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        dialogFragment.setTargetFragment(null, 0);
        fragmentTransaction.add(dialogFragment, tag);
        fragmentTransaction.commitAllowingStateLoss();

        return dialogFragment;
    }
}
