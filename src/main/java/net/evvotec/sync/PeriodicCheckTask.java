/*
 * Timer task that calls SyncAppManager.checkConfigAndStartService on the Timer's background thread
 * each time the schedule set by startPeriodicCheck fires.
 */
package net.evvotec.sync;

import java.util.TimerTask;

class PeriodicCheckTask extends TimerTask {
    final SyncAppManager manager;

    PeriodicCheckTask(SyncAppManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        SyncAppManager.checkConfigAndStartService(manager);
    }
}
