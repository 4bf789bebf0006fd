package net.evvotec.sip.ui.animation;

import e.e_2;
import e.p.a.l;
import e.p.b.i;
import e.p.b.j;
import e.r.a;
import e.r.c_2;

/**
 * Compares a segment's time interval with the target position for a binary search.
 */
final class IntervalComparator extends j implements l {
    final int target;

    IntervalComparator(int target) {
        super(1);
        this.target = target;
    }

    @Override // e.p.a.l
    public Object d(Object obj) {
        e_2 entry = (e_2) obj;
        i.d(entry, "$dstr$timeInterval$_u24__u24");
        a interval = (c_2) entry.a();
        int last = interval.b();
        int target = this.target;
        // Yields -1 when interval.b() is below target, 1 when target is below interval.a(),
        // otherwise 0. The binary search uses this to land on the entry whose range holds target.
        return Integer.valueOf(last < target ? -1 : target < interval.a() ? 1 : 0);
    }
}
