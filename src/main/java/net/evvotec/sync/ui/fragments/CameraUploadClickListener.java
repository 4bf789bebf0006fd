/*
 * Handles a pick in the camera upload popup. The clicked position indexes
 * IntEnums.cameraUploadValues(). Only a value that differs from the stored preference is saved,
 * and saving it also resets the last upload date and reschedules uploads.
 */
package net.evvotec.sync.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

import net.evvotec.sync.model.IntEnums;

import net.evvotec.sync.services.JobExecutorService;
import net.evvotec.sync.util.session.CredentialPrefs;

class CameraUploadClickListener implements AdapterView.OnItemClickListener {

    /**
     * The argument is ignored, and the listener keeps no state.
     */
    CameraUploadClickListener(IntervalPickerTask intervalPickerTask) { }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        final int[] preferenceValues = IntEnums.cameraUploadValues();
        final int preference = preferenceValues[position];
        // Picking the value already stored does nothing, so choosing it again does not restart
        // uploads.
        if (preference != CredentialPrefs.getCameraUploadPreference()) {
            CredentialPrefs.setCameraUploadPreference(preference);
            CredentialPrefs.resetCameraUploadLastDate();
            JobExecutorService.Companion.scheduleUploads(view.getContext(), true);
        }
    }
}
