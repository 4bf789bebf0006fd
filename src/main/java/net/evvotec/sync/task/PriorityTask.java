package net.evvotec.sync.task;

/**
 * A named Runnable with a priority whose result is dropped
 * when it is cancelled before it finishes.
 */
public abstract class PriorityTask implements Runnable {

    /**
     * Written and read from different threads, hence volatile.
     */
    private volatile int priority;
    private volatile boolean cancelled;
    private volatile boolean running;

    /**
     * This only sets the flag. doInBackground still runs to completion, and its result is then
     * dropped.
     */
    static void cancel(PriorityTask target) {
        target.cancelled = true;
        target.onCancelRequested();
    }

    /**
     * @return priority the priority of this runnable as matched against the queue.
     */
    public int getPriority() {
        return priority;
    }

    /**
     * @return true if this class is executing.
     */
    public boolean isRunning() {
        return running;
    }

    public abstract String getName();

    public abstract Object doInBackground();

    public abstract void onCancelled();

    public abstract void onResult(Object result);

    public abstract void onCancelRequested();

    @Override
    public boolean equals(Object o) {
        // Equality is the name ignoring case, so getName must not return null here.
        return (o instanceof PriorityTask)
                && ((PriorityTask) o).getName().equalsIgnoreCase(this.getName());
    }

    @Override
    public int hashCode() {
        return getName() == null ? 0 : getName().hashCode();
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    // Called from the thread pool
    @Override
    public void run() {
        running = true;
        Object result = doInBackground();
        running = false;
        // The flag is checked after doInBackground, so a cancel that arrives while it runs still
        // drops the result. Clearing the flag lets a later run deliver normally.
        if (!cancelled) {
            onResult(result);
        } else {
            cancelled = false;
            onCancelled();
        }
    }
}
