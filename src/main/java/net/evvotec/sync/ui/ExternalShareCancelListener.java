/*
 * Cancelling the share screen's dialog stops the activity's pending REST requests and then closes
 * the activity.
 */
package net.evvotec.sync.ui;

import android.content.DialogInterface;

class ExternalShareCancelListener implements DialogInterface.OnCancelListener
{
    final ExternalShareActivity activity;

    ExternalShareCancelListener(ExternalShareActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        this.activity.restFragment.cancelRequests();
        this.activity.finish();
    }
}
