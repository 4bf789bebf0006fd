/*
 * Mirrors each download's paused flag from structure-element broadcasts. Every path is accepted,
 * but only structures whose lowercased path is a key of the service's downloads map match.
 * Inserts, updates and batches all go through applyElementState.
 */
package net.evvotec.sync.services;

import java.util.ArrayList;

import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.util.broadcasts.StrucutreElementChangeReceiver;

class StructureElementReceiver extends StrucutreElementChangeReceiver {
   final FilesDownloadService service;

   StructureElementReceiver(FilesDownloadService service) {
      this.service = service;
   }

   /**
    * Looks the task up by the item's lowercased relative path, sets paused from hasStatus and asks
    * for a progress refresh only when the flag changed.
    */
   private void applyElementState(SyncItem item) {
      DownloadTask task = this.service.downloads.get(PathUtils.toLowerCasePath(item.getRelativePath()));
      if(task != null) {
         boolean state = task.paused;
         task.paused = item.hasStatus();
         if(state != item.hasStatus()) {
            this.service.updateProgress();
         }
      }

   }

   @Override
   protected boolean matchesPath(String path) {
      return true;
   }

   @Override
   protected boolean matchesStructure(String path) {
      return this.service.downloads.containsKey(PathUtils.toLowerCasePath(path));
   }

   @Override
   protected void onBatch(String path, ArrayList items) {
      for(SyncItem item : (ArrayList<SyncItem>)items) {
         this.applyElementState(item);
      }

   }

   @Override
   protected void onInsert(String path, SyncItem item) {
      this.applyElementState(item);
   }

   @Override
   protected void onUpdate(String path, SyncItem item) {
      this.applyElementState(item);
   }
}
