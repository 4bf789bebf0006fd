/*
 * Runs the sign-in screen. On first launch it shows an image tour pager; after that, or once a
 * token exists, it shows a consent screen and then the email login form. onEmailSubmitted sends a
 * LoginRequest through restFragment, and a successful reply with request id 61 opens a
 * WebViewFragment. onAccessCodeReceived then sends a LoginSyncTask, whose reply with request id 28
 * either routes the user onward or shows an error. The email, pod id, access code and remember
 * flag are shared across these steps and survive recreation through the saved-state bundle.
 */
package net.evvotec.sync.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Locale;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.agreement.controller.AgreementController;
import net.evvotec.sync.storage.agreement.AgreementStorage;
import net.evvotec.sync.model.error.ErrorType;
import net.evvotec.sync.restclient.requests.LoginRequest;
import net.evvotec.sync.restclient.requests.LoginSyncTask;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.FileResponse;
import net.evvotec.sync.ui.dialogs.DialogHelper;
import net.evvotec.sync.ui.dialogs.ProgressDialogFragment;
import net.evvotec.sync.ui.dialogs.TwoButtonsResultListener;
import net.evvotec.sync.ui.fragments.login.ErrorFragment;
import net.evvotec.sync.ui.fragments.login.LoginCallback;
import net.evvotec.sync.ui.fragments.login.LoginFragment;
import net.evvotec.sync.ui.fragments.login.RetryCallback;
import net.evvotec.sync.ui.fragments.login.WebAuthCallback;
import net.evvotec.sync.ui.fragments.login.WebViewFragment;
import net.evvotec.sync.ui.widgets.PageIndicatorLayout;
import net.evvotec.sync.ui.widgets.ViewPagerExtended;
import net.evvotec.sync.util.session.CredentialPrefs;
import com.daldevo.gdprlibrary.ConsentCallback;
import com.daldevo.gdprlibrary.ConsentRequestFragment;
import com.daldevo.gdprlibrary.ViewAgreementFragment;
import net.evvotec.sync.intent.EmailLinkIntents;

