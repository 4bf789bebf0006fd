/*
 * Holds the last reported percent and byte count, both zero after construction and after reset.
 */
package net.evvotec.sync.services;

class ProgressState {
   long lastBytes;
   int lastPercent;

   ProgressState(FilesDownloadService service, DownloadProgressReceiver receiver) {
      this.lastPercent = 0;
      this.lastBytes = 0L;
   }

   public void reset() {
      this.lastPercent = 0;
      this.lastBytes = 0L;
   }
}
