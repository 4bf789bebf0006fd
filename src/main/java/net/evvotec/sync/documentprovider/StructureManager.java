/*
 * Keeps document-provider listings in step with the server. Listing calls return what SyncCache
 * already holds at once and send a REST request in the background with a StructureResultReceiver
 * tagged type 0 or 1; onRequestResult then notifies the listing's uri so clients query again. The
 * first listing sends a ClearDatabaseRequest until the cache is marked initialized, and later ones
 * go through syncDocument, where pendingKeys stops a key being sent twice. A shared rateLimited
 * flag, set by code 13 and cleared by success, makes listing calls return empty lists.
 */
package net.evvotec.sync.documentprovider;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.model.FileInfo;
import net.evvotec.sync.model.activity.ActivityItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.exception.RestException;
import net.evvotec.sync.restclient.requests.BaseRequest;
import net.evvotec.sync.restclient.requests.ClearDatabaseRequest;
import net.evvotec.sync.restclient.requests.FetchItemsRequest;
import net.evvotec.sync.restclient.requests.FileSyncRequest;
import net.evvotec.sync.restclient.requests.LoginRequest2;
import net.evvotec.sync.restclient.requests.RemoveItemRequest;
import net.evvotec.sync.restclient.requests.UploadCheckRequest;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.ListResponse;
import net.evvotec.sync.restclient.response.PromptResponse;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.support.network.NetworkUtils;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.util.session.CredentialPrefs;

import org.json.JSONException;

public class StructureManager {
	static final String TAG = "g";

	public static final int RESULT_OK = 0;

	/**
	 * Weak so a context is not kept alive; each listing call replaces it, and onRequestResult
	 * skips notification once it is gone.
	 */
	private WeakReference<Context> contextRef;
	private boolean loading = false;
	/**
	 * Keys from buildUri of listings whose sync request is in flight.
	 */
	private ArrayList pendingKeys = new ArrayList();
	/**
	 * Last list from loadItems; findItem searches only this, so it finds nothing until loadItems
	 * succeeds.
	 */
	private List items = new ArrayList();
	/**
	 * Maps a key to an absolute temp file path, written by cachePath and read first by
	 * getLocalFile.
	 */
	private HashMap fileCache = new HashMap();
	private boolean rateLimited = false;

	public StructureManager(Context context) {
		this.contextRef = new WeakReference(context);
	}

	/**
	 * E.g. makeKey("a", "b") gives "a:b"; a null part becomes the text "null".
	 */
	public static String makeKey(String pathId, String revision) {
		return new StringBuilder().append(pathId).append(":").append(revision).toString();
	}

	public static String keyForItem(ActivityItem item) {
		if (item == null) return makeKey("", "");
		return makeKey(item.getItemId(), item.getPath());
	}

	public static String keyForEntry(SyncItem entry) {
		return makeKey(entry.getRelativePath(), entry.getLinkPath());
	}

	public static String pathOf(String documentId) {
		// Takes everything after the first colon; with no colon indexOf gives -1, so the whole id
		// is returned, e.g. "acct:/d/a.txt" gives "/d/a.txt".
		return documentId.substring(documentId.indexOf(':') + 1, documentId.length());
	}

	public static String buildUri(String path, String query) {
		StringBuilder documentId = new StringBuilder().append(path);
		String queryPrefix;
		if (query != null) {
			// E.g. buildUri("acct:/d", "x") gives "acct:/d?query=x"; the query is not encoded.
			queryPrefix = "?query=" + query;
		} else {
			queryPrefix = "";
		}
		return documentId.append(queryPrefix).toString();
	}

	public static String authorityOf(String documentId) {
		int index = documentId.indexOf(':');
		if (index >= 0) {
			return documentId.substring(0, index);
		}
		return "";
	}

	public void cachePath(String key, String path) {
		File file = FileUtils.createTempFileForApp(path);
		fileCache.put(key, file.getAbsolutePath());
	}

	public List listChildren(Context context, String parentId) {
		if (rateLimited) {
			return new ArrayList(0);
		}
		this.contextRef = new WeakReference(context);
		List children = SyncCache.getInstance().getEntries(pathOf(parentId));

		// A per-listing sync starts only when the one-off structure request was not sent.
		if (!requestStructure(context, parentId)) {
			syncDocument(context, parentId, null);
		}
		return children;
	}

