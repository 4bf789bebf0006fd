/*
 * Runs each request type through the same entry points the app uses, against a stub server with
 * one user whose address is put into CredentialPrefs. run sends a request with
 * RestHelper.startRequest and waits on the main looper for the response. browserRedirect posts the
 * login page's form the way a browser would and returns the redirect, whose access code and pod id
 * signIn passes on. The tests check one file's whole life on the server, the result code for an
 * unknown access code, and the not-found code for missing paths.
 */
package net.evvotec.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.requests.BaseRequest;
import net.evvotec.sync.restclient.requests.CreateFolderRequest;
import net.evvotec.sync.restclient.requests.FileDownloadRequest;
import net.evvotec.sync.restclient.requests.FolderSyncRequest;
import net.evvotec.sync.restclient.requests.LoginRequest;
import net.evvotec.sync.restclient.requests.LoginSyncTask;
import net.evvotec.sync.restclient.requests.MoveRequest;
import net.evvotec.sync.restclient.requests.SyncItemsRequest;
import net.evvotec.sync.restclient.requests.SyncTarget;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.FileResponse;
import net.evvotec.sync.restclient.response.IntResponse;
import net.evvotec.sync.restclient.response.PromptResponse;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.util.session.CredentialPrefs;
import stub.server.SyncServer;

/**
 * The REST layer against the replacement server, each request run as the app runs it: through
 * RestHelper.startRequest and RequestExecutorService (the result back on the main looper, as
 * RestFragment gets it), or RequestExecutorService.executeRequest where the app calls it in line.
 */
@RunWith(RobolectricTestRunner.class)
public class RestLayerTest {
    /**
     * Used both for the stub user and for every login request, so the sign-in matches that user.
     */
    private static final String EMAIL = "ann@mail.example";
    private SyncServer server;

    @Before
    public void up() throws Exception {
        server = SyncServer.start();
        server.addUser("ann", 7, "Ann Lee", EMAIL, "code-ann", "pod-1");
        // Points every request the app builds at the stub.
        CredentialPrefs.setServerAddress(server.address());
        Host.storage();
    }

    @After
    public void down() {
        server.stop();
    }

