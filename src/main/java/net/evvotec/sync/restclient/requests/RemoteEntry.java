/*
 * Holds a remote entry's name, size and modification time, ordered by modification time oldest
 * first; comparing against null returns 1.
 */
package net.evvotec.sync.restclient.requests;

class RemoteEntry
implements Comparable {
    String name;
    public long size;
    long modifiedTime;

    private RemoteEntry() {
    }

    /**
     * The argument is not used; this only runs the private constructor.
     */
    RemoteEntry(TaskRunnable taskRunnable) {
        this();
    }

    @Override
    public int compareTo(Object object) {
        RemoteEntry other = (RemoteEntry) object;
        int result = 1;
        if (other != null) {
            long modifiedTime = this.modifiedTime;
            long otherModifiedTime = other.modifiedTime;
            if (modifiedTime < otherModifiedTime) {
                result = -1;
            } else if (modifiedTime == otherModifiedTime) {
                result = 0;
            }
        }
        return result;
    }
}
