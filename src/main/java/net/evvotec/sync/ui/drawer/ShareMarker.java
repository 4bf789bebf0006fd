/*
 * Marker type that declares no members, so implementing it adds only the type.
 */
package net.evvotec.sync.ui.drawer;

public interface ShareMarker {
}
