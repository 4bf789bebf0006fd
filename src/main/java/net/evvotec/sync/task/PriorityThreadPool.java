package net.evvotec.sync.task;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPool extends ThreadPoolExecutor {

    private static final RejectedExecutionHandler rejectionHandler = new AbortPolicy();
    /**
     * This is the PriorityBlockingQueue passed to super, and the methods below use it as their
     * lock.
     */
    private final BlockingQueue queue = this.getQueue();

    public PriorityThreadPool(int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit timeUnit) {
        // Initial capacity must be at least 1, so corePoolSize must be at least 1. The queue is
        // unbounded, so the pool never grows beyond corePoolSize.
        super(corePoolSize, maxPoolSize, keepAliveTime, timeUnit,
                new PriorityBlockingQueue(corePoolSize, new PriorityComparator(null)),
                Executors.defaultThreadFactory(),
                rejectionHandler
        );
    }

    public void cancelIfSaturated(PriorityTask task) {
        synchronized (queue) {
            // getActiveCount counts only the threads running tasks now, so this cancels only
            // while every core thread is busy.
            if (getActiveCount() >= getCorePoolSize()) {
                PriorityTask.cancel(task);
            }
        }
    }

    /**
     * Sets priority of a runnable.
     *
     * @param target The task we wish to prioritize.
     */
    public void prioritizeTask(PriorityFutureTask target) {
        synchronized (queue) {
            // Iterates over a snapshot, so later changes to the queue do not disturb the loop.
            PriorityFutureTask[] futureTasks = (PriorityFutureTask[]) queue.toArray(new PriorityFutureTask[queue.size()]);
            for (PriorityFutureTask future : futureTasks) {
                if (future != null) {
                    if (target == future) {
                        // This is the task - Try to give him more priority.
                        future.setPriority(6);
                        // re-insert so the queue reorders it
                        if (removeExact(future)) {
                            // remove fails if a worker already took the task, and then nothing is
                            // re-offered. Only the target is re-inserted; the others keep their
                            // place in the heap.
                            queue.offer(future);
                        }
                    } else {
                        // Every other queued task gets the lower priority
                        future.setPriority(5);
                    }
                }
            }
        }
    }

    private boolean removeExact(Object target) {
        for (Iterator it = queue.iterator(); it.hasNext(); ) {
            if (it.next() == target) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    public void prioritizeMatching(PriorityTask task) {
        synchronized (queue) {
            PriorityFutureTask[] futureTasks = (PriorityFutureTask[]) queue.toArray(new PriorityFutureTask[queue.size()]);
            for (PriorityFutureTask future : futureTasks) {
                if (future != null && future.matchesTask(task)) {
                    // Same monitor as here; Java locks are reentrant, so this does not deadlock.
                    // Only the first match is raised.
                    prioritizeTask(future);
                    return;
                }
            }
        }
    }
}
