package net.evvotec.sync.ui.filepicker;

// Marker type for the package-private constructor of ActionModeCallback.
class ActionModeCallbackTag {
}
