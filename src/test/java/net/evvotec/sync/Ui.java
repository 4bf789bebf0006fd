package net.evvotec.sync;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.intermedia.securisync.ui.R;

/** The user's taps on an item's options sheet, on lists and on dialogs. */
public final class Ui {
    private Ui() {
    }

    /** Opens a listed item's options sheet and taps the option with this title. */
    public static void option(FragmentActivity main, String item, int title) {
        View row = Files.row(main, item);
        assertNotNull(item + " is listed", row);
        row.findViewById(R.id.options_button).performClick();
        Host.settle(100);
        RecyclerView options = dialog(main).getDialog().findViewById(R.id.list);
        View option = row(options, main.getString(title));
        assertNotNull(main.getString(title) + " is offered", option);
        option.performClick();
        Host.settle(200);
    }

    /** The child of a list whose text (at any depth) is the given one. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The first view under root showing this text. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog fragment shown last. */
    public static DialogFragment dialog(FragmentActivity activity) {
        List<Fragment> all = activity.getSupportFragmentManager().getFragments();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i) instanceof DialogFragment && ((DialogFragment) all.get(i)).getDialog() != null) {
                return (DialogFragment) all.get(i);
            }
        }
        return null;
    }

    /** Taps an entry of the single-choice dialog shown last. */
    public static void choose(FragmentActivity activity, int text) {
        ListView list = ((AlertDialog) dialog(activity).getDialog()).getListView();
        View row = row(list, activity.getString(text));
        assertNotNull(activity.getString(text) + " is offered", row);
        list.performItemClick(row, list.getPositionForView(row), 0);
        Host.settle(200);
    }

    /** Taps a dialog button (DialogInterface.BUTTON_POSITIVE ...) of the dialog shown last. */
    public static void button(FragmentActivity activity, int which) {
        ((AlertDialog) dialog(activity).getDialog()).getButton(which).performClick();
        Host.settle(200);
    }

    /** Taps an item of the contextual action bar a selection shows. */
    public static void selectionAction(FragmentActivity activity, int id) {
        ActionMenuView bar = contextBar(activity.getWindow().getDecorView());
        assertTrue("the selection's action bar offers the item", bar != null && bar.getMenu().performIdentifierAction(id, 0));
        Host.settle(200);
    }

    private static ActionMenuView contextBar(View view) {
        if (view instanceof ActionMenuView && view.getParent() instanceof ActionBarContextView) {
            return (ActionMenuView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ActionMenuView found = contextBar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
