package net.evvotec.sync.ui.filepicker;

// Marker type for the package-private constructor of PickerViewHolder.
class ViewHolderTag {
}
