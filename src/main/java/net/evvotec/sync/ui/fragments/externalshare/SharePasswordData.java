/*
 * A serializable pair of password and required flag that SharePasswordFragment keeps in its
 * arguments under "data".
 */
package net.evvotec.sync.ui.fragments.externalshare;

import java.io.Serializable;

public class SharePasswordData implements Serializable {
    String password;
    boolean passwordRequired;

    public SharePasswordData(String password, boolean passwordRequired) {
        this.password = password;
        this.passwordRequired = passwordRequired;
    }
}
