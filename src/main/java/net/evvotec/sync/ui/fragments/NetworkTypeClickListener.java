package net.evvotec.sync.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import net.evvotec.sync.model.IntEnums;
import net.evvotec.sync.services.JobExecutorService;
import net.evvotec.sync.util.session.CredentialPrefs;

/**
 * Stores the camera upload network type chosen by list position, and reschedules jobs only when it
 * changes. The constructor argument is not kept.
 */
class NetworkTypeClickListener implements AdapterView.OnItemClickListener {
    NetworkTypeClickListener(SettingsFragment fragment) {
    }

    /**
     * Callback method to be invoked when an item in this view has been
     * clicked.
     * <p>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the array from IntEnums. The list rows must match its order and length, or
        // this throws.
        int newNetworkType = IntEnums.networkTypeValues()[position];
        int oldNetworkType = CredentialPrefs.getCameraUploadNetworkType();

        if (newNetworkType != oldNetworkType) {
            SharedPreferences credentialPreferences = CredentialPrefs.getCredentials2Preferences();
            SharedPreferences.Editor editor = credentialPreferences.edit();
            // The stored int is IntEnums.ordinal of the choice, not the list position. apply() writes
            // asynchronously.
            editor.putInt("camera_upload_network_type_preference", IntEnums.ordinal(newNetworkType));
            editor.apply();

            Context context = view.getContext();
            // Jobs are rescheduled only after a real change, so picking the current value triggers
            // no work.
            JobExecutorService.Companion.rescheduleJobs(context, false);
        }
    }
}
