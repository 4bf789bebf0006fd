package net.evvotec.sync.ui.fragments.preview;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.Timer;

import net.evvotec.sync.util.ActivityHelper;

/**
 * Base for preview screens whose controls hide after a 3000 ms delay. Any tap toggle by the user
 * stops this.
 */
public class AutoHideFragment extends Fragment {

    // Visibility of the content window
    private boolean shown = true;

    // Whether hide countdown is active
    private boolean hideArmed = false;

    // Whether content is displayed
    boolean visible;
    /**
     * Set by onTapToggle and never reset in this class. Once true, no timer is started, and a
     * pending one does nothing.
     */
    boolean userLocked = false;

    // Timer for hiding the controls
    private Timer hideTimer;

    // Flags for hide configuration
    private boolean autoHide = true, tapToToggle = true;

    public boolean isInteractive() {
        return tapToToggle || autoHide;
    }

    public boolean isTapToToggleEnabled() {
        return tapToToggle;
    }

    /**
     * Hiding the content shows the controls at once, and showing it restarts the countdown.
     * Both apply only while auto hide is on.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (autoHide) {
            if (!visible) {
                setControlsShown(true);
            } else {
                startHideTimer();
            }
        }
    }

    /**
     * Schedule a timer task to auto hide the controls.
     */
    protected void startHideTimer() {
        // Cancelling first keeps at most one countdown pending, so each call pushes the hide back
        // to 3000 ms from now.
        cancelHideTimer();
        if (hideArmed && autoHide && !userLocked) {
            // A new Timer is needed each time because a cancelled java.util.Timer cannot schedule
            // again.
            hideTimer = new Timer();
            hideTimer.schedule(new HideTimerTask(this), 3000);
        }
    }

    /**
     * Stores the flag in shown, which onTapToggle inverts. The activity must be an
     * AppCompatActivity or the cast throws.
     */
    protected void setControlsShown(boolean show) {
        shown = show;
        ActivityHelper.setControlsShown((AppCompatActivity) getActivity(), shown);
    }

    /**
     * No countdown runs while paused. onResume restarts it if it is still armed and not locked.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelHideTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        startHideTimer();
    }

    /**
     * Configures hiding of the controls. Disabling auto hide cancels a pending hide timer.
     *
     * @param autoHide    {@code true} to hide the controls automatically after a delay; {@code false} to prevent auto-hide
     * @param tapToToggle {@code true} to let the user toggle the controls by tapping; {@code false} to prevent manual toggling
     */
    public Fragment setAutoHide(boolean autoHide, boolean tapToToggle) {
        this.autoHide = autoHide;
        this.tapToToggle = tapToToggle;
        // Turning auto hide back on does not restart a cancelled timer. That waits for the next
        // startHideTimer call.
        if (!autoHide) {
            cancelHideTimer();
        }
        return this;
    }

    /**
     * Ignored while auto hide is off, so setAutoHide(true, ...) must come first to arm.
     */
    protected void setHideArmed(boolean hideArmed) {
        if (!autoHide) {
            return;
        }
        this.hideArmed = hideArmed;
        startHideTimer();
    }

    protected void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    /**
     * A manual toggle locks out auto hide for the rest of this fragment's life.
     */
    protected void onTapToggle() {
        if (!tapToToggle) {
            return;
        }
        setControlsShown(!shown);
        userLocked = true;
        cancelHideTimer();
    }
}
