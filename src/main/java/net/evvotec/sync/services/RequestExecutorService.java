/*
 * Runs REST requests sent to this JobIntentService as intents. An execute intent carries a
 * serialized request, an id and an optional result receiver. The request is wrapped in a
 * RequestTask, recorded under its id in the static pendingRequests map and run on a two-thread
 * pool. A cancel intent with the same id finds that task and cancels it. Each RequestTask removes
 * its entry when done and stops the service once none remain.
 */
package net.evvotec.sync.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.SparseArray;

import androidx.core.app.JobIntentService;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.evvotec.sync.restclient.exception.RestException;
import net.evvotec.sync.restclient.requests.BaseRequest;
import net.evvotec.sync.restclient.response.BaseResponse;

import org.json.JSONException;

public class RequestExecutorService extends JobIntentService {
   public static final int DEFAULT_FLAGS = 0;
   /**
    * A hash of the canonical class name, so every enqueue of this class uses the same job id.
    */
   private static final int JOB_ID;
   private static final String TAG;
   static final SparseArray pendingRequests;
   private final ExecutorService executor = Executors.newFixedThreadPool(2);

   static {
      JOB_ID = RequestExecutorService.class.getCanonicalName().hashCode();
      TAG = RequestExecutorService.class.getSimpleName();
      pendingRequests = new SparseArray();
   }

   public static void enqueueRequest(Context context, Intent work) {
      JobIntentService.enqueueWork(context, RequestExecutorService.class, JOB_ID, work);
   }

   public static BaseResponse executeRequest(BaseRequest request) {
      // No retries here: with zero remaining, code 6 goes straight to a failure response.
      return executeWithRetry(request, 0, 300L);
   }

   public static BaseResponse executeRequest2(BaseRequest request) {
      return executeRequest(request);
   }

   /**
    * On a RestException with code 6, sleeps delayInMillis and tries again while retries remain,
    * checking cancellation each time; 2 retries give three attempts, then BaseResponse(6). A
    * request that is already cancelled gets code 18 without running, and JSON and IO failures
    * become 9 and 2.
    */
   private static BaseResponse executeWithRetry(BaseRequest request, int remainingRetries, long delayInMillis) {
      BaseResponse response;
      if(request.isCancelled()) {
         request.toString();
         response = new BaseResponse(18);
      } else {
         try {
            response = request.execute();
         } catch(RestException e) {
            request.toString();
            e.getMessage();
            e.printStackTrace();
            if(e.getCode() == 6 && remainingRetries > 0) {
               request.toString();

               try {
                  Thread.sleep(delayInMillis);
               } catch(InterruptedException interrupted) {
                  interrupted.printStackTrace();
               }

               return executeWithRetry(request, remainingRetries - 1, delayInMillis);
            } else {
               response = new BaseResponse(e.getCode(), e.getMessage());
            }
         } catch(JSONException e) {
            e.printStackTrace();
            response = new BaseResponse(9, e.getMessage());
         } catch(IOException e) {
            e.printStackTrace();
            response = new BaseResponse(2, e.getMessage());
         }

         new StringBuilder("executeRequest() [request:").append(request.toString()).append(", response:").append(response == null?null:Integer.valueOf(response.getCode())).append("]").toString();
      }

      return response;
   }

   @Override
   protected void onHandleWork(Intent intent) {
      String action = intent.getAction();
      // A missing id defaults to -1, and appending a repeated id overwrites the earlier entry.
      int requestId = intent.getIntExtra("EXTRA_REQUEST_ID", -1);
      if("ACTION_EXECUTE_REQUEST".equals(action)) {
         BaseRequest request = (BaseRequest)intent.getSerializableExtra("EXTRA_REQUEST");
         ResultReceiver receiver = (ResultReceiver)intent.getParcelableExtra("EXTRA_REQUEST_STATUS_RECEIVER");
         if(request == null) {
            throw new IllegalArgumentException("Missed request");
         }

         request.setResultReceiver(receiver);
         RequestTask task = new RequestTask(this, requestId, request, receiver);
         synchronized(pendingRequests) {
            pendingRequests.append(requestId, task);
         }

         this.executor.submit(task);
      } else if("ACTION_CANCEL_REQUEST".equals(action)) {
         Bundle bundle = intent.getBundleExtra("EXTRA_DATA");
         synchronized(pendingRequests) {
            RequestTask task = (RequestTask)pendingRequests.get(requestId);
            if(task != null) {
               // The cancel runs on its own thread, so a slow cancelWithState does not hold up
               // this worker or the lock.
               Thread cancelThread = new Thread(new CancelRequestTask(task, bundle));
               cancelThread.start();
            }
         }
      }

   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // shutdown lets submitted tasks finish but accepts no new ones.
      this.executor.shutdown();
   }
}
