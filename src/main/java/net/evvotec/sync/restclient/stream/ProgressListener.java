/*
 * Empty marker type for objects that receive upload progress reports.
 */
package net.evvotec.sync.restclient.stream;

public interface ProgressListener {
}
