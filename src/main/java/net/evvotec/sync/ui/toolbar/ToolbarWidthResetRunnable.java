/*
 * Delayed task scheduled by applyLayout that reruns onDrawerSlide with offset 0, resizing the
 * tablet's main toolbar after 400 ms.
 */
package net.evvotec.sync.ui.toolbar;

class ToolbarWidthResetRunnable implements Runnable {

    final TabletSearchController controller;

    ToolbarWidthResetRunnable(TabletSearchController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        this.controller.onDrawerSlide(0);
    }
}
