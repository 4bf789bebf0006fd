/*
 * Records whether sync is offline or paused, plus an integer state that starts at 0 unless the
 * three-argument constructor supplies it. Only paused and state can change after construction;
 * copy returns a new instance with the same three values.
 */
package net.evvotec.sync.model;

import java.io.Serializable;

public class OfflineStatus implements Serializable {
    private boolean offline;
    private boolean paused;
    private int state;

    public OfflineStatus(boolean offline, boolean paused) {
        this.offline = offline;
        this.paused = paused;
        this.state = 0;
    }

    public OfflineStatus copy() {
        return new OfflineStatus(this.offline, this.paused, this.state);
    }

    public int getState() {
        return this.state;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public boolean isActive() {
        // True when either flag is set; isEmpty returns the negation.
        return this.paused || this.offline;
    }

    public boolean isOffline() {
        return this.offline;
    }

    /**
     * Returns whether the value actually changed, so callers can skip work when the same paused
     * value is set again.
     */
    public boolean updatePaused(boolean p) {
        boolean changed = (p != this.paused);

        if (changed) {
            this.paused = p;
        }

        return changed;
    }

    public void setState(int s) {
        this.state = s;
    }

    @Override
    public String toString() {
        return "Offline: " + this.offline + " / " + this.paused + " state: " + this.state;
    }

    public OfflineStatus(boolean offline, boolean paused, int state) {
        this.offline = offline;
        this.paused = paused;
        this.state = state;
    }

    /**
     * Neither offline nor paused.
     */
    public boolean isEmpty() {
        return !isActive();
    }
}