public class LoginActivity extends BaseActivity implements TwoButtonsResultListener, LoginCallback,
		WebAuthCallback, RetryCallback, ConsentCallback {
	public static final int REQUEST_CODE_LOGIN = 0;

	/**
	 * Passed to startActivityForResult for FilePickerActivity; onActivityResult hands that result
	 * back to this activity's caller and finishes.
	 */
	private static final int REQUEST_CODE_PICK = 1012;

	private static final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * These four fields carry login input between the email step and the access-code step, and
	 * onSaveInstanceState writes them so a rotation mid-login keeps them.
	 */
	String accessCode;
	String email;
	String podId;
	boolean rememberPlayServices;

	/**
	 * Acceptance state decides whether the consent screen is shown and whether Back is allowed.
	 */
	private AgreementController licenseManager = new AgreementController(new AgreementStorage());
	/**
	 * Created lazily by getLoginFragment and then reused, so every callback talks to the same
	 * instance.
	 */
	private LoginFragment loginFragment;

	private static final String STATE_EMAIL = "STATE_EMAIL";
	private static final String STATE_PLAY_SERVICES = "STATE_PLAY_SERVICES";
	private static final String STATE_ACCESS_CODE = "STATE_ACCESS_CODE";
	private static final String STATE_POD_ID = "STATE_POD_ID";

	/**
	 * Set only when onCreate builds the tour pager; in every other case it stays null, hence the
	 * null checks in the lifecycle methods.
	 */
	ViewPagerExtended viewPager;
	private ProgressDialogFragment progressDialog;
	/**
	 * Non-null once retry has scheduled a delayed step, which stops repeated retry calls from
	 * stacking more.
	 */
	Runnable delayedProgressRunnable;

	// Sends the access-code login request on behalf of the given activity.
	static void sendAccessCodeLogin(LoginActivity activity, String accessCode, String podId) {
		// Builds the same LoginSyncTask as onAccessCodeReceived, taking the email and remember
		// flag from the activity's fields.
		activity.restFragment.execute(activity, LoginSyncTask.create(activity.email, podId, accessCode,
				activity.rememberPlayServices));
	}

	/**
	 * Uses dismissAllowingStateLoss so it can run from onPause or after state is saved; clearing
	 * the field makes a second call a no-op.
	 */
	private void dismissProgressDialog() {
		ProgressDialogFragment dialogFragment = this.progressDialog;
		if (dialogFragment != null) {
			dialogFragment.dismissAllowingStateLoss();
			this.progressDialog = null;
		}
	}

	/**
	 * The consent screen appears only when terms are not yet accepted and no token is stored. For
	 * example, accepted=false with an empty token gives ConsentRequestFragment, while
	 * accepted=false with a stored token still gives the login form.
	 */
	final Fragment createLicenseFragment() {
		Fragment fragment;
		boolean isLoggedOut = TextUtils.isEmpty(CredentialPrefs.getToken());
		if (licenseManager.isAccepted() || !isLoggedOut) {
			fragment = getLoginFragment();
		} else {
			String appName = this.getString(R.string.app_name);
			Bundle args = new Bundle();
			args.putString("arg_license_agreement_url", "https://www.company.example/legal/eula.pdf");
			args.putString("arg_privacy_policy_url", "https://www.company.example/legal/privacy-policy.pdf");
			args.putString("arg_app_name", appName);
			args.putBoolean("arg_detailed_explanation", false);
			args.putBoolean("arg_in_app_viewer", false);
			fragment = new ConsentRequestFragment();
			fragment.setArguments(args);
		}
		return fragment;
	}

	private LoginFragment getLoginFragment() {
		if (this.loginFragment == null) {
			this.loginFragment = new LoginFragment();
		}
		return this.loginFragment;
	}

	/**
	 * popBackStackImmediate throws once state is saved, so this checks first and does nothing
	 * then; it removes the top overlay (error, web view or agreement) that was added with
	 * addToBackStack.
	 */
	final void popBackStackIfNeeded() {
		FragmentManager fm = getSupportFragmentManager();
		if (!fm.isDestroyed() && !fm.isStateSaved() && fm.getBackStackEntryCount() > 0) {
			fm.popBackStackImmediate();
		}
	}


	/**
	 * Skipped while finishing; otherwise it closes the progress dialog and any open dialog, then
	 * adds an ErrorFragment on top whose layout is picked by the error type.
	 */
	private void showLoginError(ErrorType errorType) {
		if (isFinishing()) {
			return;
		}
		dismissProgressDialog();

		DialogHelper.dismissIfAdded(this.dialog);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		String tag = ErrorFragment.TAG;
		Bundle args = new Bundle();
		switch (errorType) {
			case NETWORK: {
				args.putInt("layout", R.layout.login_error_network);
				break;
			}
			case AUTH: {
				args.putInt("layout", R.layout.login_error_no_auth);
				break;
			}
			case DEVICE_LIMIT: {
				args.putInt("layout", R.layout.login_error_device_pinning);
				break;
			}
			case UNKNOWN: {
				args.putInt("layout", R.layout.login_error_unknown);
			}
		}
		Fragment f = new ErrorFragment();
		f.setArguments(args);
		ft.add(android.R.id.content, f, tag);
		ft.addToBackStack(null);
		// Allowing state loss lets this run from a network callback that arrives after
		// onSaveInstanceState.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Any dialog already showing is replaced rather than stacked, and no new one is created once
	 * the activity is finishing.
	 */
	private void showProgressDialog(int messageResId) {
		dismissProgressDialog();
		if (!isFinishing()) {
			this.progressDialog = ProgressDialogFragment.newInstance(messageResId);
			this.progressDialog.showAfterDelay(this, 0, new DialogCallback(this));
		}
	}

	/**
	 * A null locale yields an empty tag instead of failing.
	 */
	private String toLanguageTag(Locale locale) {
		if (locale == null) {
			return "";
		}
		return locale.toLanguageTag();
	}

	@Override
	public void onError(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestStarted(int requestId) {
		LoginFragment fragment = getLoginFragment();
		if (fragment != null) {
			fragment.markPaused();
		}
	}

	@Override
	public void onEmailSubmitted(String email, boolean rememberPlayServices) {
		this.email = email == null ? null : email.trim();
		this.rememberPlayServices = rememberPlayServices;
		showProgressDialog(R.string.login_progress_dialog_text);
		Locale locale;
		String languageTag;
		if (Build.VERSION.SDK_INT >= 24 && (locale = getResources().getConfiguration().getLocales().get(0)) != null) {
			languageTag = toLanguageTag(locale);
		} else {
			Locale configLocale = getResources().getConfiguration().locale;
			languageTag = configLocale == null ? toLanguageTag(Locale.getDefault()) : toLanguageTag(configLocale);
		}
		this.restFragment.execute(this, new LoginRequest(this.email, languageTag));
	}

	@Override
	public void onAuthError(ErrorType errorType) {
		popBackStackIfNeeded();
		showLoginError(errorType);
	}

	@Override
	public void onErrorCode(int errorCode) {
		dismissProgressDialog();
		this.dialog = createDialog(errorCode, null);
	}

	@Override
	public void onOpenUrl(String urlToShow) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Bundle args = new Bundle();
		args.putString("arg_url_to_show", urlToShow);
		Fragment fragment = new ViewAgreementFragment();
		fragment.setArguments(args);
		ft.add(android.R.id.content, fragment, ViewAgreementFragment.getLogTag());
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void retry() {
		popBackStackIfNeeded();
		if (this.delayedProgressRunnable == null) {
			showProgressDialog(R.string.login_progress_dialog_text);
			this.delayedProgressRunnable = new DelayedProgressRunnable(this);
			new Handler(Looper.myLooper()).postDelayed(this.delayedProgressRunnable, 500L);
		}
	}

	@Override
	public void onAlreadyLoggedIn() {
		String action = SyncAppManager.getInstance().getPendingAction();
		if (!Intent.ACTION_PICK.equals(action) && !Intent.ACTION_GET_CONTENT.equals(action)) {
			if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
				setResult(RESULT_OK);
				finish();
				return;
			}
			Intent i = new Intent(this, MainActivity.class);
			i.setAction(action);
			i.putExtras(getIntent());
			startActivity(i);
			finish();
			return;
		}
		Intent oldIntent = getIntent();
		Intent newIntent = new Intent(this, FilePickerActivity.class);
		newIntent.setAction(action);
		newIntent.putExtras(oldIntent);
		startActivityForResult(newIntent, REQUEST_CODE_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PICK) {
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	public void onNegativeClick(int requestCode) {
		if (requestCode == 105) {
			finish();
		}
		this.dialog = null;
	}

	@Override
	public void onAccept() {
		this.licenseManager.accept();
		FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
		ft2.replace(android.R.id.content, getLoginFragment(), null);
		ft2.commit();
	}

	@Override
	public void onBackPressed() {
		if (this.licenseManager.isAccepted()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that any finish without an explicit result reports RESULT_CANCELED to the
		// caller.
		setResult(RESULT_CANCELED);
		if (getIntent().getBooleanExtra("extra_exit", false)) {
			finish();
			return;
		}
		initRestFragment();
		// A shown tour or an existing token skips the pager. The fragment is only added on a fresh
		// start, because on recreation the FragmentManager restores it and adding it again would
		// duplicate it.
		if (CredentialPrefs.isTourOnLoginShown() || !TextUtils.isEmpty(CredentialPrefs.getToken())) {
			if (savedInstanceState == null) {
				FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
				ft2.replace(android.R.id.content, createLicenseFragment(), null);
				ft2.commitAllowingStateLoss();
			}
		} else {
			setContentView(R.layout.activity_login_pager);
			this.viewPager = (ViewPagerExtended) findViewById(R.id.view_pager);
			PageIndicatorLayout pagesIndicator = (PageIndicatorLayout) findViewById(R.id.pages_indicator);
			TextView skipTour = (TextView) findViewById(R.id.skip_tour);
			View indicatorContainer = findViewById(R.id.pages_indicator_layout);
			FragmentManager fm = getSupportFragmentManager();

			DisplayMetrics dm = getResources().getDisplayMetrics();
			// A screen counts as squared when its sides differ by under 100 px: 1080x1100 differs
			// by 20 and uses the squared image set, while 1080x1920 does not.
			boolean squaredScreen = Math.abs(dm.heightPixels - dm.widthPixels) < 100;
			int arrayId = squaredScreen ? R.array.tour_images_resources_squared : R.array.tour_images_resources;
			TypedArray array = getResources().obtainTypedArray(arrayId);
			int[] images = new int[array.length()];
			for (int i = 0; i < array.length(); i++) {
				images[i] = array.getResourceId(i, 0);
			}
			array.recycle();

			TourPagerAdapter adapter = new TourPagerAdapter(this, fm, images);
			// The indicator is given one page fewer than the adapter count, starting at index 0.
			pagesIndicator.setPages(adapter.getCount() - 1, 0);
			this.viewPager.setAdapter(adapter);
			this.viewPager.addOnPageChangeListener(new PageChangeListener(this, adapter, indicatorContainer, pagesIndicator, skipTour));
			skipTour.setOnClickListener(new SkipClickListener(this));
		}
		if (savedInstanceState != null) {
			if (this.viewPager != null) {
				this.viewPager.setCurrentItem(savedInstanceState.getInt("saved_page"));
			}
			// The current values serve as defaults, so a key that was skipped on save leaves the
			// field unchanged.
			this.email = savedInstanceState.getString(STATE_EMAIL, this.email);
			this.podId = savedInstanceState.getString(STATE_POD_ID, this.podId);
			this.accessCode = savedInstanceState.getString(STATE_ACCESS_CODE, this.accessCode);
			this.rememberPlayServices = savedInstanceState.getBoolean(STATE_PLAY_SERVICES, this.rememberPlayServices);
		}
	}

	@Override
	public void onPositiveClicked(int requestCode, Bundle params) {
		super.onPositiveClicked(requestCode, params);
		// Accepting dialog 105 launches the email-link intent and closes login.
		if (requestCode == 105) {
			startActivity(EmailLinkIntents.createIntent());
			finish();
		}
	}

	@Override
	public void onRequestCompleted(int requestId, BaseResponse baseResponse) {
		if (getLoginFragment() != null) {
			LoginFragment loginFragment = getLoginFragment();
			if (baseResponse.getCode() == 0) {
				loginFragment.markActive();
			} else {
				loginFragment.markActive();
			}
		}
		if (baseResponse.getCode() != 0) {
			popBackStackIfNeeded();
		}
		if (requestId != 28) {
			if (requestId == 61) {
				if (baseResponse.getCode() == 0) {
					// On success the FileResponse fields are reused for web auth: name as the URL,
					// path as the request body and hash as the redirect URL.
					FileResponse response = (FileResponse) baseResponse;
					FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
					String url = response.getName();
					String post = response.getPath();
					String redirectUrl = response.getHash();
					Bundle args = new Bundle();
					args.putString("arg_url", url);
					args.putString("arg_request_body", post);
					args.putString("arg_redirect_url", redirectUrl);
					Fragment f = new WebViewFragment();
					f.setArguments(args);
					ft2.add(android.R.id.content, f, WebViewFragment.TAG);
					ft2.addToBackStack(null);
					ft2.commitAllowingStateLoss();
					return;
				}
				// A failed request 61 shows dialog 27.
				dismissProgressDialog();
				onErrorCode(27);
				return;
			}
			return;
		}
		// Outcomes for request 28: 0 is success, 6 a network error, 12 dialog 105, 13 dialog 2, 16
		// an auth error, and any other code the unknown-error screen.
		switch (baseResponse.getCode()) {
			case 0: {
				dismissProgressDialog();
				// Marking the tour as shown makes later launches skip the pager.
				CredentialPrefs.setTourOnLoginShown(true);
				onAlreadyLoggedIn();
				SyncAppManager.getInstance().setPaused(true);
				EmailLinkIntents.onLoggedIn(this);
				break;
			}
			case 6: {
				showLoginError(ErrorType.NETWORK);
				break;
			}
			case 12: {
				onErrorCode(105);
				break;
			}
			case 13: {
				onErrorCode(2);
				break;
			}
			case 16: {
				showLoginError(ErrorType.AUTH);
				break;
			}
			default: {
				showLoginError(ErrorType.UNKNOWN);
			}
		}
	}

	@Override
	public void onPageLoaded() {
		dismissProgressDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissProgressDialog();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		if (this.viewPager != null) {
			this.viewPager.setAutoScroll(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only non-tablet devices are locked to sensor portrait.
		if (!getResources().getBoolean(R.bool.is_tablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		if (this.viewPager != null) {
			this.viewPager.setAutoScroll(true);
		}
		SyncAppManager.getInstance().setBusy(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.viewPager != null) {
			outState.putInt("saved_page", this.viewPager.getCurrentItem());
		}
		if (this.email != null) {
			outState.putString(STATE_EMAIL, this.email);
		}
		if (this.accessCode != null) {
			outState.putString(STATE_ACCESS_CODE, this.accessCode);
		}
		if (this.podId != null) {
			outState.putString(STATE_POD_ID, this.podId);
		}
		outState.putBoolean(STATE_PLAY_SERVICES, this.rememberPlayServices);
	}

	@Override
	protected String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onAccessCodeReceived(String accessCode, String podId) {
		this.accessCode = accessCode;
		this.podId = podId;
		popBackStackIfNeeded();
		if (accessCode == null || podId == null) {
			showLoginError(ErrorType.AUTH);
		} else {
			showProgressDialog(R.string.login_progress_dialog_text);
			this.restFragment.execute(this, LoginSyncTask.create(this.email, podId, accessCode,
					this.rememberPlayServices));
		}
	}
}
