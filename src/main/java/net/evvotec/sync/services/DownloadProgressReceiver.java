/*
 * Keeps download tasks in step with progress broadcasts. Only paths whose lowercased form is a key
 * of the service's downloads map are accepted, and onProgress looks the task up by that same key,
 * fills in its byte counts and, when the task should show, has the service refresh that path's
 * status and the overall progress.
 */
package net.evvotec.sync.services;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;

class DownloadProgressReceiver extends DownloadBroadcastReceiver {
   final FilesDownloadService service;

   DownloadProgressReceiver(FilesDownloadService service) {
      this.service = service;
   }

   @Override
   protected boolean matchesPath(String path) {
      return this.service.downloads.containsKey(PathUtils.toLowerCasePath(path));
   }

   @Override
   protected void onProgress(String path, int percents, long totalSize) {
      DownloadTask task = this.service.downloads.get(PathUtils.toLowerCasePath(path));
      if(task != null) {
         task.totalBytes = totalSize;
         // Multiplying before dividing keeps precision: 2,000,000 bytes at 37 percent gives
         // 740,000.
         task.downloadedBytes = totalSize * (long)percents / 100L;
         SyncCache cache = SyncCache.getInstance();
         boolean register = false;
         // A paused task that the cache lacks is registered again when its path names a file, and
         // that alone makes this update visible.
         if(task.paused && !cache.hasTask(task.key)) {
            SyncItem entry = cache.findEntry(task.path);
            if(entry != null && entry.isFile()) {
               cache.registerTask((FileItem)entry);
               register = true;
            }
         }

         if(register || this.service.isActive(task)) {
            this.service.updateStatus(path, 1, percents);
            this.service.updateProgress();
         }
      }

   }
}
