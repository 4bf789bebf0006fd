package net.evvotec.sync.ui.fragments.externalshare;

/**
 * Listener that performs actions for external share screen.
 */
public interface ShareActionListener {

    void onUnshareClicked();

    void onCopyClicked();

    void onLinkExpiresClicked();

    void onPasswordProtectionClicked();

    void onSendClicked();

}
