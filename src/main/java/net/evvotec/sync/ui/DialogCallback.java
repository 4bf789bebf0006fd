/*
 * When the login dialog is cancelled, it stops the activity's outstanding REST requests and then
 * pops the back stack if needed.
 */
package net.evvotec.sync.ui;

import android.content.DialogInterface;

class DialogCallback implements DialogInterface.OnCancelListener
{
    final LoginActivity activity;

    DialogCallback(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        this.activity.restFragment.cancelRequests();
        this.activity.popBackStackIfNeeded();
    }
}
