/*
 * Declares no methods; callbacks cast the listener to MainActivity instead.
 */
package net.evvotec.sync.files;

public interface ImportListener {
}
