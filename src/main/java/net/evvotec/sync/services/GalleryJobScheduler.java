/*
 * Schedules gallery upload work through WorkManager as named unique work. scheduleAll and
 * scheduleUploads first enqueue the observer, which waits for changes under the external image and
 * video media URIs, and then the upload job. Both jobs run JobExecutorService with a tag in their
 * input data and need the network type that the camera-upload settings choose. When the upload
 * preference reads 1, both are cancelled instead of enqueued. The other public methods delegate to
 * these two, except stopJobs, which hands the restart to a separate delayed job.
 */
package net.evvotec.sync.services;

import android.content.Context;
import android.provider.MediaStore;

import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Constraints;

import net.evvotec.sync.util.session.CredentialPrefs;

public final class GalleryJobScheduler {

   /**
    * Static entry point that enqueues only the observer job on the given WorkManager.
    */
   public static final void enqueueObserver(GalleryJobScheduler scheduler, WorkManager workManager) {
      scheduler.enqueueObserverJob(workManager);
   }

   /**
    * Gives CONNECTED when the upload preference is 1 or the network type is 2, and UNMETERED
    * otherwise. Both callers here reach it only after reading a preference other than 1, so for
    * them the network type decides.
    */
   private final NetworkType networkType() {
      int uploadPreference = CredentialPrefs.getCameraUploadPreference();
      int networkPreference = CredentialPrefs.getCameraUploadNetworkType();
      NetworkType type;
      if(uploadPreference == 1 || networkPreference == 2) {
         type = NetworkType.CONNECTED;
      } else {
         type = NetworkType.UNMETERED;
      }

      return type;
   }

   private final void enqueueUploads(WorkManager workManager, boolean span, boolean replace) {
      // With preference 1 nothing is enqueued and both unique works are cancelled, so a pending
      // observer cannot start uploads again.
      if(CredentialPrefs.getCameraUploadPreference() == 1) {
         workManager.cancelUniqueWork("net.evvotec.sync.job_gallery_uploads");
         workManager.cancelUniqueWork("net.evvotec.sync.job_gallery_observer");
      } else {
         int policy;
         // scheduleUploads passes span true, giving policy 1. scheduleAll passes false, giving
         // policy 4.
         // The policy is ExistingWorkPolicy's ordinal plus one: 1 REPLACE, 4 APPEND_OR_REPLACE.
         if(span) {
            policy = 1;
         } else {
            policy = 4;
         }

         WorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(JobExecutorService.class);
         Data.Builder dataBuilder = new Data.Builder();
         dataBuilder.putString("tag", "net.evvotec.sync.job_gallery_uploads");
         // span and replace reach the job as extra_restart and extra_reset_time.
         dataBuilder.putBoolean("extra_restart", Boolean.valueOf(span));
         dataBuilder.putBoolean("extra_reset_time", Boolean.valueOf(replace));
         Data data = dataBuilder.build();
         WorkRequest.Builder dataRequestBuilder = (OneTimeWorkRequest.Builder)requestBuilder.setInputData(data);
         Constraints.Builder constraints = new Constraints.Builder();
         constraints.setRequiredNetworkType(this.networkType());
         // The unique name keeps a single upload chain. REPLACE swaps out pending work, while
         // APPEND_OR_REPLACE queues behind unfinished work or starts fresh when that work failed
         // or was cancelled.
         workManager.enqueueUniqueWork("net.evvotec.sync.job_gallery_uploads", ExistingWorkPolicy.values()[policy - 1], ((OneTimeWorkRequest.Builder)dataRequestBuilder.setConstraints(constraints.build())).build());
      }
   }

