package net.evvotec.sync.ui;

// Marker type for package-visible constructors.
class ConstructorMarker
{
}
