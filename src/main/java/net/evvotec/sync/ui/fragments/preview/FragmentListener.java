/*
 * Marker type with no methods; BaseMediaFragment casts its value to FileViewFragment to notify it.
 */
package net.evvotec.sync.ui.fragments.preview;

public interface FragmentListener {

}
