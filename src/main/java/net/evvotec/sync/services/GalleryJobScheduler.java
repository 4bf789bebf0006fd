package net.evvotec.sync.services;

import android.content.Context;
import android.provider.MediaStore;

import androidx.work.h0;
import androidx.work.i0;
import androidx.work.k;
import androidx.work.l;
import androidx.work.v;
import androidx.work.w;
import androidx.work.x;

import net.evvotec.sync.util.session.CredentialPrefs;

/**
 * Schedules the gallery observer and upload jobs. Both run JobExecutorService, and each carries a
 * "tag" equal to its unique job name.
 */
public final class GalleryJobScheduler {

   public static final void enqueueObserver(GalleryJobScheduler scheduler, h0 workManager) {
      scheduler.enqueueObserverJob(workManager);
   }

   /**
    * Uses CONNECTED when upload preference is 1 or network preference is 2, and UNMETERED
    * otherwise. The preferences are re-read on every call.
    */
   private final v networkType() {
      int uploadPreference = CredentialPrefs.getCameraUploadPreference();
      int networkPreference = CredentialPrefs.getCameraUploadNetworkType();
      v type;
      if(uploadPreference == 1 || networkPreference == 2) {
         type = v.CONNECTED;
      } else {
         type = v.UNMETERED;
      }

      return type;
   }

   private final void enqueueUploads(h0 workManager, boolean span, boolean replace) {
      // Upload preference 1 cancels both gallery jobs by name and schedules nothing. Either
      // enqueue method therefore clears both jobs.
      if(CredentialPrefs.getCameraUploadPreference() == 1) {
         workManager.a("net.evvotec.sync.job_gallery_uploads");
         workManager.a("net.evvotec.sync.job_gallery_observer");
      } else {
         int policy;
         // scheduleUploads passes span true, giving policy 1. scheduleAll passes false, giving
         // policy 4.
         if(span) {
            policy = 1;
         } else {
            policy = 4;
         }

         i0 requestBuilder = new w(JobExecutorService.class);
         k dataBuilder = new k();
         dataBuilder.b("tag", "net.evvotec.sync.job_gallery_uploads");
         // The job reads span as extra_restart and replace as extra_reset_time.
         dataBuilder.b("extra_restart", Boolean.valueOf(span));
         dataBuilder.b("extra_reset_time", Boolean.valueOf(replace));
         l data = dataBuilder.a();
         i0 dataRequestBuilder = (w)requestBuilder.c(data);
         androidx.work.e_2 constraints = new androidx.work.e_2();
         constraints.c(this.networkType());
         workManager.b("net.evvotec.sync.job_gallery_uploads", policy, (x)((w)dataRequestBuilder.b(constraints.b())).a());
      }
   }

   private final void enqueueObserverJob(h0 workManager) {
      if(CredentialPrefs.getCameraUploadPreference() == 1) {
         workManager.a("net.evvotec.sync.job_gallery_uploads");
         workManager.a("net.evvotec.sync.job_gallery_observer");
      } else {
         i0 requestBuilder = new w(JobExecutorService.class);
         k dataBuilder = new k();
         dataBuilder.b("tag", "net.evvotec.sync.job_gallery_observer");
         l data = dataBuilder.a();
         i0 dataRequestBuilder = (w)requestBuilder.c(data);
         androidx.work.e_2 constraints = new androidx.work.e_2();
         constraints.c(this.networkType());
         // The observer job is also bound to the external video and image content URIs, each
         // registered with the flag true.
         constraints.a(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
         constraints.a(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true);
         // The observer always uses policy 1, whichever entry point called it.
         workManager.b("net.evvotec.sync.job_gallery_observer", 1, (x)((w)dataRequestBuilder.b(constraints.b())).a());
      }
   }

   public final void scheduleAll(Context context) {
      // The observer is always enqueued before uploads, and both are subject to the same
      // preference check.
      androidx.work.impl.v workManager = androidx.work.impl.v.f(context);
      this.enqueueObserverJob(workManager);
      this.enqueueUploads(workManager, false, false);
   }

   /**
    * This job ignores the camera upload preference. Its network type comes from
    * JobExecutorService, not networkType().
    */
   public final void scheduleRestartDelayedUploads(Context context, boolean charging) {
      String message = "scheduleRestartDelayedUploadsJob: charging required = " + charging;
      h0 workManager = androidx.work.impl.v.f(context);
      i0 requestBuilder = new w(JobExecutorService.class);
      androidx.work.e_2 constraints = new androidx.work.e_2();
      constraints.d(charging);
      constraints.c(JobExecutorService.Companion.requiredNetworkType());
      i0 constrainedBuilder = (w)requestBuilder.b(constraints.b());
      k dataBuilder = new k();
      dataBuilder.b("tag", "net.evvotec.sync.job_restart_delayed");
      l data = dataBuilder.a();
      workManager.b("net.evvotec.sync.job_restart_delayed", 1, (x)((w)constrainedBuilder.c(data)).a());
   }

   public final void scheduleUploads(Context context, boolean replace) {
      androidx.work.impl.v workManager = androidx.work.impl.v.f(context);
      this.enqueueObserverJob(workManager);
      this.enqueueUploads(workManager, true, replace);
   }
}
