/*
 * Runnable that cancels a pending request through cancelWithState with the given extras, on
 * whatever thread runs it.
 */
package net.evvotec.sync.services;

import android.os.Bundle;

class CancelRequestTask implements Runnable {
   final Bundle extras;
   final RequestTask task;

   CancelRequestTask(RequestTask task, Bundle bundle) {
      this.task = task;
      this.extras = bundle;
   }

   @Override
   public void run() {
      this.task.request.cancelWithState(this.extras);
   }
}