	public File fetchFile(String documentId) {
		String authority = authorityOf(documentId);
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			try {
				BaseResponse response = new FileSyncRequest(authority).execute2();
				int code = response.getCode();
				// Code 13 sets rateLimited, code 22 clears it and returns the path held in the
				// prompt response, and any other code gives null.
				if (code != 13) {
			 		if (code == 22) {
						rateLimited = false;
						return new File(((PromptResponse) response).getPrompt());
					}
				} else {
					rateLimited = true;
				}
			}
			catch (JSONException | IOException | RestException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public ActivityItem findItem(String documentId) {
		// Compares each item id with the authority part of documentId via
		// PathUtils.equalsIgnoreCasePath; the first match wins.
		for (ActivityItem item : (List<ActivityItem>)items) {
			if (PathUtils.equalsIgnoreCasePath(item.getItemId(), authorityOf(documentId))) {
				return item;
			}
		}
		return null;
	}

	public List loadItems(Context context) {
		if (rateLimited) {
			return new ArrayList(0);
		}

		try {
			prepareSync(context);

			BaseResponse response = new FetchItemsRequest(CredentialPrefs.getToken(), 1, 50).execute2();
			// On any other code or an exception the previous list is returned unchanged.
			if (response.getCode() == 0) {
				items = ((ListResponse) response).getList();
			}
		}
		catch (RestException | JSONException | IOException e) {
			e.printStackTrace();
		}

		return items;
	}

	public boolean isIgnored(String parentId) {
		// A parent counts as ignored until SyncCache is initialized, or while its id is in
		// pendingKeys.
		return !SyncCache.getInstance().isInitialized() || pendingKeys.contains(parentId);
	}

	public boolean requestStructure(Context context, String parentId) {
		// At most one structure request at a time and none after initialization; loading is
		// cleared only by a type 0 result.
		if (loading || SyncCache.getInstance().isInitialized() || context == null) {
			return false;
		}
		else {
			loading = true;
			BaseRequest request = new ClearDatabaseRequest();
			String notificationUri = SyncDocumentProvider.buildDocumentsUri(parentId,null).toString();
			StructureResultReceiver resultReceiver = new StructureResultReceiver(this, new Handler(context.getMainLooper()), notificationUri, 0);

			RestHelper.nextRequestId();
			RestHelper.startRequest(RestHelper.nextRequestId(), request, resultReceiver);
			return true;
		}
	}

	public void syncDocument(Context context, String parentKey, String pathId) {
		String newKey = buildUri(parentKey, pathId);
		// A key already pending is removed without sending, so a repeat call for the same listing
		// clears the mark instead of sending again.
		if (pendingKeys.contains(newKey)) {
			pendingKeys.remove(newKey);
		} else if (!isIgnored(parentKey) && NetworkUtils.isOnline() && context != null) {
			pendingKeys.add(newKey);

			prepareSync(context);
			String notificationUri = SyncDocumentProvider.buildDocumentsUri(parentKey, pathId).toString();
			BaseRequest request = null;
			// With no pathId the request depends on the sync status: LoginRequest2 when it is 0,
			// otherwise RemoveItemRequest; with a pathId an UploadCheckRequest is sent.
			if (pathId == null) {
				if (SyncCache.getInstance().getSyncStatus() == 0) {
					request = new LoginRequest2(CredentialPrefs.getToken(), authorityOf(parentKey), pathOf(parentKey), CredentialPrefs.getDevicePushId());
				} else {
					request = new RemoveItemRequest(CredentialPrefs.getToken(), authorityOf(parentKey), pathOf(parentKey));
				}
			} else {
				request = new UploadCheckRequest(authorityOf(parentKey), pathOf(parentKey), pathId, "1");
			}
			StructureResultReceiver resultReceiver = new StructureResultReceiver(this, new Handler(context.getMainLooper()), notificationUri, 1);
			RestHelper.nextRequestId();
			RestHelper.startRequest(RestHelper.nextRequestId(), request, resultReceiver);
		}
	}

	public void onRequestResult(BaseResponse response, String notificationUri, int requestType) {
		// A type 0 result marks the cache initialized whatever its code, so requestStructure never
		// resends after a failed one.
		if (requestType == 0) {
			SyncCache.getInstance().markInitialized();
			loading = false;
		}

		Context context = contextRef.get();
		Uri uri = Uri.parse(notificationUri);

		// Code 0 clears rateLimited and notifies the uri, 15 only notifies, 13 sets rateLimited,
		// and other codes do nothing.
		int code = response.getCode();
		if (code != 0) {
			if (code != 13) {
				if (code == 15) {
					if (context != null) {
						context.getContentResolver().notifyChange(uri, null, false);
					}
				}
			} else {
				rateLimited = true;
			}
		} else {
			rateLimited = false;
			if (context != null) {
				context.getContentResolver().notifyChange(uri, null, false);
			}
		}
	}

	public File getLocalFile(String documentId) {
		// Tries the cache by the whole documentId first, then the database record by its authority
		// part; null when neither has a path.
		String localPath = (String)fileCache.get(documentId);
		if (localPath == null) {
			FileInfo file = SyncDao.getFileRecord(StructureManager.authorityOf(documentId));
			if (file != null) {
				localPath = file.getPath();
			}
		}

		if (localPath != null) {
			return new File(localPath);
		}

		return null;
	}

	public void prepareSync(Context context) {
		boolean accountRestored = SyncAppManager.getInstance().restoreAccountState();
		boolean isLoggedIn = !TextUtils.isEmpty(CredentialPrefs.getToken());

		// Nothing is set up unless the account state was restored, and configuration loads only
		// with a non-empty token.
		if (accountRestored) {
			SyncCache.getInstance().setDeviceId(CredentialPrefs.getClientId());
			RestHelper.initUserAgent(context);

			if (isLoggedIn) {
				RestHelper.loadConfiguration();
			}
		}
	}

	public List listFiles(Context context, String uri, String query) {
		// Mirrors listChildren but returns the pending list for the path and passes the query to
		// syncDocument as its pathId.
		if (rateLimited) {
			return new ArrayList(0);
		}

		this.contextRef = new WeakReference(context);
		List files = SyncCache.getInstance().getPendingList(pathOf(uri));

		if (!requestStructure(context, uri)) {
			syncDocument(context, uri, query);
		}
		return files;
	}

	/**
	 * True while the key built by buildUri for a listing has a sync request on its way.
	 */
	public boolean isPending(String key) {
		return pendingKeys.contains(key);
	}
}
