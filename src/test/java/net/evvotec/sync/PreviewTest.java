/*
 * Taps rows in the signed-in file list and checks what the preview page shows, with files put on
 * the stub before signing in. NATIVE graphics mode lets Bitmap drawing, PNG encoding and pixel
 * reads give real pixels, which the red check needs. The text test also follows the open action to
 * the ACTION_VIEW intent and reads its URI. The image test waits for both the row thumbnail and
 * the preview picture. The last test deletes the file after the list has loaded and expects the
 * not-found message on the page.
 */
package net.evvotec.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import net.evvotec.sync.ui.MainActivity;
import net.evvotec.sync.ui.fragments.FileViewFragment;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** Job 9: tapping a file previews it (text, image), the open action hands it to a viewer app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {
    /**
     * A fresh stub for each test, stopped in tearDown.
     */
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SignIn.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A text file shows its text; open hands out ACTION_VIEW with a URI reading the stub's bytes. */
    @Test
    public void textFilePreviewsAndOpens() throws Exception {
        server.putFile("/ann/filesync/notes.txt", "hello preview".getBytes());
        MainActivity main = SignIn.signIn();
        Files.tap(main, "notes.txt");
        // The preview text must equal the file's stored content exactly.
        assertEquals("hello preview", Files.preview(main));
        View page = Files.page(main).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.preview_fragment_content).getVisibility());

        // The open action starts an activity; getNextStartedActivity takes its intent off the
        // queue.
        Files.action(main, R.id.menu_item_open_file);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The URI handed to the viewer must give the same bytes the stub holds for the file.
        assertArrayEquals(server.readFile("/ann/filesync/notes.txt"),
                Files.read(main.getContentResolver().openInputStream(view.getData())));
    }

    /** An image file's row shows the stub's thumbnail and its preview shows the picture. */
    @Test
    public void imageFilePreviewsItsPicture() throws Exception {
        // A solid 64x48 red bitmap saved as PNG; PNG is lossless, so the centre pixel decodes back
        // to exactly Color.RED.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.putFile("/ann/filesync/red.png", png.toByteArray());
        MainActivity main = SignIn.signIn();
        ImageView icon = Files.row(main, "red.png").findViewById(R.id.structure_element_icon);
        // The thumbnail loads in the background, so the test waits up to 10 s for the row icon to
        // turn red.
        assertTrue("the row shows the thumbnail", Host.settle(() -> red(icon.getDrawable()), 10000));

        Files.tap(main, "red.png");
        // The image view exists only once the preview page has loaded, hence the null check before
        // reading its drawable.
        assertTrue("the picture shows", Host.settle(() -> Files.page(main).getView().findViewById(R.id.image_view) != null
                && red(((ImageView) Files.page(main).getView().findViewById(R.id.image_view)).getDrawable()), 10000));
        Host.screenshot(main, "image-preview");
    }

    /** A file the server has deleted since the list loaded ends in the not-found message. */
    @Test
    public void deletedFileShowsNotFound() throws Exception {
        server.putFile("/ann/filesync/gone.txt", "soon gone".getBytes());
        MainActivity main = SignIn.signIn();
        // Deleted after signing in, so the list still shows the file but fetching it finds
        // nothing.
        server.delete("/ann/filesync/gone.txt");
        Files.tap(main, "gone.txt");
        String message = main.getString(R.string.file_not_found_error_text);
        // The page's view can still be null while the fragment is being created, so that is
        // checked before the error text is read.
        assertTrue(Host.settle(() -> Files.page(main).getView() != null && message.equals(
                ((TextView) Files.page(main).getView().findViewById(R.id.file_error_text)).getText().toString()), 10000));
        assertEquals(View.VISIBLE, Files.page(main).getView().findViewById(R.id.file_error_text).getVisibility());
    }

    /**
     * True only for a BitmapDrawable whose centre pixel is exactly Color.RED; for the 64x48
     * picture that is pixel (32, 24). Placeholders or other drawable types give false, so a
     * waiting settle keeps trying.
     */
    private static boolean red(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == Color.RED;
    }
}
