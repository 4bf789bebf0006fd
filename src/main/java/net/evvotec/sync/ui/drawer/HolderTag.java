/*
 * Declares an empty class; DrawerItemHolder's constructor accepts one, and the caller passes null.
 */
package net.evvotec.sync.ui.drawer;

class HolderTag {
}
