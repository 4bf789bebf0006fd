/*
 * Runs on the given looper's thread and passes each message's obj, which must be an Intent, to the
 * service's handleIntent, one message at a time.
 */
package net.evvotec.sync.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class BackgroundServiceHandler extends Handler {
   final BackgroundService service;

   public BackgroundServiceHandler(BackgroundService service, Looper looper) {
      super(looper);
      this.service = service;
   }

   @Override
   public void handleMessage(Message msg) {
      Intent intent = (Intent)msg.obj;
      this.service.handleIntent(intent);
   }
}
