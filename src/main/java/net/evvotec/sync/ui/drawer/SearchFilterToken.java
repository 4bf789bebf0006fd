/*
 * Declares an empty class; ContactFilter's constructor accepts one, and ShareListAdapter passes
 * null.
 */
package net.evvotec.sync.ui.drawer;

class SearchFilterToken {
}
