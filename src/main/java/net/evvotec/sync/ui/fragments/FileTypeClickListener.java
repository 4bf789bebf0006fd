/*
 * Handles a pick in the camera upload file type popup. The position indexes
 * IntEnums.fileTypeValues(). A value that differs from the stored one is written to shared
 * preferences, and then uploads are rescheduled.
 */
package net.evvotec.sync.ui.fragments;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import net.evvotec.sync.model.IntEnums;

import net.evvotec.sync.services.JobExecutorService;
import net.evvotec.sync.util.session.CredentialPrefs;

class FileTypeClickListener implements AdapterView.OnItemClickListener {

    /**
     * The fragment argument is ignored.
     */
    FileTypeClickListener(SettingsFragment fragment) { }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        final int[] preferenceValues = IntEnums.fileTypeValues();
        final int preference = preferenceValues[position];
        if (preference != CredentialPrefs.getCameraUploadFileType()) {
            SharedPreferences.Editor editor = CredentialPrefs.getCredentials2Preferences().edit();
            // The value written is IntEnums.ordinal of the preference, not the array value itself.
            editor.putInt("camera_upload_file_types_preference",
                    IntEnums.ordinal(preference));
            // apply writes to disk later but updates the in-memory preferences at once, so the
            // scheduling below reads the new value.
            editor.apply();
            // Only value 1 also resets the last upload date and passes true to scheduleUploads.
            // Any other value passes false and keeps the date.
            if (preference == 1) {
                CredentialPrefs.resetCameraUploadLastDate();
                JobExecutorService.Companion.scheduleUploads(view.getContext(), true);
            } else {
                JobExecutorService.Companion.scheduleUploads(view.getContext(), false);
            }
        }
    }
}
