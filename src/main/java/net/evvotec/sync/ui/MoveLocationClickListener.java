/*
 * Click handler that, on each click, calls moveItem on the SelectMoveLocationActivity given at
 * construction; all move logic lives in that activity.
 */
package net.evvotec.sync.ui;

import android.view.View;

class MoveLocationClickListener implements View.OnClickListener {
    final SelectMoveLocationActivity activity;

    MoveLocationClickListener(SelectMoveLocationActivity selectMoveLocationActivity) {
        this.activity = selectMoveLocationActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.moveItem();
    }
}