   private final void enqueueObserverJob(WorkManager workManager) {
      if(CredentialPrefs.getCameraUploadPreference() == 1) {
         workManager.cancelUniqueWork("net.evvotec.sync.job_gallery_uploads");
         workManager.cancelUniqueWork("net.evvotec.sync.job_gallery_observer");
      } else {
         WorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(JobExecutorService.class);
         Data.Builder dataBuilder = new Data.Builder();
         dataBuilder.putString("tag", "net.evvotec.sync.job_gallery_observer");
         Data data = dataBuilder.build();
         WorkRequest.Builder dataRequestBuilder = (OneTimeWorkRequest.Builder)requestBuilder.setInputData(data);
         Constraints.Builder constraints = new Constraints.Builder();
         constraints.setRequiredNetworkType(this.networkType());
         // With the true flag, changes below these URIs also trigger. As a one-time request, the
         // observer runs once per enqueue.
         constraints.addContentUriTrigger(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
         constraints.addContentUriTrigger(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true);
         // REPLACE drops a pending observer, so a changed network constraint takes effect.
         workManager.enqueueUniqueWork("net.evvotec.sync.job_gallery_observer", ExistingWorkPolicy.REPLACE, ((OneTimeWorkRequest.Builder)dataRequestBuilder.setConstraints(constraints.build())).build());
      }
   }

   public final void scheduleAll(Context context) {
      // Enqueues the observer first, then uploads with span false, so pending upload work is
      // appended to rather than replaced.
      androidx.work.impl.WorkManagerImpl workManager = androidx.work.impl.WorkManagerImpl.getInstance(context);
      this.enqueueObserverJob(workManager);
      this.enqueueUploads(workManager, false, false);
   }

   /**
    * Enqueues a one-time job tagged job_restart_delayed that waits for charging when asked and for
    * the network type JobExecutorService.Companion gives. REPLACE keeps at most one such job
    * pending.
    */
   public final void scheduleRestartDelayedUploads(Context context, boolean charging) {
      String message = "scheduleRestartDelayedUploadsJob: charging required = " + charging;
      WorkManager workManager = androidx.work.impl.WorkManagerImpl.getInstance(context);
      WorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(JobExecutorService.class);
      Constraints.Builder constraints = new Constraints.Builder();
      constraints.setRequiresCharging(charging);
      constraints.setRequiredNetworkType(JobExecutorService.Companion.requiredNetworkType());
      WorkRequest.Builder constrainedBuilder = (OneTimeWorkRequest.Builder)requestBuilder.setConstraints(constraints.build());
      Data.Builder dataBuilder = new Data.Builder();
      dataBuilder.putString("tag", "net.evvotec.sync.job_restart_delayed");
      Data data = dataBuilder.build();
      workManager.enqueueUniqueWork("net.evvotec.sync.job_restart_delayed", ExistingWorkPolicy.REPLACE, ((OneTimeWorkRequest.Builder)constrainedBuilder.setInputData(data)).build());
   }

   public final void scheduleUploads(Context context, boolean replace) {
      // Uploads with span true replace any pending upload work, and replace is passed on as
      // extra_reset_time.
      androidx.work.impl.WorkManagerImpl workManager = androidx.work.impl.WorkManagerImpl.getInstance(context);
      this.enqueueObserverJob(workManager);
      this.enqueueUploads(workManager, true, replace);
   }

   /**
    * The network the delayed restart waits for: any network when the camera-upload network type is
    * 2 (any network), an unmetered one otherwise. Unlike networkType(), the upload preference is not
    * read.
    */
   public final NetworkType requiredNetworkType() {
      return CredentialPrefs.getCameraUploadNetworkType() == 2 ? NetworkType.CONNECTED : NetworkType.UNMETERED;
   }

   /**
    * Cancels both gallery jobs by name (a running one is told through its onStopped) and leaves the
    * restart to the delayed-restart job, which also needs charging when the battery ran low.
    */
   public final void stopJobs(Context context, boolean charging) {
      WorkManager workManager = androidx.work.impl.WorkManagerImpl.getInstance(context);
      workManager.cancelUniqueWork("net.evvotec.sync.job_gallery_uploads");
      workManager.cancelUniqueWork("net.evvotec.sync.job_gallery_observer");
      this.scheduleRestartDelayedUploads(context, charging);
   }

   /** App start and uploads-folder renames: the observer and the pending uploads. */
   public final void enqueue(Context context) {
      this.scheduleAll(context);
   }

   /** After the uploads folder moved. */
   public final void scheduleJobs(Context context) {
      this.scheduleAll(context);
   }

   /** After boot. */
   public final void startJobs(Context context) {
      this.scheduleAll(context);
   }

   /** After a network-type change: both jobs replaced, so the new network constraint applies. */
   public final void rescheduleJobs(Context context, boolean replace) {
      this.scheduleUploads(context, replace);
   }
}
