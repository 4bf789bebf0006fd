/*
 * Signs ann in against a fresh stub server, then uploads through the FAB's upload dialog. One test
 * feeds the app a GET_CONTENT result with two URIs, and the other feeds it the result of the app's
 * own media picker over two images. Each test waits for the stub's filesync folder to hold exactly
 * two entries and compares their bytes with what was supplied. pick and choose are shared helpers;
 * both expect the main screen to be showing.
 */
package net.evvotec.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import net.evvotec.sync.ui.MainActivity;
import net.evvotec.sync.ui.mediapicker.MediaPickerActivity;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** Job 11: upload from the device through the FAB's upload option. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SignIn.server();
        // Granted on the shadow application so that a runtime check of the permission finds it
        // already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Two files picked through GET_CONTENT reach the stub with their bytes and show in the folder. */
    @Test
    public void uploadsTwoPickedFiles() throws Exception {
        MainActivity main = SignIn.signIn();
        byte[] a = "first file".getBytes();
        // 2 * 1024 * 1024 + 12345 = 2109497 bytes, just over 2 MiB, next to a ten-byte text file.
        byte[] b = OtherApp.bytes(2 * 1024 * 1024 + 12345);
        pick(main, OtherApp.file("a.txt", a), OtherApp.file("big.bin", b));
        // Waits up to 20000 ms for exactly two entries; on failure the message shows the folder's
        // listing.
        assertTrue(server.list("/ann/filesync").toString(), Host.settle(() -> server.list("/ann/filesync").size() == 2, 20000));
        assertArrayEquals(a, server.readFile("/ann/filesync/a.txt"));
        assertArrayEquals(b, server.readFile("/ann/filesync/big.bin"));
        // The names come from the rendered rows, so this waits until the folder list has
        // refreshed.
        assertTrue(Host.settle(() -> names(main).containsAll(List.of("a.txt", "big.bin")), 10000));
    }

    /** Two photos chosen in the app's media picker (990) reach the stub whole. */
    @Test
    public void uploadsPhotosFromMediaPicker() throws Exception {
        // Installed before the images are added and before sign-in, so both are in place when the
        // picker queries for them.
        MediaStoreHost.install();
        byte[] a = OtherApp.bytes(5000);
        byte[] b = OtherApp.bytes(6000);
        MediaStoreHost.addImage("IMG_1.jpg", a);
        MediaStoreHost.addImage("IMG_2.jpg", b);
        MainActivity main = SignIn.signIn();
        choose(main, R.string.import_media_item);
        // The picker is only recorded as started for a result; Host.start then creates it as the
        // system would.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        MediaPickerActivity picker = (MediaPickerActivity) Host.start(request.intent);
        GridView grid = picker.findViewById(R.id.images_grid);
        // The first two grid cells are tapped, so the first two images are the ones selected.
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        Menu menu = picker.getActionMode().getMenu();
        ((MenuBuilder) menu).performItemAction(menu.getItem(0), 0);
        // Robolectric doesn't pass one activity's result to another by itself, so the picker's
        // code and intent are handed to main with receiveResult.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(server.list("/ann/filesync").toString(), Host.settle(() -> server.list("/ann/filesync").size() == 2, 20000));
        assertArrayEquals(a, server.readFile("/ann/filesync/IMG_1.jpg"));
        assertArrayEquals(b, server.readFile("/ann/filesync/IMG_2.jpg"));
    }

    /** Opens the FAB's upload option, chooses "other files" and answers the picker with the URIs. */
    static void pick(MainActivity main, Uri... uris) {
        choose(main, R.string.upload_other_files_item);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Intent result = new Intent();
        // The first URI seeds the ClipData with an empty label and the rest are added as items, so
        // at least one URI is needed; an empty call fails on uris[0].
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        result.setClipData(clip);
        // Answers the recorded GET_CONTENT request with RESULT_OK, as a picking app would.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, result);
    }

    /** FAB, its upload entry, then the option in the upload dialog and OK. */
    static void choose(MainActivity main, int option) {
        main.findViewById(R.id.menu_button).performClick();
        ListView options = main.findViewById(R.id.options_list);
        Host.settle(50);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // The upload entry is found by item id; getView builds a fresh row for that position
            // and its icon is clicked. Every position with that id gets a click.
            if (options.getAdapter().getItemId(i) == R.id.menu_item_upload) {
                options.getAdapter().getView(i, null, options).findViewById(R.id.icon).performClick();
            }
        }
        Host.settle(100);
        // Taps the dialog entry whose text is the given string, then presses OK, the positive
        // button.
        Ui.choose(main, option);
        Ui.button(main, DialogInterface.BUTTON_POSITIVE);
    }

    /** Names listed in the current folder. */
    static List<String> names(Activity main) {
        List<String> names = new ArrayList<>();
        ListView list = main.findViewById(R.id.structure_list);
        // getChildCount counts only the rows laid out at the time, not every item in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.structure_element_name)).getText().toString());
        }
        return names;
    }
}
