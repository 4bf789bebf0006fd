/*
 * Callback that receives a name and email pair; MemberClickListener calls it.
 */
package net.evvotec.sync.ui.drawer;

public interface NameEmailListener {
    void onNameEmailChanged(String name, String email);
}
