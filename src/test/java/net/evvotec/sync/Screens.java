package net.evvotec.sync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import net.intermedia.securisync.ui.R;

/**
 * The system's part when one screen opens another and the user comes back to it, or leaves the
 * app and returns: the lifecycle calls and the delivery of activity results.
 */
public final class Screens {
    private static final Map<Activity, Intent> REQUESTS = new HashMap<>();

    private Screens() {
    }

    /** Starts the activity {@code from} asked for on top of it: {@code from} pauses, then stops. */
    public static Activity open(Activity from) throws Exception {
        assertTrue("an activity is started",
                Host.settle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        Host.controller(from).pause();
        Activity next = Host.start(intent);
        Host.controller(from).stop();
        if (request != null && request.requestCode >= 0) {
            REQUESTS.put(next, request.intent);
        }
        return next;
    }

    /** The finished {@code top} goes; {@code below} comes back with top's result if it asked for one. */
    public static void back(Activity top, Activity below) {
        Host.controller(top).pause();
        Host.controller(below).restart();
        Intent request = REQUESTS.remove(top);
        if (request != null) {
            shadowOf(below).receiveResult(request, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        }
        Host.controller(below).resume();
        Host.controller(top).stop().destroy();
        Host.settle(200);
    }

    /** The user leaves the app (home) and comes back to it. */
    public static void leaveAndReturn(Activity shown) {
        Host.controller(shown).pause().stop();
        Host.settle(50);
        Host.controller(shown).restart().resume();
        Host.settle(200);
    }

    /** Picks a row of the main screen's drawer; position 0 is the header, 10 the settings. */
    public static void drawer(Activity main, int position) {
        ListView list = main.findViewById(R.id.list);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        Host.settle(300);
    }
}
