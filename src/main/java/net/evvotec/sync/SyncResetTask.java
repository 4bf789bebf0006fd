/*
 * Runs SyncAppManager.logout on whatever thread starts it; logoutAsync gives it a new thread.
 */
package net.evvotec.sync;

class SyncResetTask implements Runnable {
    final SyncAppManager manager;

    SyncResetTask(SyncAppManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.logout();
    }
}
