/*
 * Holds the share screen's email entry row, whose token field reports invalid input back here. An
 * invalid entry shows an error under the field and marks the adapter dirty, and any later text
 * change clears both. Every holder reuses one suggestion adapter stored on the share adapter,
 * created by the first holder that needs it.
 */
package net.evvotec.sync.ui.drawer;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.ui.widgets.Action;
import net.evvotec.sync.ui.widgets.EmailsCompletionView;

class EmailInputViewHolder extends RecyclerView.ViewHolder implements Action, TextWatcher {
    final ShareAdapter adapter;
    final View addContactsButton;
    final TextView permissionButton;
    final View contactsHeader;
    final EmailsCompletionView emailsEditText;
    private final TextInputLayout emailInputLayout;

    EmailInputViewHolder(ShareAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.addContactsButton = view.findViewById(R.id.button_add_contacts);
        this.permissionButton = (TextView) view.findViewById(R.id.button_choose_permission);
        this.contactsHeader = view.findViewById(R.id.contacts_header);
        this.emailInputLayout = (TextInputLayout) view.findViewById(R.id.emails_input_layout);
        this.emailsEditText = (EmailsCompletionView) view.findViewById(R.id.emails_edit_text);
        // The holder is both the validation listener and the text watcher, so it sees rejected
        // tokens and every edit.
        this.emailsEditText.setValidationListener(this);
        this.emailsEditText.addTextChangedListener(this);
        // Created only once per share adapter, so all holders share the same suggestions.
        if (adapter.sink == null) {
            adapter.sink = new ShareListAdapter(view.getContext());
        }
        this.emailsEditText.setAdapter(adapter.sink);
    }

    @Override
    public void perform() {
        this.emailInputLayout.setError(this.emailInputLayout.getContext().getString(R.string.email_validation_error));
        // dirty stays true until the next text change resets it in afterTextChanged.
        this.adapter.dirty = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.emailInputLayout.setError(null);
        this.emailInputLayout.setErrorEnabled(false);
        this.adapter.dirty = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
