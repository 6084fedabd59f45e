/*
 * Reads from the app's content provider the way a receiving app would. It checks the query
 * columns, the MIME type, and the bytes from both a plain and a typed asset descriptor, each
 * compared with the asset read directly. The second test fixes the behaviour for a path with no
 * asset: opening fails with the unable_to_open_file message, yet the query still returns a row
 * with a display name and no size column.
 */
package com.mivorio.dev802625.app908685;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serving a shared photo: what an app that receives the share reads through the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    /**
     * The provider maps the URI path straight onto an asset path, so BASE plus an asset path
     * addresses that asset.
     */
    private static final String BASE = "content://com.mivorio.dev802625.app908685.provider.FileAssetProvider/";
    private static final String PATH = "Gallery208921/gallery_908685_802625_208921/photo_2.jpg";

    /**
     * The activity only supplies a context and a content resolver here.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final ContentResolver resolver = activity.getContentResolver();

    @Test
    public void servesTheAssetsDetailsAndBytes() throws IOException {
        Uri uri = Uri.parse(BASE + PATH);
        byte[] asset = Screens.assetBytes(activity, PATH);

        Cursor row = resolver.query(uri, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("photo_2.jpg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
        assertEquals(asset.length, row.getLong(row.getColumnIndex(MediaStore.MediaColumns.SIZE)));
        assertEquals("image/jpeg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        // The DATA column holds just the file name, not a filesystem path.
        assertEquals("photo_2.jpg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)));
        row.close();
        assertEquals("image/jpeg", resolver.getType(uri));

        // Both descriptor routes must yield exactly the asset's bytes, no more and no fewer.
        assertArrayEquals(asset, read(resolver.openAssetFileDescriptor(uri, "r")));
        assertArrayEquals(asset, read(resolver.openTypedAssetFileDescriptor(uri, "image/*", null)));
    }

    @Test
    public void anUnknownPathIsNotFoundAndHasNoSize() throws IOException {
        Uri uri = Uri.parse(BASE + "Gallery208921/gallery_908685_802625_208921/missing.jpg");
        // The message is formatted with the URI itself, so the expected text names the missing
        // URI.
        String message = activity.getString(R.string.unable_to_open_file, uri);

        try {
            resolver.openAssetFileDescriptor(uri, "r");
            fail("opened a missing asset");
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }
        try {
            resolver.openTypedAssetFileDescriptor(uri, "image/*", null);
            fail("opened a missing asset");
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }

        Cursor row = resolver.query(uri, null, null, null, null);
        assertTrue(row.moveToFirst());
        // An index of -1 means the row has no SIZE column at all, rather than a size of zero.
        assertEquals(-1, row.getColumnIndex(MediaStore.MediaColumns.SIZE));
        assertEquals("missing.jpg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
        row.close();
    }

    private static byte[] read(AssetFileDescriptor descriptor) throws IOException {
        // Reads exactly getLength bytes. A single read may return fewer, hence the loop, and a -1
        // before the end fails the test.
        byte[] bytes = new byte[(int) descriptor.getLength()];
        InputStream in = descriptor.createInputStream();
        int read = 0;
        while (read < bytes.length) {
            int n = in.read(bytes, read, bytes.length - read);
            assertFalse("the descriptor ended early", n < 0);
            read += n;
        }
        in.close();
        return bytes;
    }
}
