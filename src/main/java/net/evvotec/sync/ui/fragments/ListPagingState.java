/*
 * Holds three mutable package-visible counters, each starting at zero.
 */
package net.evvotec.sync.ui.fragments;

class ListPagingState {

    int pendingCount = 0;
    int retryCount = 0;
    long lastTimestamp = 0;

    public ListPagingState() { }
}
