/*
 * Runs one queued request for RequestExecutorService and reports to the optional receiver: code 1
 * before executing, and code 2 with the response under EXTRA_RESPONSE afterwards. It then restarts
 * the app's periodic check with 300000 ms (five minutes) and removes its own pendingRequests
 * entry.
 */
package net.evvotec.sync.services;

import android.os.Bundle;
import android.os.ResultReceiver;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.restclient.requests.BaseRequest;

class RequestTask implements Runnable {
   final RequestExecutorService service;
   private final int requestId;
   final BaseRequest request;
   private final ResultReceiver receiver;

   RequestTask(RequestExecutorService service, int requestId, BaseRequest request, ResultReceiver receiver) {
      this.service = service;
      this.requestId = requestId;
      this.request = request;
      this.receiver = receiver;
   }

   @Override
   public void run() {
      if(this.receiver != null) {
         this.receiver.send(1, Bundle.EMPTY);
      }

      Bundle resultData = new Bundle();
      resultData.putSerializable("EXTRA_RESPONSE", RequestExecutorService.executeRequest(this.request));
      if(this.receiver != null) {
         this.receiver.send(2, resultData);
      }

      SyncAppManager.getInstance().stopPeriodicCheck();
      SyncAppManager.getInstance().startPeriodicCheck(300000L);
      synchronized(RequestExecutorService.pendingRequests) {
         RequestExecutorService.pendingRequests.remove(this.requestId);
         int pendingRequestCount = RequestExecutorService.pendingRequests.size();
         // The size is read under the same lock as the removal, so stopSelf runs only when no
         // other request is recorded.
         if(pendingRequestCount == 0) {
            this.service.stopSelf();
         }

      }
   }
}
