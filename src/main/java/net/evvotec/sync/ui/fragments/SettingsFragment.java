/*
 * Settings screen with rows for account, passcode, camera upload, push notifications, feedback,
 * about, logout and two caches. bindViews stores the row views, and refreshSettings fills them
 * from CredentialPrefs. Every click goes through one onClick that routes by view id: most branches
 * forward a numeric code or request to the host's FeedActionListener, and others open a popup
 * list. Cache sizes come from a CacheSizeLoader with id 0, and a value of -1 means unknown, which
 * shows a progress view instead of the size. bindViews must run before refreshSettings, because
 * refreshSettings dereferences the views that bindViews assigns.
 */
package net.evvotec.sync.ui.fragments;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Objects;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.model.IntEnums;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.ui.widgets.WidgetHelper;
import net.evvotec.sync.ui.widgets.actionbar.ToolbarController;
import android.os.AsyncTask;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.util.session.CredentialPrefs;

public class SettingsFragment extends Fragment
		implements View.OnClickListener, androidx.loader.app.LoaderManager.LoaderCallbacks, SharedPreferences.OnSharedPreferenceChangeListener {
	public static final String TAG = SettingsFragment.class.getSimpleName();
	/**
	 * Bundle keys under which onSaveInstanceState stores both cache sizes so that onViewCreated
	 * can restore them.
	 */
	private static final String ARG_CACHE_SIZE = "cache_size";
	private static final String ARG_CACHE_SIZE_OFFLINE = "cache_size_offline";
	TextView cameraUploadValue;
	ListPopupWindow popupWindow;
	ArrayAdapter cameraUploadAdapter;
	private TextView cacheSizeText;
	private View clearCacheButton;
	private View clearOfflineButton;
	private View clearCacheProgress;
	private TextView offlineSizeText;
	private View clearOfflineProgress;
	private String[] fileTypeOptions;
	private ArrayAdapter fileTypeAdapter;
	private TextView fileTypesValue;
	private String[] networkTypeOptions;
	private ArrayAdapter networkTypeAdapter;
	private String[] cameraUploadOptions;
	/**
	 * A new clear task is started only while its field is null, so a stored task blocks a second
	 * clear of the same cache.
	 */
	AsyncTask<Void, Void, Void> clearCacheTask;
	AsyncTask<Void, Void, Void> clearOfflineCacheTask;
	private View cameraUploadItem;
	private TextView networkTypeValue;
	private View networkTypeItem;
	private View fileTypesItem;
	private CheckBox pushCheckBox;
	/**
	 * -1 marks a size as unknown. updateCacheSizeText then shows the progress view and hides the
	 * size text.
	 */
	private long cacheSize = -1;
	private long offlineCacheSize = -1;

	private String[] intervalLabels;
	private TextView passcodePeriodValue;
	private View passcodeChangeItem;
	private View passcodePeriodItem;
	private ArrayAdapter intervalAdapter;
	private CheckBox passcodeCheckBox;
	private FeedActionListener callback;
	private boolean isTablet = false;

	// Notifies the user and reloads the cache sizes once the cache has been cleared
	static void onCacheCleared(SettingsFragment fragment) {
		FragmentActivity activity = fragment.getActivity();
		if (activity != null) {
			Toast.makeText(activity, R.string.toast_cache_cleared, Toast.LENGTH_SHORT).show();
			// restartLoader replaces loader 0, so onCreateLoader runs again and resets both sizes
			// to -1 before the fresh sizes arrive.
			androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(0, null, fragment).forceLoad();
		}
	}

	/**
	 * Sets the row's title from titleId, shown in the child with id nameId. A null listener leaves
	 * the row itself unclickable, as for the cache rows, where only the clear button takes clicks.
	 */
	private static void setupSettingItem(View view, int nameId, int titleId,
			View.OnClickListener listener) {
		if (listener != null) {
			view.setOnClickListener(listener);
		}
		TextView title = view.findViewById(nameId);
		title.setText(titleId);
	}

	/**
	 * Looks up the rows of the inflated settings layout and stores the views and popup adapters
	 * that refreshSettings and onClick use, routing row clicks to this fragment. A null view
	 * returns early and leaves the earlier fields in place.
	 */
	private void bindViews(View contentView) {
		if (contentView == null) {
			return;
		}
		final String userId =
				net.evvotec.sync.cache.SyncCache.getInstance().getUserId();
		final TextView userName = contentView.findViewById(R.id.user_name);
		userName.setText(userId);

		final String username = SyncAppManager.getInstance().getUsername();
		final TextView userEmail = contentView.findViewById(R.id.user_email);
		userEmail.setText(username);

		// About settings
		final View aboutView = contentView.findViewById(R.id.setting_about);
		setupSettingItem(aboutView, R.id.setting_item_name, R.string.settings_about,
				this);

		// Logout settings
		final View logoutView = contentView.findViewById(R.id.setting_logout);
		setupSettingItem(logoutView, R.id.setting_item_name, R.string.settings_logout,
				this);

		// Passcode settings
		View checkBoxLayout = contentView.findViewById(R.id.passcode_checkbox_layout);
		// The checkbox only displays state. Clicks land on the enclosing layout, whose id onClick
		// matches as the passcode toggle.
		passcodeCheckBox = checkBoxLayout.findViewById(R.id.setting_item_checkbox);
		checkBoxLayout.setOnClickListener(this);

		TextView title = checkBoxLayout.findViewById(R.id.setting_item_name);
		title.setText(R.string.passcode_options);

		passcodeChangeItem = contentView.findViewById(R.id.passcode_change);
		setupSettingItem(passcodeChangeItem, R.id.setting_item_name,
				R.string.passcode_change_option, this);

		passcodePeriodItem = contentView.findViewById(R.id.passcode_period);
		setupSettingItem(passcodePeriodItem, R.id.setting_item_name,
				R.string.passcode_interval_option, this);

		// The spinner text shows the current interval and also anchors the interval popup.
		passcodePeriodValue = passcodePeriodItem.findViewById(R.id.setting_item_spinner);

		// Passcode interval options
		intervalLabels = contentView.getResources().getStringArray(R.array.interval_labels);
		// Popup rows follow intervalLabels, whose indexes refreshSettings derives from the stored
		// interval.
		intervalAdapter =
				new ArrayAdapter<>(contentView.getContext(), R.layout.settings_dropdown_item,
						R.id.text, intervalLabels);

		// Camera upload settings
		cameraUploadItem = contentView.findViewById(R.id.setting_camera_upload);

		fileTypesItem = contentView.findViewById(R.id.setting_camera_upload_file_types);

		networkTypeItem = contentView.findViewById(R.id.setting_camera_upload_network_type);

		setupSettingItem(cameraUploadItem, R.id.setting_item_name,
				R.string.settings_camera_upload, this);
		cameraUploadValue = cameraUploadItem.findViewById(R.id.setting_item_spinner);
		cameraUploadOptions =
				contentView.getResources().getStringArray(R.array.camera_upload_options);
		cameraUploadAdapter =
				new ArrayAdapter<>(contentView.getContext(), R.layout.settings_dropdown_item,
						R.id.text, cameraUploadOptions);

		setupSettingItem(fileTypesItem, R.id.setting_item_name,
				R.string.settings_camera_upload_file_types, this);
		fileTypesValue = fileTypesItem.findViewById(R.id.setting_item_spinner);
		fileTypeOptions = contentView.getResources()
				.getStringArray(R.array.camera_upload_file_types_options);
		fileTypeAdapter = new ArrayAdapter<>(contentView.getContext(),
				R.layout.settings_dropdown_item, R.id.text, fileTypeOptions);

		setupSettingItem(networkTypeItem, R.id.setting_item_name,
				R.string.settings_camera_upload_network_type, this);
		networkTypeValue = networkTypeItem.findViewById(R.id.setting_item_spinner);
		networkTypeOptions = contentView.getResources()
				.getStringArray(R.array.camera_upload_network_type_options);
		networkTypeAdapter = new ArrayAdapter<>(contentView.getContext(),
				R.layout.settings_dropdown_item, R.id.text, networkTypeOptions);

		// Push Notification settings
		View checkBoxLayout2 = contentView.findViewById(R.id.push_checkbox_layout);
		pushCheckBox = checkBoxLayout2.findViewById(R.id.setting_item_checkbox);
		checkBoxLayout2.setOnClickListener(this);

		TextView pushTitle = checkBoxLayout2.findViewById(R.id.setting_item_name);
		pushTitle.setText(R.string.push_notification_option);

		// Feedback settings
		final View feedbackView = contentView.findViewById(R.id.setting_feedback);
		setupSettingItem(feedbackView, R.id.setting_item_name, R.string.settings_feedback,
				this);

		// Clear cache settings
		final View clearCacheView = contentView.findViewById(R.id.clear_cache);
		// Both cache rows get the same child ids, so their clear buttons share the id
		// setting_item_clear, and onClick separates them by view identity.
		setupSettingItem(clearCacheView, R.id.setting_item_name, R.string.settings_cache, null);
		clearCacheProgress = clearCacheView.findViewById(R.id.setting_item_progress);
		cacheSizeText = clearCacheView.findViewById(R.id.setting_item_size);
		clearCacheButton = clearCacheView.findViewById(R.id.setting_item_clear);
		clearCacheButton.setOnClickListener(this);

		// Clear offline files cache settings
		final View clearCacheOfflineView = contentView.findViewById(R.id.clear_cache_offline);
		setupSettingItem(clearCacheOfflineView, R.id.setting_item_name,
				R.string.settings_cache_offline_files, null);
		clearOfflineProgress = clearCacheOfflineView.findViewById(R.id.setting_item_progress);
		offlineSizeText = clearCacheOfflineView.findViewById(R.id.setting_item_size);
		clearOfflineButton = clearCacheOfflineView.findViewById(R.id.setting_item_clear);
		clearOfflineButton.setOnClickListener(this);
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden progress view or size text takes no space in the
	 * row.
	 */
	private static void setViewVisible(View view, boolean isVisible) {
		view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * For each cache, a negative size shows the progress view and hides the size text, and
	 * otherwise the reverse. For example, cacheSize -1 and offlineCacheSize 2048 show the cache
	 * spinner next to the formatted offline size. The null check skips everything before bindViews
	 * has run.
	 */
	private void updateCacheSizeText() {
		if (clearCacheProgress != null) {
			setViewVisible(clearCacheProgress, cacheSize < 0);
			setViewVisible(clearOfflineProgress, offlineCacheSize < 0);
			setViewVisible(cacheSizeText, cacheSize >= 0);
			setViewVisible(offlineSizeText, offlineCacheSize >= 0);
			cacheSizeText.setText(FileUtils.formatSize(cacheSize));
			offlineSizeText.setText(FileUtils.formatSize(offlineCacheSize));
		}
	}

	@Override
	public androidx.loader.content.Loader onCreateLoader(int id, Bundle args) {
		cacheSize = -1;
		offlineCacheSize = -1;
		updateCacheSizeText();
		return new CacheSizeLoader(getActivity());
	}

	@Override
	public void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
		// The result is a Long array, which applyCacheSizes reads by index.
		applyCacheSizes((Long[]) data);
	}

	@Override
	public void onLoaderReset(androidx.loader.content.Loader loader) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The tablet flag decides later whether onConfigurationChanged rebuilds the layout.
		isTablet = activity.getResources().getBoolean(R.bool.is_tablet);
		try {
			// The host activity must implement FeedActionListener. A failed cast is rethrown with
			// a message naming the activity.
			callback = (FeedActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					activity.toString() + " must implement SettingsFragment.ICallback and" +
							" PermissionManager.PermissionControllingActivity interfaces");
		}

		// forceLoad makes loader 0 compute sizes immediately. The preference listener registered
		// next stays active until onDetach removes it.
		androidx.loader.app.LoaderManager.getInstance((FragmentActivity) activity).initLoader(0, null, this).forceLoad();
		CredentialPrefs.getCredentials2Preferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onClick(View view) {
		// Any click first closes an open popup, so at most one popup is shown at a time.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		final int id = view.getId();
		// The numbers passed to callback.onCountChanged pick the target: 1 for feedback, 2 for
		// about, 3 for the passcode toggle with no passcode set, 4 for the toggle with one set,
		// and 5 for changing the passcode.
		if (id == R.id.passcode_checkbox_layout) {
			// Toggle passcode settings
			if (callback != null) {
				if (CredentialPrefs.hasPasscode()) {
					callback.onCountChanged(4);
				} else {
					callback.onCountChanged(3);
				}
			}
		} else if (id == R.id.passcode_change) {
			if (callback != null) {
				callback.onCountChanged(5);
			}
		} else if (id == R.id.push_checkbox_layout) {
			// Turning push off is done here, and the checkbox is updated directly. Turning it on
			// is handed to callback.onRefresh, and the checkbox is not touched here.
			if (CredentialPrefs.arePushNotificationsEnabled()) {
				CredentialPrefs.setPushNotificationsEnabled(false);
				pushCheckBox.setChecked(false);
			} else if (callback != null) {
				// Toggle on push notifications settings
				callback.onRefresh();
			}
		} else if (id == R.id.setting_feedback) {
			if (callback != null) {
				callback.onCountChanged(1);
			}
		} else if (id == R.id.setting_about) {
			if (callback != null) {
				callback.onCountChanged(2);
			}
		} else if (id == R.id.setting_logout) { // Logout
			if (callback != null) {
				callback.onLoadComplete();
			}
		} else if (id == R.id.setting_item_clear) {
			// Both clear buttons carry the same id, so the button object decides which cache is
			// cleared.
			if (view == clearCacheButton) {
				if (clearCacheTask == null) {
					// Clear the view data caches
					cacheSize = -1;
					updateCacheSizeText();
					clearCacheTask = new ProgressLoadTask(this, false);
					clearCacheTask.execute();
				}
			} else if (view == clearOfflineButton) {
				// Clear offline contents cache
				if (callback != null) {
					// Offline clearing goes through callback.onClearAll instead of calling
					// clearOfflineCache directly.
					callback.onClearAll();
				}
			}
		} else if (id == R.id.passcode_period) {
			// Each popup is kept in popupWindow so that the next click or dismissPopup can close
			// it.
			popupWindow = WidgetHelper.showPopupMenu(passcodePeriodValue, intervalAdapter,
					new SyncIntervalClickListener(this));
		} else if (id == R.id.setting_camera_upload) {
			if (callback != null) {
				// Camera upload first requests read access to external storage through the host,
				// with an IntervalPickerTask receiving the result.
				callback.requestPermission(READ_EXTERNAL_STORAGE,
						new IntervalPickerTask(this, getContext()));
			}
		} else if (id == R.id.setting_camera_upload_file_types) {
			popupWindow = WidgetHelper.showPopupMenu(fileTypesValue, fileTypeAdapter,
					new FileTypeClickListener(this));
		} else if (id == R.id.setting_camera_upload_network_type) {
			popupWindow = WidgetHelper.showPopupMenu(networkTypeValue, networkTypeAdapter,
					new NetworkTypeClickListener(this));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (isTablet) {
			/* For large screen applications we have to manually recreate
			 * the view and refresh the layout */
			final Activity activity = getActivity();
			ViewGroup view = (ViewGroup) getView();
			// If the view or activity is missing, content stays the old root view, and bindViews
			// returns at once when that is null.
			View content = view;

			if (view != null && activity != null) {
				final LayoutInflater inflater = LayoutInflater.from(activity);
				final View inflated =
						inflater.inflate(R.layout.fragment_settings, view, false);
				// The fragment's root view is kept, and its children are swapped for a layout
				// inflated under the new configuration.
				view.removeAllViews();
				view.addView(inflated);
				content = inflated;
			}
			bindViews(content);
			refreshSettings();
			if (getActivity() != null) {
				// initLoader reuses loader 0 without calling onCreateLoader again, and forceLoad
				// makes it report sizes again for the rebuilt views.
				androidx.loader.app.LoaderManager.getInstance(Objects.requireNonNull(getActivity()))
						.initLoader(0, null, SettingsFragment.this).forceLoad();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}

	@Override
	public void onDetach() {
		// Clearing the callback makes later clicks skip every branch that forwards to it. The
		// preference listener from onAttach is also removed here.
		callback = null;
		super.onDetach();
		CredentialPrefs.getCredentials2Preferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		ToolbarController activity = (ToolbarController) getActivity();
		if (activity != null) {
			// Disables the settings toolbar item while this screen is showing.
			activity.setMenuItemEnabled(R.string.settings_actionbar_title, false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshSettings();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(ARG_CACHE_SIZE, cacheSize);
		outState.putLong(ARG_CACHE_SIZE_OFFLINE, offlineCacheSize);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		refreshSettings();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Sizes are restored before bindViews and refreshSettings, so updateCacheSizeText shows
		// the saved values instead of -1.
		if (savedInstanceState != null) {
			cacheSize = savedInstanceState.getLong(ARG_CACHE_SIZE);
			offlineCacheSize = savedInstanceState.getLong(ARG_CACHE_SIZE_OFFLINE);
		}
		bindViews(view);
		refreshSettings();
	}

	/**
	 * Returns true only when an open popup was closed, and false when none was showing.
	 */
	public boolean dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			return true;
		}
		return false;
	}

	public void clearOfflineCache() {
		// Runs only while no offline clear task is stored. It sends an intent that cancels all
		// downloads, marks the offline size unknown, and starts a ReloadTask with true.
		if (clearOfflineCacheTask == null) {
			getActivity()
					.startService(RestHelper.createCancelAllDownloadsIntent(true));

			// Clear offline files cache
			offlineCacheSize = -1;
			updateCacheSizeText();
			clearOfflineCacheTask = new ReloadTask(this, true);
			clearOfflineCacheTask.execute();
		}
	}

	public void applyCacheSizes(Long[] object) {
		// Index 0 holds the view data cache size and index 1 the offline cache size, both passed
		// to FileUtils.formatSize for display.
		cacheSize = object[0];
		offlineCacheSize = object[1];
		updateCacheSizeText();
	}

	public void refreshSettings() {
		final boolean passcodeEnabled = CredentialPrefs.hasPasscode();
		// The passcode change row, the period row and the period text are enabled only while a
		// passcode exists.
		passcodeCheckBox.setChecked(passcodeEnabled);
		passcodeChangeItem.setEnabled(passcodeEnabled);
		passcodePeriodItem.setEnabled(passcodeEnabled);
		passcodePeriodValue.setEnabled(passcodeEnabled);
		// Push shows as checked only when it is enabled and Google Play services are available.
		pushCheckBox.setChecked(CredentialPrefs.arePushNotificationsEnabled() &&
				CredentialPrefs.isGooglePlayServiceAvailable());
		int preference = CredentialPrefs.getCameraUploadPreference();
		// A camera upload preference of 1 disables the file type and network type rows.
		fileTypesItem.setEnabled(preference != 1);
		networkTypeItem.setEnabled(preference != 1);
		final long passcodeInterval = CredentialPrefs.getPasscodeInterval();
		int position = 0;
		// The interval is compared in milliseconds: 0 gives position 0, 60000 gives 1, 300000
		// gives 2, 900000 gives 3, and 3600000 gives 4. Any other value, such as 120000, falls to
		// position 5, so intervalLabels must hold at least six entries.
		if (passcodeInterval == 0) {
			position = 0;
		} else if (passcodeInterval == 1 * 60 * 1000) {
			position = 1;
		} else if (passcodeInterval == 5 * 60 * 1000) {
			position = 2;
		} else if (passcodeInterval == 15 * 60 * 1000) {
			position = 3;
		} else if (passcodeInterval == 60 * 60 * 1000) {
			position = 4;
		} else {
			position = 5;
		}
		passcodePeriodValue.setText(intervalLabels[position]);

		// IntEnums.ordinal turns each stored int into an index into the matching options array.
		cameraUploadValue
				.setText(cameraUploadOptions[IntEnums.ordinal(preference)]);

		int fileTypePreference = CredentialPrefs.getCameraUploadFileType();
		fileTypesValue.setText(
				fileTypeOptions[IntEnums.ordinal(fileTypePreference)]);

		int networkTypePreference = CredentialPrefs.getCameraUploadNetworkType();
		networkTypeValue.setText(
				networkTypeOptions[IntEnums.ordinal(networkTypePreference)]);

		updateCacheSizeText();
	}

	// Names the main screen calls; each is one of the members above.

	/**
	 * The passcode screen was left without a change, so the passcode rows show the stored state
	 * again.
	 */
	public void onPasscodeCanceled() {
		refreshSettings();
	}

	public boolean handleBackPressed() {
		// The caller can treat true as a handled back press, since the only thing it did was close
		// an open popup.
		return dismissPopup();
	}
}
