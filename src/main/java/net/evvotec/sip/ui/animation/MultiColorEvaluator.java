package net.evvotec.sip.ui.animation;

import android.animation.ArgbEvaluator;
import android.animation.TypeEvaluator;

import e.e_2;
import e.l.h;
import e.p.a.l;
import e.p.b.i;
import e.r.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps an animation fraction onto a looping color timeline. Each color is held for colorDuration,
 * then blends into the next color over gapDuration. The last color blends back into the first.
 */
public final class MultiColorEvaluator implements TypeEvaluator {
    private final ArgbEvaluator argbEvaluator;
    private final List<Integer> colors;
    private final int colorDuration;
    private final int gapDuration;
    private final List<e_2> segments;
    private final int totalDuration;

    public final int getTotalDuration() {
        return this.totalDuration;
    }

    public static final ArgbEvaluator access$getArgbEvaluator$p(MultiColorEvaluator evaluator) {
        return evaluator.argbEvaluator;
    }

    public static final int access$getGapDuration$p(MultiColorEvaluator evaluator) {
        return evaluator.gapDuration;
    }

    public MultiColorEvaluator(List<Integer> colors, int colorDuration, int gapDuration, ArgbEvaluator argbEvaluator, int defaultsMask) {
        // Bit 8 of the mask requests the default evaluator
        if ((defaultsMask & 8) != 0) {
            argbEvaluator = new ArgbEvaluator();
        }
        i.d(colors, "colors");
        i.d(argbEvaluator, "argbEvaluator");
        this.colors = colors;
        this.colorDuration = colorDuration;
        this.gapDuration = gapDuration;
        this.argbEvaluator = argbEvaluator;
        // For example, 3 colors with colorDuration 100 and gapDuration 50 give a total of 450. The
        // segments then run 0-100, 100-150, 150-250, 250-300, 300-400 and 400-450.
        this.totalDuration = (colors.size() * colorDuration) + (colors.size() * gapDuration);
        ArrayList arrayList = new ArrayList();
        int index = 0;
        // Each color gets a solid segment followed by a transition to the next color
        for (Integer color : colors) {
            int nextIndex = index + 1;
            if (index >= 0) {
                int intValue = color.intValue();
                int solidDuration = this.colorDuration;
                int transitionDuration = this.gapDuration;
                int start = (transitionDuration + solidDuration) * index;
                int solidEnd = solidDuration + start;
                arrayList.add(new e_2(new c_2(start, solidEnd), new ColorFunction(intValue)));
                // The modulo wraps the last color back to the first so the loop closes seamlessly.
                // The loop body only runs for a non-empty list, so size() is never zero here.
                int nextColor = colors.get(nextIndex % colors.size()).intValue();
                arrayList.add(new e_2(new c_2(solidEnd, transitionDuration + solidEnd), new ColorEvaluatorStep(this, solidEnd, intValue, nextColor)));
                index = nextIndex;
            } else {
                h.u();
                throw null;
            }
        }
        this.segments = arrayList;
    }

    @Override
    public Object evaluate(float f, Object obj, Object obj2) {
        ((Number) obj).intValue();
        ((Number) obj2).intValue();
        // The product is truncated toward zero; a fraction of 1 gives exactly totalDuration, the
        // end of the last segment.
        int position = (int) (((float) this.totalDuration) * f);
        return (Integer) ((l) ((e_2) this.segments.get(h.c(this.segments, 0, 0, new IntervalComparator(position), 3, null))).b()).d(Integer.valueOf(position));
    }
}
