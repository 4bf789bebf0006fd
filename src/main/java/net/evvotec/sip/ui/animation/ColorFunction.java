package net.evvotec.sip.ui.animation;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Segment function that always yields the same solid color.
 */
final class ColorFunction extends Lambda implements Function1 {
    final int color;

    ColorFunction(int color) {
        super(1);
        this.color = color;
    }

    /**
     * The position argument is unboxed but not used, so every position maps to this color.
     */
    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        ((Number) obj).intValue();
        return Integer.valueOf(this.color);
    }
}
