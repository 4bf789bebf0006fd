/*
 * Callback with a single no-argument onTrigger hook.
 */
package net.evvotec.sync.ui.widgets;

public interface UploadCallback {
    void onTrigger();
}
