/*
 * Empty type; startActionMode passes null where one is expected.
 */
package net.evvotec.sync.ui.mediapicker;

class MediaPickerCallbackArgs {
}
