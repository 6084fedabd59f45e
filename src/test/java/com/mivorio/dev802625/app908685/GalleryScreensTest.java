/*
 * Runs the same user-level checks once for each of the four galleries, each pairing a grid
 * activity with its _Content viewer activity. Tests open screens through Robolectric, act through
 * the Screens helpers, and compare what is displayed, shared or copied with that gallery's asset
 * bytes and resource arrays, whose names derive from the gallery string. Images arrive
 * asynchronously, so every image assertion first waits in awaitImage. Each run gets a fresh
 * application, so the state one test changes does not reach the next.
 */
package com.mivorio.dev802625.app908685;

import static com.mivorio.dev802625.app908685.Screens.array;
import static com.mivorio.dev802625.app908685.Screens.assetBytes;
import static com.mivorio.dev802625.app908685.Screens.awaitImage;
import static com.mivorio.dev802625.app908685.Screens.chosen;
import static com.mivorio.dev802625.app908685.Screens.gridItem;
import static com.mivorio.dev802625.app908685.Screens.longPressAndPick;
import static com.mivorio.dev802625.app908685.Screens.nextStarted;
import static com.mivorio.dev802625.app908685.Screens.photoPath;
import static com.mivorio.dev802625.app908685.Screens.pickOption;
import static com.mivorio.dev802625.app908685.Screens.settle;
import static com.mivorio.dev802625.app908685.Screens.shownPage;
import static com.mivorio.dev802625.app908685.Screens.shownPhoto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The jobs of each gallery, its grid and its viewer, as a user does them.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryScreensTest {
    /**
     * Shared URIs must be this root followed by the photo's asset path, the same form the provider
     * test uses.
     */
    private static final String PROVIDER = "content://com.mivorio.dev802625.app908685.provider.FileAssetProvider/";

    /**
     * The name pattern labels each run with its gallery string, so a failure shows which gallery
     * broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> galleries() {
        // Each row holds the gallery string, which prefixes the resource arrays and asset folder,
        // followed by the grid class and the viewer class.
        return Arrays.asList(new Object[][]{
                {"Gallery208913", Gallery208913.class, Gallery208913_Content.class},
                {"Gallery208921", Gallery208921.class, Gallery208921_Content.class},
                {"Gallery208922", Gallery208922.class, Gallery208922_Content.class},
                {"Gallery208924", Gallery208924.class, Gallery208924_Content.class}});
    }

    private final String gallery;
    private final Class<? extends MivorioActivity> gridClass;
    private final Class<? extends MivorioActivity> viewerClass;

    public GalleryScreensTest(String gallery, Class<? extends MivorioActivity> gridClass,
                              Class<? extends MivorioActivity> viewerClass) {
        this.gallery = gallery;
        this.gridClass = gridClass;
        this.viewerClass = viewerClass;
    }

    private MivorioActivity openGrid() {
        return Robolectric.setupActivity(gridClass);
    }

    private MivorioActivity openViewer(int position) {
        // The viewer reads its start page from the index_position extra. settle then runs the
        // posted work, so pages exist before a test inspects them.
        Intent intent = new Intent().putExtra("index_position", position);
        MivorioActivity viewer = Robolectric.buildActivity(viewerClass, intent).setup().get();
        settle();
        return viewer;
    }

    @Test
    public void gridShowsASquareThumbnailOfEachPhoto() throws Exception {
        MivorioActivity grid = openGrid();
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        String[] thumbnails = array(grid, gallery, "photo_index_files");
        // The grid must hold one cell per entry of this gallery's photo_index_files array.
        assertEquals(thumbnails.length, recycler.getAdapter().getItemCount());
        assertTrue(recycler.getLayoutManager() instanceof GridLayoutManager);

        for (int i = 0; i < thumbnails.length; i++) {
            View item = gridItem(grid, i);
            ImageView thumbnail = awaitImage(item.findViewById(R.id.thumbnail));
            // Squareness is checked on the declared layout params, not on a measured size.
            assertEquals(thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height);
            assertShows(thumbnail, Screens.assetPath(gallery, thumbnails[i]));
            // Mirrors ItemSpacingDecoration at 4 dp with the same int truncation: at density 1.0
            // the spacing is 4 px and the left offset 2.
            float spacing = 4 * grid.getResources().getDisplayMetrics().density;
            assertEquals((int) (spacing / 2), recycler.getLayoutManager().getLeftDecorationWidth(item));
        }
        // The grid layout must carry an ad container that is a LinearLayout.
        assertTrue(grid.findViewById(R.id.contentAdLayout) instanceof LinearLayout);
    }

    @Test
    public void tappingAThumbnailOpensTheViewerOnThatPhoto() {
        MivorioActivity grid = openGrid();
        // Position 1 rather than 0 shows that the index really travels to the viewer.
        gridItem(grid, 1).performClick();

        Intent started = nextStarted(grid);
        assertEquals(viewerClass.getName(), started.getComponent().getClassName());
        // The recorded intent is replayed into a real viewer to prove that its extra selects page
        // 1.
        MivorioActivity viewer = Robolectric.buildActivity(viewerClass, started).setup().get();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void viewerShowsEachPhotoWithItsTitleAndCaption() throws Exception {
        MivorioActivity viewer = openViewer(1);
        // Captions start hidden on the page opened.
        assertPage(viewer, 1, View.GONE);
        assertTrue(viewer.findViewById(R.id.contentAdLayout) instanceof LinearLayout);

        ViewPager pager = viewer.findViewById(R.id.pager);
        // Moving to page 2 checks that a page other than the starting one is filled correctly.
        pager.setCurrentItem(2);
        assertPage(viewer, 2, View.GONE);

        // The captions flag shows them on the page shown and on the pages swiped to.
        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, shownPage(viewer).findViewById(R.id.captions_panel).getVisibility());
        // Going back to page 0 checks a page shown after the flag changed.
        pager.setCurrentItem(0);
        assertPage(viewer, 0, View.VISIBLE);
    }

    private void assertPage(FragmentActivity viewer, int position, int captions) throws Exception {
        View page = shownPage(viewer);
        // Title and caption come from the photo_titles and photo_captions arrays at the page's own
        // index.
        assertEquals(array(viewer, gallery, "photo_titles")[position], ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(array(viewer, gallery, "photo_captions")[position], ((TextView) page.findViewById(R.id.caption)).getText().toString());
        assertEquals(captions, page.findViewById(R.id.captions_panel).getVisibility());
        assertShows(awaitImage(page.findViewById(R.id.photo)), photoPath(viewer, gallery, position));
    }

    /** The view shows that asset, decoded to ARGB_8888 as GlideConfiguration asks. */
    private static void assertShows(ImageView view, String assetPath) throws IOException {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
        Screens.assertColourOf((Activity) view.getContext(), assetPath, shown);
    }

    @Test
    public void sharingOffersThePhotoThroughTheProvider() throws IOException {
        MivorioActivity grid = openGrid();
        // Sharing is checked from three entry points: the grid's long-press menu, the viewer's
        // toolbar and the viewer photo's long-press menu.
        longPressAndPick(gridItem(grid, 2), R.string.photo_context_menu_share);
        assertShared(grid, 2);

        MivorioActivity viewer = openViewer(1);
        pickOption(viewer, R.id.share);
        assertShared(viewer, 1);
        longPressAndPick(shownPhoto(viewer), R.string.photo_context_menu_share);
        assertShared(viewer, 1);
    }

    private void assertShared(Activity activity, int position) throws IOException {
        // A share must be an ACTION_SEND wrapped in a chooser, typed image/jpeg.
        Intent send = chosen(nextStarted(activity));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String path = photoPath(activity, gallery, position);
        // The stream is the provider root plus the asset path of the photo at that position in
        // photo_files.
        assertEquals(Uri.parse(PROVIDER + path), stream);

        InputStream in = activity.getContentResolver().openInputStream(stream);
        // Sizes the buffer from available(), reads once, and requires the bytes to equal the
        // asset's.
        byte[] shared = new byte[in.available()];
        in.read(shared);
        in.close();
        assertArrayEquals(assetBytes(activity, path), shared);
    }

    @Test
    @Config(shadows = Screens.PhotoFileEntry.class)
    public void aPhotoWithoutAFileIsNotShared() {
        MivorioActivity grid = openGrid();
        MivorioActivity viewer = openViewer(1);
        // A string read from the resources is never the literal "" itself.
        Screens.PhotoFileEntry.set(1, new String(""));

        // With position 1's file entry replaced, neither the grid's menu nor the viewer's toolbar
        // may start anything.
        longPressAndPick(gridItem(grid, 1), R.string.photo_context_menu_share);
        assertNull(nextStarted(grid));
        pickOption(viewer, R.id.share);
        assertNull(nextStarted(viewer));
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndOffersIt() throws IOException {
        // Registered before the grid opens, so every MediaStore insert in this test lands in this
        // store.
        Screens.LegacyMediaStore mediaStore = Screens.LegacyMediaStore.install();
        MivorioActivity grid = openGrid();
        // Copying into the public Pictures folder needs the write-storage permission, so it is
        // granted first.
        shadowOf(grid.getApplication()).grantPermissions(Screens.WRITE);

        longPressAndPick(gridItem(grid, 2), R.string.photo_context_menu_wallpaper);
        // Successive copies are expected as wallpaper.jpg, wallpaper1.jpg and wallpaper2.jpg, so
        // each offer writes a new file rather than overwriting the last.
        Screens.assertWallpaperOffered(grid, mediaStore, "wallpaper.jpg", gallery, 2);

        MivorioActivity viewer = openViewer(1);
        pickOption(viewer, R.id.set_as_wallpaper);
        Screens.assertWallpaperOffered(viewer, mediaStore, "wallpaper1.jpg", gallery, 1);
        longPressAndPick(shownPhoto(viewer), R.string.photo_context_menu_wallpaper);
        Screens.assertWallpaperOffered(viewer, mediaStore, "wallpaper2.jpg", gallery, 1);
    }

    @Test
    public void viewerOffersNoWallpaperWhereTheDeviceCannotSetOne() {
        // WallpaperManager.getInstance returns the shared manager, whose shadow then reports no
        // support before the viewer opens.
        WallpaperManager manager = WallpaperManager.getInstance(Robolectric.setupActivity(MainActivity.class));
        shadowOf(manager).setIsWallpaperSupported(false);
        MivorioActivity viewer = openViewer(0);

        Toolbar toolbar = viewer.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.share));
        // Sharing stays in the toolbar while the wallpaper item is left out.
        assertNull(toolbar.getMenu().findItem(R.id.set_as_wallpaper));
        // The photo's long-press menu then holds just one entry.
        assertEquals(1, Screens.longPress(shownPhoto(viewer)).getCount());
    }

    @Test
    public void upGoesToTheHomeScreen() {
        // Both the grid and the viewer must lead Up to the home screen.
        for (MivorioActivity screen : new MivorioActivity[]{openGrid(), openViewer(0)}) {
            Toolbar toolbar = screen.findViewById(R.id.toolbar);
            ImageButton up = null;
            // The Up arrow is the Toolbar's navigation ImageButton; if several are present, the
            // last one wins.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    up = (ImageButton) toolbar.getChildAt(i);
                }
            }
            assertNotNull("no Up button", up);
            up.performClick();

            Intent started = nextStarted(screen);
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}
