/*
 * Posted to the UI thread after checkConfigAndStartService logs out. It checks the screen again,
 * since it may have been cleared in the meantime, then starts ConfigCheckerService and shows the
 * wipe dialog.
 */
package net.evvotec.sync;


import net.evvotec.sync.services.ConfigCheckerService;

class ConfigCheckerStarter implements Runnable {
    final SyncAppManager manager;

    ConfigCheckerStarter(SyncAppManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.currentActivity != null) {
            ConfigCheckerService.start(manager.currentActivity);
            manager.currentActivity.showWipeRequiredDialog();
        }
    }
}
