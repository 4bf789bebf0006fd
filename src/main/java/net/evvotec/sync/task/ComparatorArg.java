package net.evvotec.sync.task;

/**
 *
 *         Dummy argument type for the PriorityComparator constructor.
 */
class ComparatorArg {}
