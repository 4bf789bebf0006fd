/*
 * Click handler that closes the move-location screen: each click finishes the
 * SelectMoveLocationActivity given at construction, without moving anything.
 */
package net.evvotec.sync.ui;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final SelectMoveLocationActivity activity;

    CancelClickListener(SelectMoveLocationActivity selectMoveLocationActivity) {
        this.activity = selectMoveLocationActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
