/*
 * Categories of error: network, authentication, unknown and device limit.
 */
package net.evvotec.sync.model.error;

public enum ErrorType {
    NETWORK,
    AUTH,
    UNKNOWN,
    DEVICE_LIMIT
}
