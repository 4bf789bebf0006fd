/*
 * Maps an animation fraction to a color by laying the given colors on a looping timeline, where
 * each color holds solid for colorDuration and then blends toward the next over gapDuration, the
 * last blending back to the first. The constructor builds an ordered list of (time range, color
 * function) pairs once. evaluate scales the fraction to a position on that timeline,
 * binary-searches the list with IntervalComparator and calls the matching function, which relies
 * on the list being sorted by start time.
 */
package net.evvotec.sip.ui.animation;

import android.animation.ArgbEvaluator;
import android.animation.TypeEvaluator;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import java.util.ArrayList;
import java.util.List;

public final class MultiColorEvaluator implements TypeEvaluator {
    final ArgbEvaluator argbEvaluator;
    private final List<Integer> colors;
    private final int colorDuration;
    final int gapDuration;
    private final List<Pair> segments;
    private final int totalDuration;

    public final int getTotalDuration() {
        return this.totalDuration;
    }

    /**
     * Static readers of argbEvaluator and gapDuration for code outside this class.
     */
    public static final ArgbEvaluator access$getArgbEvaluator$p(MultiColorEvaluator evaluator) {
        return evaluator.argbEvaluator;
    }

    public static final int access$getGapDuration$p(MultiColorEvaluator evaluator) {
        return evaluator.gapDuration;
    }

    /**
     * With a new ArgbEvaluator for the blends.
     */
    public MultiColorEvaluator(List<Integer> colors, int colorDuration, int gapDuration) {
        this(colors, colorDuration, gapDuration, null, 8);
    }

    public MultiColorEvaluator(List<Integer> colors, int colorDuration, int gapDuration, ArgbEvaluator argbEvaluator, int defaultsMask) {
        // Bit 8 of the mask requests the default evaluator
        if ((defaultsMask & 8) != 0) {
            argbEvaluator = new ArgbEvaluator();
        }
        Intrinsics.checkNotNullParameter(colors, "colors");
        Intrinsics.checkNotNullParameter(argbEvaluator, "argbEvaluator");
        this.colors = colors;
        this.colorDuration = colorDuration;
        this.gapDuration = gapDuration;
        this.argbEvaluator = argbEvaluator;
        // Every color adds one solid span and one transition span, e.g. 3 colors, colorDuration
        // 100 and gapDuration 50 give 3*100 + 3*50 = 450.
        this.totalDuration = (colors.size() * colorDuration) + (colors.size() * gapDuration);
        ArrayList arrayList = new ArrayList();
        int index = 0;
        // Each color gets a solid segment followed by a transition to the next color
        for (Integer color : colors) {
            int nextIndex = index + 1;
            // index only goes negative after int overflow, and then throwIndexOverflow throws.
            if (index >= 0) {
                int intValue = color.intValue();
                int solidDuration = this.colorDuration;
                int transitionDuration = this.gapDuration;
                // With the example numbers, the color at index 1 starts at 150, holds until 250
                // and blends to the next color over 250..300; neighbouring ranges share their end
                // points.
                int start = (transitionDuration + solidDuration) * index;
                int solidEnd = solidDuration + start;
                arrayList.add(new Pair(new IntRange(start, solidEnd), new ColorFunction(intValue)));
                // The modulo sends the last color's transition back to the first color, so the
                // timeline loops without a jump.
                int nextColor = colors.get(nextIndex % colors.size()).intValue();
                arrayList.add(new Pair(new IntRange(solidEnd, transitionDuration + solidEnd), new ColorEvaluatorStep(this, solidEnd, intValue, nextColor)));
                index = nextIndex;
            } else {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
        }
        this.segments = arrayList;
    }

    @Override
    public Object evaluate(float f, Object obj, Object obj2) {
        ((Number) obj).intValue();
        ((Number) obj2).intValue();
        // The start and end values are only unboxed, so they must be Numbers, and the color
        // depends on the fraction alone; with a total of 450, f = 0.5 gives position 225, inside
        // the second color's solid span.
        int position = (int) (((float) this.totalDuration) * f);
        return (Integer) ((Function1) this.segments.get(CollectionsKt.binarySearch(this.segments, 0, this.segments.size(), new IntervalComparator(position))).getSecond()).invoke(Integer.valueOf(position));
    }
}
