package net.evvotec.sip.ui.animation;

import e.p.a.l;
import e.p.b.j;

/**
 * Segment function that always yields the same solid color.
 */
final class ColorFunction extends j implements l {
    final int color;

    ColorFunction(int color) {
        super(1);
        this.color = color;
    }

    /**
     * The position argument is unboxed but not used, so every position maps to this color.
     */
    @Override // e.p.a.l
    public Object d(Object obj) {
        ((Number) obj).intValue();
        return Integer.valueOf(this.color);
    }
}
