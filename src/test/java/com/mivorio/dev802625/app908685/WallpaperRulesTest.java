/*
 * Runs every test once for each of eight screens, four gallery names each paired with two screen
 * classes, and triggers set-as-wallpaper through whichever control that screen has. The same
 * POSITION goes into the launch intent, the grid item pressed and the expected photo path, so
 * every check points at one photo. Each test starts from a newly installed media store and a fully
 * set-up screen. It then varies only the permission state and which activities resolve, and reads
 * the outcome from Robolectric shadows: the last permission request, started intents, the latest
 * dialog, the wallpaper bitmap and toasts.
 */
package com.mivorio.dev802625.app908685;

import static com.mivorio.dev802625.app908685.Screens.gridItem;
import static com.mivorio.dev802625.app908685.Screens.longPressAndPick;
import static com.mivorio.dev802625.app908685.Screens.nextStarted;
import static com.mivorio.dev802625.app908685.Screens.photoPath;
import static com.mivorio.dev802625.app908685.Screens.pickOption;
import static com.mivorio.dev802625.app908685.Screens.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The rules that set-as-wallpaper rests on, on each of the eight screens that offer it: the
 * storage permission, and what happens when no app takes the "set as" chooser.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WallpaperRulesTest {
    private static final int POSITION = 2;

    /**
     * The test name is the screen class, since each gallery name appears for two classes.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {"Gallery208913", Gallery208913.class}, {"Gallery208913", Gallery208913_Content.class},
                {"Gallery208921", Gallery208921.class}, {"Gallery208921", Gallery208921_Content.class},
                {"Gallery208922", Gallery208922.class}, {"Gallery208922", Gallery208922_Content.class},
                {"Gallery208924", Gallery208924.class}, {"Gallery208924", Gallery208924_Content.class}});
    }

    private final String gallery;
    private final Class<? extends MivorioActivity> screenClass;
    private Screens.LegacyMediaStore mediaStore;
    private MivorioActivity screen;

    public WallpaperRulesTest(String gallery, Class<? extends MivorioActivity> screenClass) {
        this.gallery = gallery;
        this.screenClass = screenClass;
    }

    @Before
    public void openScreen() {
        // The media store is installed before the screen is built, so it is in place while the
        // screen starts; the returned instance is kept for the offer check.
        mediaStore = Screens.LegacyMediaStore.install();
        Intent intent = new Intent().putExtra("index_position", POSITION);
        screen = Robolectric.buildActivity(screenClass, intent).setup().get();
        settle();
    }

    /** A grid acts on the photo long-pressed, a viewer on the photo shown. */
    private void setAsWallpaper() {
        if (screen.findViewById(R.id.recycler) != null) {
            longPressAndPick(gridItem(screen, POSITION), R.string.photo_context_menu_wallpaper);
        } else {
            pickOption(screen, R.id.set_as_wallpaper);
        }
    }

    private void grant() {
        // Grants the permission on the shadow application, so permission checks the screen makes
        // afterwards succeed.
        shadowOf(screen.getApplication()).grantPermissions(Screens.WRITE);
    }

    private void assertStoragePermissionRequested() {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertNotNull("no permission requested", request);
        // Code 2 is the one the tests feed back into onRequestPermissionsResult, so the two must
        // match.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Screens.WRITE}, request.requestedPermissions);
    }

    @Test
    public void withoutPermissionItIsRequestedAndTheWallpaperOfferedOnlyOnceGranted() throws Exception {
        setAsWallpaper();
        assertStoragePermissionRequested();
        // Robolectric records requestPermissions as a started activity with this action; the null
        // that follows shows nothing else, such as the chooser, started before an answer.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(screen).getAction());
        assertNull(nextStarted(screen));

        screen.onRequestPermissionsResult(2, new String[]{Screens.WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(nextStarted(screen));

        // The grant reaches the shadow before the granted result is delivered, so a permission
        // check by the screen at that point agrees with the result.
        grant();
        screen.onRequestPermissionsResult(2, new String[]{Screens.WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Screens.assertWallpaperOffered(screen, mediaStore, "wallpaper.jpg", gallery, POSITION);
    }

    @Test
    public void aDialogExplainsThePermissionWhereThePlatformAsks() {
        // With the rationale flag set for WRITE, the screen must show its explanation dialog
        // instead of asking straight away.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Screens.WRITE, true);

        setAsWallpaper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.file_save_permission_request), message.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // The negative button must leave no permission request behind.
        assertNull(shadowOf(screen).getLastRequestedPermission());

        // A second attempt shows the dialog again, and its positive button leads to the same
        // request as the path without a rationale.
        setAsWallpaper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertStoragePermissionRequested();
    }

    @Test
    @Config(shadows = Screens.PhotoFileEntry.class)
    public void aPhotoFileNameWithoutADotCrashesNothing() {
        grant();
        // The entry at POSITION gets a name with no extension; the screen must neither throw nor
        // start anything.
        Screens.PhotoFileEntry.set(POSITION, "photo_3");
        setAsWallpaper();
        assertNull(nextStarted(screen));
    }

    @Test
    public void withNoChooserAppTheSetWallpaperScreenOpens() {
        grant();
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents
        // that no registered activity resolves, so only the intents added here can start.
        shadowOf(screen.getApplication()).checkActivities(true);
        ComponentName picker = new ComponentName("org.example.wallpapers", "org.example.wallpapers.Picker");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The picker takes only ACTION_SET_WALLPAPER in the default category, so the chooser fails
        // to resolve while this fallback resolves.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(picker, filter);

        setAsWallpaper();
        Intent started = nextStarted(screen);
        // Any chooser intents recorded before the fallback are skipped, so the assertion sees the
        // first other intent.
        while (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) {
            started = nextStarted(screen);
        }
        assertNotNull("nothing started", started);
        assertEquals(Intent.ACTION_SET_WALLPAPER, started.getAction());
    }

    @Test
    public void withNoAppAtAllTheWallpaperIsSetDirectlyAndItsSuccessToastedOnce() throws Exception {
        grant();
        // No activity is registered at all, so both the chooser and the set-wallpaper screen fail
        // to resolve and the screen has to set the bitmap itself.
        shadowOf(screen.getApplication()).checkActivities(true);

        setAsWallpaper();
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull("no wallpaper set", wallpaper);
        // The colour check ties the wallpaper to the photo at POSITION of this gallery rather than
        // to any bitmap.
        Screens.assertColourOf(screen, photoPath(screen, gallery, POSITION), wallpaper);

        // The platform announces each change; only the one started here is toasted.
        screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        settle();
        assertEquals(screen.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        // A second change broadcast must not add a toast, so the count stays at one.
        screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        settle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
