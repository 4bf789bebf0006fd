/*
 * Runs an animated vector drawable as the view background, together with a repeating ValueAnimator
 * that retints it. The colors come from comma-separated names in the view's XML attribute, or else
 * from three theme defaults. The evaluator turns the animator's progress into a color, and
 * IndeterminateProgressUpdater applies that color each frame. start and stop drive both the
 * drawable and the animator, keyed on the drawable's running state.
 */
package net.evvotec.sip.ui

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import net.evvotec.sync.intent.EmailLinkIntents
import net.intermedia.securisync.ui.R
import net.evvotec.sip.ui.animation.MultiColorEvaluator

class ProgressIndeterminateView(
    context: Context,
    attributeSet: AttributeSet?
) : View(context, attributeSet, DEFAULT_STYLE), Animatable {

    private val drawable: AnimatedVectorDrawable
    private val animator: ValueAnimator

    companion object {
        private const val DEFAULT_STYLE = 0
    }

    init {
        // The background must be an AnimatedVectorDrawable, because the cast on the next line
        // throws otherwise.
        setBackgroundResource(R.drawable.progress_indeterminate_material)
        drawable = background as AnimatedVectorDrawable
        val defaultColors = listOf(
            EmailLinkIntents.themeColor(context, R.attr.colorProgressStep1),
            EmailLinkIntents.themeColor(context, R.attr.colorProgressStep2),
            EmailLinkIntents.themeColor(context, R.attr.colorProgressStep3)
        )
        // The defaults are used only when there is no attribute set, or when the first styleable
        // value is missing or empty. If names are given but none resolve, the list is empty
        // instead.
        val colors = attributeSet?.let { attrs ->
            context
                .obtainStyledAttributes(attrs, R.styleable.ProgressIndeterminateView)
                .let { attrArr ->
                    attrArr.getString(0)
                        ?.takeIf { it.isNotEmpty() }
                        ?.split(',')
                        ?.mapNotNull {
                            // Each name is first looked up as a theme attribute and resolved
                            // through the theme. Only if that fails is it tried as a color
                            // resource, and names that match neither are dropped.
                            context.resources.getIdentifier(
                                it,
                                "attr",
                                context.packageName
                            )
                                .takeIf { styleId -> styleId != Resources.ID_NULL }
                                ?.let { styleId ->
                                    EmailLinkIntents.themeColor(context, styleId)
                                } ?: context.resources.getIdentifier(
                                it,
                                "color",
                                context.packageName
                            )
                                .takeIf { colorId -> colorId != Resources.ID_NULL }
                                ?.let { colorId ->
                                    context.getColor(colorId)
                                }
                        }.also {
                            // This runs even when the chain above produced null, since also is
                            // called on the nullable result.
                            attrArr.recycle()
                        }
                }
        } ?: defaultColors
        val colorEvaluator = MultiColorEvaluator(
            colors,
            context.resources.getInteger(R.integer.indeterminate_progress_duration_one_color),
            context.resources.getInteger(R.integer.indeterminate_progress_duration_change_color)
        )
        // The range and the duration both equal the total duration, and the interpolator is
        // linear, so the fraction tracks elapsed time. For a total of 3000, the fraction at 1500
        // ms is 0.5.
        animator = ValueAnimator.ofInt(0, colorEvaluator.getTotalDuration()).apply {
            duration = colorEvaluator.getTotalDuration().toLong()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener(IndeterminateProgressUpdater(this@ProgressIndeterminateView))
            interpolator = LinearInterpolator()
            setEvaluator(colorEvaluator)
        }
    }

    override fun isRunning(): Boolean {
        return drawable.isRunning
    }

    override fun start() {
        if (!isRunning) {
            drawable.start()
            animator.start()
        }
    }

    override fun stop() {
        if (isRunning) {
            drawable.stop()
            animator.cancel()
        }
    }
}
