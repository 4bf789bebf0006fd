/*
 * Receives the results of upload requests started by FilesUploadService and changes that service's
 * shared counters on the Handler the service supplied. Result code 2 marks a finished request: the
 * response code picks which counter changes, or ends the service with an error, and then
 * startNextUpload runs the next queued target. Result code 3 carries gallery progress and copies
 * the reported file count into galleryFileCount.
 */
package net.evvotec.sync.services;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.ResultReceiver;

import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.util.broadcasts.FileUploadReceiver;

class UploadResultReceiver extends ResultReceiver {
    final FilesUploadService service;

    UploadResultReceiver(FilesUploadService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    protected void onReceiveResult(final int resultCode, Bundle resultData) {
        if (resultCode == 2) {
            final BaseResponse br = (BaseResponse) resultData.getSerializable("EXTRA_RESPONSE");
            // A missing response is handled as code 18.
            int code = br != null ? br.getCode() : 18;
            switch (code) {
                // The power-save state decides lowPowerMode. A gallery target in flight is stored
                // for a later run and its count lowered; the higher retryCount switches the
                // notification to the network error, and a delayed restart is scheduled before the
                // next target starts.
                case 6:
                    final PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
                    service.lowPowerMode = pm.isPowerSaveMode();
                    if (service.currentUpload != null && service.currentUpload.getType() == 48) {
                        service.galleryFileCount--;
                        SyncDao.saveUploadRecord(service.currentUpload.toTransferTask());
                    }
                    service.retryCount++;
                    service.broadcastProgress();
                    JobExecutorService.Companion.scheduleRestartDelayedUploads(service, service.lowPowerMode);
                    break;
                case 12:
                case 13:
                    // Returns instead of breaking, because finishWithError has already cleared the
                    // queue and stopped the service.
                    FilesUploadService.finishWithError(service, br);
                    return;
                case 3:
                case 34:
                    service.blockedCount++;
                    break;
                // Only targets that are not type 48 count as failed here.
                case 0:
                    if (service.currentUpload != null && service.currentUpload.getType() != 48) {
                        service.failedCount++;
                    }
                    break;
                case 18:
                    if (service.currentUpload != null && service.currentUpload.getType() == 48) {
                        service.galleryFileCount = 0;
                    }
                    break;
            }

            service.startNextUpload();
        } else if (resultCode == 3) {
            int status = resultData.getInt("EXTRA_GALLERY_STATUS");
            switch (status) {
                case 1:
                    // Status 1 also sends progress, status 2 counts one completed upload, status 3
                    // only stores the count, and any other status broadcasts an upload pending
                    // event.
                    service.galleryFileCount = resultData.getInt("EXTRA_GALLERY_FILES_COUNT");
                    service.broadcastProgress();
                    break;
                case 2:
                    service.galleryFileCount = resultData.getInt("EXTRA_GALLERY_FILES_COUNT");
                    service.completedCount++;
                    break;
                case 3:
                    service.galleryFileCount = resultData.getInt("EXTRA_GALLERY_FILES_COUNT");
                    break;
                default:
                    FileUploadReceiver.broadcastUploadPending();
                    break;
            }
        }
    }
}
