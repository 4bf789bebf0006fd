/*
 * Stands for the entry point of an outside helper (shipped minified, no served library found) that
 * gives a ListView the multiple-choice contextual action mode: a long press starts the mode, then
 * taps check and uncheck items instead of reaching the item click listener. Own replacement on the
 * platform's modal multiple choice.
 */
package c.b.a.a.a;

import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public final class f_2 {

    private f_2() {
    }

    /**
     * Puts listView in modal multiple choice driven by callback. The action mode is the activity's
     * own (the platform asks the activity's window for it).
     */
    public static d_2 a(ListView listView, AppCompatActivity activity, e_2 callback) {
        d_2 choiceMode = new d_2(callback);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(choiceMode);
        return choiceMode;
    }
}
