/*
 * Copies the size from file-record change broadcasts into the matching download task's totalBytes.
 * Paths are accepted and looked up by their lowercased form in the service's downloads map, and a
 * path without a task is ignored.
 */
package net.evvotec.sync.services;

import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.model.FileInfo;
import net.evvotec.sync.util.broadcasts.FileRecordChangeReceiver;

class FileRecordReceiver extends FileRecordChangeReceiver {
   final FilesDownloadService service;

   FileRecordReceiver(FilesDownloadService service) {
      this.service = service;
   }

   @Override
   protected boolean matchesPath(String path) {
      return this.service.downloads.containsKey(PathUtils.toLowerCasePath(path));
   }

   @Override
   protected void onUpdate(String path, FileInfo fileRecord) {
      DownloadTask task = this.service.downloads.get(PathUtils.toLowerCasePath(path));
      if(task != null) {
         task.totalBytes = fileRecord.getSize();
      }

   }

   @Override
   protected void onUpdateBatch(String[] paths, FileInfo[] fileRecords) {
      // Paths and records are paired by index, so fileRecords must hold at least as many entries
      // as paths.
      for(int index = 0; index < paths.length; ++index) {
         this.onUpdate(paths[index], fileRecords[index]);
      }

   }
}
