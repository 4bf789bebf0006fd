/*
 * Defines a single no-argument callback, perform, for a caller to run.
 */
package net.evvotec.sync.ui.widgets;

public interface Action {
    void perform();
}
