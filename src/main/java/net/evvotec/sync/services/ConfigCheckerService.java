/*
 * Background job that keeps a one-line upload-size config file in the temp storage root while
 * external storage is mounted. If the file is absent it writes a default value; otherwise it
 * parses the first line as megabytes and hands the byte count to SyncAppManager. It also makes
 * sure a Temp_Storage folder exists there. Callers queue the work through start, which enqueues it
 * as a JobIntentService job.
 */
package net.evvotec.sync.services;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.files.FileUtils;

public class ConfigCheckerService extends JobIntentService {

    private static final String TAG = ConfigCheckerService.class.getSimpleName();

    /**
     * Job id derived from the class name, so every enqueue targets the same job.
     */
    private static final int JOB_ID = ConfigCheckerService.class.getCanonicalName().hashCode();

    public static void start(Context context) {
        Intent intent = new Intent(context, ConfigCheckerService.class);
        enqueueWork(context, ConfigCheckerService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File dir = new File(FileUtils.tempStorageRoot());
            dir.mkdirs();
            File configFile = new File(dir, "app_config.txt");
            if (!configFile.exists()) {
                FileOutputStream out;
                try {
                    out = new FileOutputStream(configFile);
                    // The default is written in megabytes: 262144000 / 1048576 = 250; on the run
                    // that creates the file, the manager's limit is left unchanged.
                    out.write(String.valueOf(262144000L / (1024 * 1024)).getBytes());
                    out.flush();
                    out.close();
                } catch (IOException ignored) {
                }
            } else {
                BufferedReader in = null;
                try {
                    in = new BufferedReader(new FileReader(configFile));
                    String line = in.readLine();
                    if (!TextUtils.isEmpty(line)) {
                        // E.g. a first line of "100" sets 100 * 1024 * 1024 = 104857600 bytes; an
                        // empty or non-numeric line keeps the current limit.
                        SyncAppManager.getInstance().setMaxUploadSize(Long.parseLong(line) * 1024 * 1024);
                    }
                } catch (NumberFormatException | IOException ignored) {
                    // Fall - back to default
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            (new File(FileUtils.tempStorageRoot() + File.separator + "Temp_Storage")).mkdirs();
        }
    }
}
