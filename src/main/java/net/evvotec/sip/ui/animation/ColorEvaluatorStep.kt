/*
 * Blends two colors across one gap of a multi-color animation.
 */
package net.evvotec.sip.ui.animation

internal class ColorEvaluatorStep(
    private val owner: MultiColorEvaluator,
    private val gapStart: Int,
    private val startValue: Int,
    private val endValue: Int
) : (Any) -> Any {

    override fun invoke(animatedValue: Any): Any {
        // With value 1250, gapStart 1000 and gapDuration 500, the fraction is 0.5, halfway from
        // startValue to endValue.
        return owner.argbEvaluator.evaluate(
            ((animatedValue as Number).toInt() - gapStart).toFloat() / owner.gapDuration,
            startValue,
            endValue
        ) as Int
    }
}
