/*
 * Orders queued PriorityFutureTask entries by descending priority, so a task set to 6 runs before
 * one at 5.
 */
package net.evvotec.sync.task;

import java.util.Comparator;

class PriorityComparator implements Comparator{

	PriorityComparator(ComparatorArg arg) {}

	@Override
	public int compare(Object lhs, Object rhs) {
		PriorityFutureTask lhsRunnable = (PriorityFutureTask) lhs;
		PriorityFutureTask rhsRunnable = (PriorityFutureTask) rhs;

		return rhsRunnable.getPriority() - lhsRunnable.getPriority();
	}
    
}
