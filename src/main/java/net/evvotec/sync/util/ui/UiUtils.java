/*
 * Small UI helpers for toasts and the soft keyboard. showSingleToast cancels the toast it showed
 * last before showing a new one. It tracks that toast through a weak reference, so a toast nothing
 * else holds can be collected. scheduleKeyboard posts toggleKeyboard to the view's queue so it
 * runs after the current call returns.
 */
package net.evvotec.sync.util.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.StringRes;

import java.lang.ref.WeakReference;

public class UiUtils {

    /**
     * Refers to the toast from the latest showSingleToast call; the referent is null when that
     * call had a null context.
     */
    private static WeakReference lastToast;

    public static Toast showToast(Context context, CharSequence text, int duration) {
        if (context == null)
            return null;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();

        return toast;
    }

    public static void scheduleKeyboard(View view, boolean show) {
        // Posting runs the toggle later on the view's thread instead of inside this call.
        if (view != null)
            view.post(new SoftInputRunnable(view, show));
    }

    public static void toggleKeyboard(View view, boolean show) {
        if (view == null)
            return;

        final InputMethodManager keyboard = (InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (show) {
            // Focus is requested first because showSoftInput acts on the view that should receive
            // input.
            view.requestFocus();
            keyboard.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else
            keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showToastResource(Context context, @StringRes int rid) {
        showSingleToast(context, context.getString(rid));
    }

    public static void showSingleToast(Context context, String text) {
        // A null reference or a collected toast both leave nothing to cancel.
        final Toast toast = (lastToast == null) ? null : (Toast) lastToast.get();

        if (toast != null)
            toast.cancel();

        lastToast = new WeakReference<Toast>(showToast(context, text, Toast.LENGTH_LONG));
    }
}
