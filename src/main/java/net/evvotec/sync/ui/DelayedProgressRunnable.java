/*
 * Resumes a deferred login on the login activity. It clears the activity's reference to itself
 * first. Then, unless the activity is finishing, it sends an access-code login when both code and
 * pod id are set, or else resubmits the stored email.
 */
package net.evvotec.sync.ui;

class DelayedProgressRunnable implements Runnable
{
    final LoginActivity activity;

    DelayedProgressRunnable(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        this.activity.delayedProgressRunnable = null;
        if (!this.activity.isFinishing())
        {
            if ((this.activity.accessCode != null) && (this.activity.podId != null))
            {
                LoginActivity.sendAccessCodeLogin(this.activity, this.activity.accessCode,
                        this.activity.podId);
            }
            else
            {
                this.activity.onEmailSubmitted(this.activity.email,
                        this.activity.rememberPlayServices);
            }
        }
    }
}
