/*
 * Token input field for email recipients that turns typed text into User tokens and calls a
 * validation listener when the text is not a valid email. It also holds back Runnables posted
 * while the view is detached, queueing them until onAttachedToWindow passes them to the view's
 * real post. The attached flag and the queue are the state shared by post and the attach
 * callbacks, and the queue is locked on each access.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayDeque;
import java.util.Queue;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.model.User;
import net.evvotec.sync.util.validation.InputValidator;

public class EmailsCompletionView extends TokenCompleteTextView {
    private static final char[] separators = new char[]{',', ';'};
    private final Queue pendingActions = new ArrayDeque();
    private boolean attached;
    private Action validationListener;

    public EmailsCompletionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public EmailsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        allowDuplicates(false);
        allowCollapse(false);
        // Suggestions appear after two typed characters, and a comma or semicolon ends a token.
        setThreshold(2);
        performBestGuess(true);
        setTokenClickStyle(TokenClickStyle.Select);
        setTokenLimit(2);
        setSplitChar(separators);
        setDropDownVerticalOffset(
                context.getResources().getDimensionPixelSize(R.dimen.drop_down_offset));
    }

    @Override
    protected View getViewForObject(Object o) {
        // Each token shows the display name, or the email when the name is empty, with an avatar
        // whose color depends on the invited flag.
        User user = (User) o;
        String str = "getViewForObject " + o;
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = l.inflate(R.layout.contact_token, (ViewGroup) getParent(), false);
        ((TextView) view.findViewById(R.id.name)).setText(TextUtils.isEmpty(user.getDisplayName()) ? user.getEmail() : user.getDisplayName());
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(user.isInvited() ? R.drawable.ic_avatar_orange : R.drawable.ic_avatar_green);
        return view;
    }

    @Override
    protected Object defaultObject(String completionText) {
        User contact;
        // Only text that passes the email check becomes a User with no name and that email.
        // Otherwise the listener is told and null is returned.
        if (InputValidator.isValidEmail(completionText)) {
            contact = new User(null, null);
            contact.setEmail(completionText);
            return contact;
        }
        if (validationListener != null) {
            validationListener.perform();
        }
        return null;
    }

    public void clearPendingActions() {
        synchronized (pendingActions) {
            pendingActions.clear();
        }
    }

    public void setValidationListener(Action validationListener) {
        this.validationListener = validationListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        synchronized (pendingActions) {
            // Each queued action is handed to super.post, skipping this class's own post, and the
            // loop ends once the queue is empty.
            while (true) {
                Runnable action = (Runnable) pendingActions.poll();
                if (action == null) {
                    return;
                }
                super.post(action);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    // Runnables posted while detached are queued until the view is attached again.
    @Override
    public boolean post(Runnable action) {
        if (attached) {
            return super.post(action);
        }
        // Returns true even though the action is only queued, and clearPendingActions drops it
        // before it ever runs.
        synchronized (pendingActions) {
            pendingActions.add(action);
        }
        return true;
    }
}
