/*
 * Runs one file download as a prioritized task for the download service. doInBackground executes
 * the request and turns failures into response codes. onResult reports the response to the service
 * and then broadcasts the finish. onCancelled broadcasts a cancelled finish and, while the service
 * still lists the key, resets the request and queues this same task again. The receivers in this
 * package write the byte counts and the paused flag.
 */
package net.evvotec.sync.services;

import java.io.IOException;

import javax.net.ssl.SSLException;

import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.task.PriorityFutureTask;
import net.evvotec.sync.task.PriorityTask;
import net.evvotec.sync.task.PriorityThreadPool;
import net.evvotec.sync.restclient.requests.FileDownloadRequest;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;

import org.json.JSONException;

class DownloadTask extends PriorityTask {
   public long downloadedBytes;
   public boolean paused;
   private final FileDownloadRequest request;
   private BaseResponse response;
   final FilesDownloadService service;
   public long totalBytes;
   final String key;
   final String path;

   public DownloadTask(FilesDownloadService service, FileDownloadRequest request, boolean resume) {
      this.service = service;
      this.request = request;
      this.key = request.getServerFilename();
      this.path = request.getAccountId();
      request.setResume(resume);
   }

   @Override
   public void onCancelRequested() {
      this.request.cancel();
   }

   @Override
   public String getName() {
      return this.key;
   }

   @Override
   public void onCancelled() {
      DownloadBroadcastReceiver.broadcastFinish(this.key, this.response, true);
      synchronized(this.service.downloads) {
         // The check and the re-queue both run under the downloads lock, so a task still listed
         // under its lowercased key restarts at priority 5; only removing the entry first keeps a
         // cancel final.
         if(this.service.downloads.containsKey(PathUtils.toLowerCasePath(this.key))) {
            this.request.reset();
            PriorityThreadPool executor = this.service.executor;
            executor.execute(new PriorityFutureTask(executor, this, null, 5));
         }
      }

   }

   @Override
   public Object doInBackground() {
      BaseResponse response;
      try {
         response = this.request.execute();
         // Code 18 is what a cancelled request yields in this package; the partial file is cleaned
         // up.
         if(response.getCode() == 18) {
            this.request.cleanupPartial();
         }
      } catch(JSONException e) {
         e.printStackTrace();
         response = new BaseResponse(9, e.getMessage());
      } catch(SSLException e) {
         e.printStackTrace();
         if(e.getMessage() != null && e.getMessage().contains("timed out")) {
            response = new BaseResponse(6, e.getMessage());
         } else {
            response = new BaseResponse(2, e.getMessage());
         }
      } catch(IOException e) {
         e.printStackTrace();
         response = new BaseResponse(2, e.getMessage());
      }

      String tag = FilesDownloadService.TAG;
      this.request.toString();
      // Stored so onCancelled can broadcast the last response.
      this.response = response;
      return response;
   }

   @Override
   public void onResult(Object result) {
      BaseResponse response = (BaseResponse)result;
      this.service.onRequestFinished(this.key, response);
      DownloadBroadcastReceiver.broadcastFinish(this.key, response, false);
   }
}
