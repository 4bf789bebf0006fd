/*
 * An empty package-private class with no fields or methods.
 */
package net.evvotec.sync.ui.widgets;

class EmptyRecycleHelper {
}
