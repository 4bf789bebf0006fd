package net.evvotec.sip.ui.animation;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

/**
 * Compares a segment's time interval with the target position for a binary search.
 */
final class IntervalComparator extends Lambda implements Function1 {
    final int target;

    IntervalComparator(int target) {
        super(1);
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        Pair entry = (Pair) obj;
        Intrinsics.checkNotNullParameter(entry, "$dstr$timeInterval$_u24__u24");
        IntProgression interval = (IntRange) entry.getFirst();
        int last = interval.getLast();
        int target = this.target;
        // Yields -1 when interval.getLast() is below target, 1 when target is below interval.getFirst(),
        // otherwise 0. The binary search uses this to land on the entry whose range holds target.
        return Integer.valueOf(last < target ? -1 : target < interval.getFirst() ? 1 : 0);
    }
}
