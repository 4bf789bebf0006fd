package net.evvotec.sync.ui.fragments.externalshare;

import java.io.Serializable;

/**
 * Link summary shown by ExternalShareFragment. Serializable because it is stored in the fragment
 * arguments under "data".
 */
public class LinkFragmentArgs implements Serializable {
    String password;
    long expirationDate;
    int permission;
    int availability;
    boolean passwordProtected;

    public LinkFragmentArgs(String password, long expirationDate, int permission, int availability,
            boolean passwordProtected) {
        this.password = password;
        this.expirationDate = expirationDate;
        this.permission = permission;
        this.availability = availability;
        this.passwordProtected = passwordProtected;
    }
}
