/*
 * Marker interface with no members.
 */
package net.evvotec.sync.ui.fragments;

public interface FileMarker {
}