    /** As RestFragment: startRequest with a receiver on the main looper, the response under code 2. */
    static BaseResponse run(BaseRequest request) {
        // A one-element array lets the anonymous receiver hand its result out of the callback.
        BaseResponse[] result = new BaseResponse[1];
        // The receiver's handler is on the main looper, so onReceiveResult runs while Host.settle
        // runs that looper.
        RestHelper.startRequest(RestHelper.nextRequestId(), request, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                // Other result codes carry no response and are ignored, so the wait below goes on.
                if (code == 2) {
                    result[0] = (BaseResponse) data.getSerializable("EXTRA_RESPONSE");
                }
            }
        });
        // Fails with the request type if no response comes within 30 s.
        assertTrue("request " + request.getType() + " answered", Host.settle(() -> result[0] != null, 30000));
        return result[0];
    }

    /** The login page's form posted as the browser does; the redirect it answers with. */
    private Uri browserRedirect(String email) throws Exception {
        // The login response gives the form's address in its name and the form body in its path.
        FileResponse page = (FileResponse) run(new LoginRequest(email, "en"));
        HttpURLConnection c = (HttpURLConnection) new URL(page.getName()).openConnection();
        // Redirects are not followed, so the 302's Location header can be read.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(page.getPath().getBytes("UTF-8"));
        }
        assertEquals(302, c.getResponseCode());
        return Uri.parse(c.getHeaderField("Location"));
    }

    private BaseResponse signIn(String accessCode, String podId) {
        return run(LoginSyncTask.create(EMAIL, podId, accessCode, false));
    }

    @Test
    public void signInCreateUploadListDownloadRenameDelete() throws Exception {
        Uri redirect = browserRedirect(EMAIL);
        // The redirect's query holds the access code and pod id; result code 0 means signed in,
        // after which a token is stored.
        assertEquals(0, signIn(redirect.getQueryParameter("accesscode"), redirect.getQueryParameter("pod_id")).getCode());
        String token = CredentialPrefs.getToken();
        assertFalse(TextUtils.isEmpty(token));

        String folder = PathUtils.buildUserPath("filesync") + "/Reports";
        assertEquals(0, run(new CreateFolderRequest(token, folder)).getCode());
        // The parent's listing on the stub must now contain the new folder's path.
        assertTrue(server.list(PathUtils.getParentPath(folder)).contains(folder));

        byte[] data = new byte[5000];
        // A fixed seed gives the same 5000 bytes on every run.
        new Random(4).nextBytes(data);
        File local = new File(Host.context().getCacheDir(), "q3.bin");
        Files.write(local.toPath(), data);
        // Uploads the local file into the folder under its own name, which gives the path on the
        // next line.
        assertEquals(0, run(SyncTarget.create(token, local.getPath(), folder, folder, null)).getCode());
        String path = folder + "/q3.bin";
        assertArrayEquals(data, server.readFile(path));

        // Listing the folder fills SyncCache, and the loop looks up the uploaded file in it by
        // path.
        assertEquals(0, run(new FolderSyncRequest(token, folder, folder)).getCode());
        FileItem listed = null;
        for (SyncItem item : SyncCache.getInstance().getEntries(folder)) {
            if (item.isFile() && path.equals(item.getRelativePath())) {
                listed = (FileItem) item;
            }
        }
        assertNotNull("the upload is listed", listed);
        assertEquals(data.length, listed.getFileSize());

        // Run in line, as the app does for downloads; the response's prompt is the path of the
        // downloaded local file.
        BaseResponse download = RequestExecutorService.executeRequest(new FileDownloadRequest(path, "1"));
        assertTrue("downloaded: " + download.getCode(), download instanceof PromptResponse);
        assertArrayEquals(data, Files.readAllBytes(new File(((PromptResponse) download).getPrompt()).toPath()));

        String renamed = folder + "/q3-final.bin";
        // Moving within the same folder to a new name is a rename, so the old path then reads as
        // null on the stub.
        assertEquals(0, run(new MoveRequest(token, path, path, renamed, renamed, false)).getCode());
        assertArrayEquals(data, server.readFile(renamed));
        assertEquals(null, server.readFile(path));

        // The delete answers with an IntResponse whose value is 0, and the folder is left empty.
        BaseResponse deleted = run(new SyncItemsRequest(token, renamed, renamed, true));
        assertEquals(0, ((IntResponse) deleted).getValue());
        assertTrue(server.list(folder).isEmpty());
    }

    /** The token service refuses an unknown access code with 401: the sign-in ends with 16, no token kept. */
    @Test
    public void unknownAccessCodeIsAnAuthorizationError() throws Exception {
        Uri redirect = browserRedirect(EMAIL);
        // Prefixing the real code makes one the token service does not know; it answers 401, and
        // the sign-in ends with 16.
        assertEquals(16, signIn("not-" + redirect.getQueryParameter("accesscode"), redirect.getQueryParameter("pod_id")).getCode());
        assertTrue(TextUtils.isEmpty(CredentialPrefs.getToken()));
    }

    /** 404 is "not found" (15) for a listing, a download, and a folder whose parent is missing. */
    @Test
    public void missingPathsAreNotFound() throws Exception {
        Uri redirect = browserRedirect(EMAIL);
        assertEquals(0, signIn(redirect.getQueryParameter("accesscode"), redirect.getQueryParameter("pod_id")).getCode());
        String token = CredentialPrefs.getToken();
        String missing = PathUtils.buildUserPath("filesync") + "/nowhere";
        // A missing folder listing, a file under it and a subfolder under it each come back as 15.
        assertEquals(15, run(new FolderSyncRequest(token, missing, missing)).getCode());
        assertEquals(15, RequestExecutorService.executeRequest(new FileDownloadRequest(missing + "/a.txt", "1")).getCode());
        assertEquals(15, run(new CreateFolderRequest(token, missing + "/sub")).getCode());
    }
}
