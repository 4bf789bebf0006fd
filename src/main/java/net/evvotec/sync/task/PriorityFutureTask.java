package net.evvotec.sync.task;

import java.util.concurrent.FutureTask;

/**
 * A FutureTask that also exposes its underlying PriorityTask's
 * name and priority so that it can be ordered in a PriorityBlockingQueue.
 */
public class PriorityFutureTask extends FutureTask {
    private PriorityTask task = null;

    public PriorityFutureTask(PriorityThreadPool priorityThreadPool, PriorityTask task, Object input, int priority) {
        super(task, input);
        this.task = task;

        //This is here just to ensure that the comparators work immediately.
        task.setPriority(priority);

    }

    public int getPriority() {
        return task.getPriority();
    }

    public String getName() {
        return task.getName();
    }

    /**
     * Matches by name ignoring case, so a different task instance with the same name also matches.
     */
    public boolean matchesTask(PriorityTask task) {
        return task.equals(this.task);
    }

    /**
     * Changing the priority of a queued task does not reorder the queue. It has to be removed and
     * offered again.
     */
    public void setPriority(int priority) {
        task.setPriority(priority);
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof PriorityFutureTask)
                && ((PriorityFutureTask) o).getName().equalsIgnoreCase(this.getName());
    }

    @Override
    public int hashCode() {
        return getName() == null ? 0 : getName().hashCode();
    }
}
