/*
 * Empty marker type that declares no members and holds no data.
 */
package net.evvotec.sync.documentprovider;

class SyncMarker {
}
