/*
 * Static helpers shared by the screen tests. They drive the main looper, wait for Glide, reach
 * grid cells and the shown viewer page, long-press and pick menu entries, and read back started
 * intents. They also derive a gallery's resource arrays and asset paths from its name. Two fakes
 * complete the set: a Resources shadow that rewrites one photo_files entry, and a MediaStore
 * provider that accepts rows by file path.
 */
package com.mivorio.dev802625.app908685;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests do as a user would: wait for the main looper and the image loads, long-press and
 * pick from the context menu, pick from the toolbar; and what they read back.
 */
final class Screens {
    static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private Screens() {
    }

    static void settle() {
        // Runs every task queued on the main looper, which is needed after any action whose effect
        // the app posts rather than applies at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Glide decodes off the main thread and posts the result back to it. */
    static ImageView awaitImage(ImageView view) throws InterruptedException {
        // Polls at most 100 times with 50 ms sleeps, about five seconds, idling the looper each
        // round so that Glide's posted result is delivered; a drawable already present skips the
        // wait.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            settle();
            Thread.sleep(50);
        }
        assertNotNull("no image arrived", view.getDrawable());
        return view;
    }

    static View gridItem(Activity grid, int position) {
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        settle();
        // Throws NullPointerException when no holder is laid out for that position; settle first
        // lets the recycler lay out.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The page that the pager shows. */
    static View shownPage(FragmentActivity viewer) {
        settle();
        for (Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
            // Only the pager's current fragment is user-visible, so the first such fragment is the
            // shown page.
            if (fragment.getUserVisibleHint()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    static View shownPhoto(FragmentActivity viewer) {
        return shownPage(viewer).findViewById(R.id.photo);
    }

    /** Long-presses the view and returns the entries of the context menu that opens. */
    static ListView longPress(View view) {
        assertTrue(view.performLongClick());
        settle();
        // The context menu appears as the latest AlertDialog, whose list holds the menu entries.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** Long-presses the view and picks the context menu entry with that title. */
    static void longPressAndPick(View view, int titleRes) {
        ListView list = longPress(view);
        String title = view.getContext().getString(titleRes);
        for (int i = 0; i < list.getCount(); i++) {
            // Entries are matched by displayed text, so the string resource must equal the item
            // title exactly.
            if (title.equals(list.getItemAtPosition(i).toString())) {
                shadowOf(list).performItemClick(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no context menu entry " + title);
    }

    /** Picks the toolbar's menu item, as a tap on it or on its overflow entry does. */
    static void pickOption(Activity activity, int itemId) {
        settle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull("no menu item " + itemId, toolbar.getMenu().findItem(itemId));
        // performIdentifierAction runs the item as a tap would, even when the item sits in the
        // overflow.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    static Intent nextStarted(Activity activity) {
        // Pops the next recorded start from the application's queue. Each call consumes one start,
        // and null means none is left.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    /** The intent inside a chooser, after checking that it is one. */
    static Intent chosen(Intent chooser) {
        assertNotNull("nothing started", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static String[] array(Activity activity, String gallery, String name) {
        // Resource names are the gallery, an underscore and the suffix: Gallery208921 with
        // photo_files gives Gallery208921_photo_files. An unknown name yields id 0, and
        // getStringArray then throws.
        int id = activity.getResources().getIdentifier(gallery + "_" + name, "array", activity.getPackageName());
        return activity.getResources().getStringArray(id);
    }

    static String assetPath(String gallery, String fileName) {
        // Gallery208921 and photo_2.jpg give
        // Gallery208921/gallery_908685_802625_208921/photo_2.jpg, with the digits after Gallery
        // repeated in the folder name.
        return gallery + "/gallery_908685_802625_" + gallery.substring("Gallery".length()) + "/" + fileName;
    }

    static String photoPath(Activity activity, String gallery, int position) {
        return assetPath(gallery, array(activity, gallery, "photo_files")[position]);
    }

    /** The placeholders are solid colours, one for each photo. */
    static void assertColourOf(Activity activity, String assetPath, Bitmap shown) throws IOException {
        byte[] asset = assetBytes(activity, assetPath);
        // One pixel at (1,1) is enough because each placeholder is a single colour, whatever size
        // it was decoded at.
        assertEquals(BitmapFactory.decodeByteArray(asset, 0, asset.length).getPixel(1, 1), shown.getPixel(1, 1));
    }

    static byte[] assetBytes(Activity activity, String path) throws IOException {
        InputStream in = activity.getAssets().open(path);
        // Sizes the buffer from available() and asserts that one read fills it.
        byte[] bytes = new byte[in.available()];
        assertEquals(bytes.length, in.read(bytes));
        in.close();
        return bytes;
    }

    /**
     * The last start is an ATTACH_DATA chooser for the MediaStore row of the photo's copy, which
     * is named name in the Pictures folder.
     */
    static void assertWallpaperOffered(Activity activity, LegacyMediaStore mediaStore, String name,
                                       String gallery, int position) throws IOException {
        Intent attach = chosen(nextStarted(activity));
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The copy is looked for in this folder under the public Pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Goku Super Wallpapers");
        File copy = new File(folder, name);
        // The latest inserted MediaStore path must be this copy, and the URI id equals the insert
        // count, because LegacyMediaStore numbers rows from 1.
        assertEquals(copy.getAbsolutePath(), mediaStore.paths.get(mediaStore.paths.size() - 1));
        assertEquals(Uri.parse("content://media/external/images/media/" + mediaStore.paths.size()), attach.getData());
        // The copy must match the photo asset byte for byte.
        assertArrayEquals(assetBytes(activity, photoPath(activity, gallery, position)), Files.readAllBytes(copy.toPath()));
    }

    /**
     * The app's resources, but for one entry of the galleries' photo_files arrays, which reads as
     * entry once a test sets it, in that test alone (each test has an application of its own).
     */
    @Implements(Resources.class)
    public static final class PhotoFileEntry extends ShadowResources {
        /**
         * Static, so that the shadow Robolectric creates for any Resources object sees what the
         * test set.
         */
        static int position;
        static String entry;
        /**
         * The statics outlive the test. Comparing applications is what turns the override off once
         * another test's application is current.
         */
        static Object application;

        @RealObject
        private Resources resources;

        static void set(int position, String entry) {
            PhotoFileEntry.position = position;
            PhotoFileEntry.entry = entry;
            application = RuntimeEnvironment.getApplication();
        }

        @Implementation
        protected String[] getStringArray(int id) {
            // Calls the real getStringArray, bypassing this shadow, to get the resource's own
            // array.
            String[] array = reflector(ResourcesReflector.class, resources).getStringArray(id);
            // Only arrays whose entry name ends in _photo_files are changed, such as
            // Gallery208913_photo_files; position must lie within that array or the store throws.
            if (application == RuntimeEnvironment.getApplication() && resources.getResourceEntryName(id).endsWith("_photo_files")) {
                array[position] = entry;
            }
            return array;
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            String[] getStringArray(int id);
        }
    }

    /**
     * The tests' MediaStore: the app targets SDK 28, where a row may be inserted for a file by its
     * path (_data), while the host's own fake MediaStore refuses that as Android 11+ does.
     */
    static final class LegacyMediaStore extends ContentProvider {
        /**
         * Insertion order gives the row id: the path at index i has id i + 1.
         */
        final List<String> paths = new ArrayList<>();

        static LegacyMediaStore install() {
            LegacyMediaStore store = new LegacyMediaStore();
            ShadowContentResolver.registerProviderInternal("media", store);
            return store;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            // Takes the first selection argument as the file path. A known path returns its row
            // id, and an unknown one returns an empty cursor.
            int index = paths.indexOf(args[0]);
            if (index >= 0) {
                cursor.addRow(new Object[]{index + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString("_data"));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
