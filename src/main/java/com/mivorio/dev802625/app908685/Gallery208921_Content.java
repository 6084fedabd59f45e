/*
 * Shows a swipeable pager of photos whose asset paths, titles and captions come from three
 * parallel string-array resources, one PhotoViewerFragment per page. The adapter tracks live
 * fragments through weak references, which the captions toggle uses to update pages that already
 * exist; pages created later pick up the captionsVisible field. Sharing wraps an ACTION_SEND with
 * a content Uri built from the asset path. Setting a wallpaper first checks the storage
 * permission, then either streams the asset to WallpaperManager or copies it into the public
 * Pictures directory and offers an ACTION_ATTACH_DATA chooser. A wallpaper-changed receiver is
 * registered in onCreate and unregistered in onDestroy; it shows a success toast only while
 * wallpaperPending is set by a direct set.
 */
package com.mivorio.dev802625.app908685;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens to its own pager for page changes so captions follow the visible pages while the user
 * swipes.
 */
public class Gallery208921_Content extends MivorioActivity
    implements ViewPager.OnPageChangeListener
{
        /**
         * Pager adapter that builds each page from the string arrays and records which fragments
         * it has handed out, keyed by position.
         */
        public final class PhotoPagerAdapter
                extends FragmentStatePagerAdapter
        {

            /**
             * The page count comes only from the files array; getItem indexes titles and captions
             * with the same position, so those arrays must be at least as long.
             */
            public final int getCount()
            {
                return getResources().getStringArray(R.array.Gallery208921_photo_files).length;
            }

            public final Fragment getItem(int position)
            {
                Resources resources = getResources();
                // Without resources no page can be built, so the adapter returns no fragment.
                if(resources == null)
                {
                    return null;
                }
                String files[] = resources.getStringArray(R.array.Gallery208921_photo_files);
                String titles[] = resources.getStringArray(R.array.Gallery208921_photo_titles);
                String captions[] = resources.getStringArray(R.array.Gallery208921_photo_captions);
                if(files == null || titles == null || captions == null)
                {
                    return null;
                } else
                {
                    // The asset path uses the same folder prefix as getPhotoPath, and the fragment
                    // gets the current caption flag and the shared cache when it is created.
                    return PhotoViewerFragment.newInstance("Gallery208921/gallery_908685_802625_208921/" + files[position], titles[position], captions[position], captionsVisible, photoCache);
                }
            }

            public final Object instantiateItem(ViewGroup viewgroup, int pos)
            {
                // The superclass may return a fragment it already holds rather than a new one;
                // either way the map entry for this position is replaced.
                Object obj = super.instantiateItem(viewgroup, pos);
                if(obj != null)
                {
                    PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)obj;
                    // The old reference is cleared before the new one is stored, so no stale
                    // fragment stays reachable through the map for this position.
                    WeakReference<Fragment> weakreference = fragmentRefs.get(pos);
                    if(weakreference != null)
                    {
                        weakreference.clear();
                    }
                    fragmentRefs.put(pos, new WeakReference<Fragment>(photoviewerfragment));
                }
                return obj;
            }

            public final void destroyItem(ViewGroup viewgroup, int pos, Object obj)
            {
                // Only the reference is cleared; the key stays in the map, and the captions loop
                // then reads null for it and skips it.
                super.destroyItem(viewgroup, pos, obj);
                WeakReference<Fragment> weakreference = fragmentRefs.get(pos);
                if(weakreference != null)
                {
                    weakreference.clear();
                }
            }

            /**
             * Position to weak fragment reference; weak, so the map does not keep fragments alive
             * after the pager drops them. Read directly by the captions menu handler.
             */
            Map<Integer, WeakReference<Fragment>> fragmentRefs;

            public PhotoPagerAdapter(FragmentManager fragmentmanager)
            {
                super(fragmentmanager);
                fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
            }
        }

        /**
         * Receives wallpaper-changed broadcasts while the activity is alive; it has effect only
         * after a direct WallpaperManager set.
         */
        private final class WallpaperChangeReceiver extends BroadcastReceiver
        {

            public final void onReceive(Context context, Intent intent)
            {
                // The chooser path never sets wallpaperPending, so a wallpaper changed by another
                // app, or through the chooser, shows no toast here.
                if(wallpaperPending)
                {
                    Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                    // Reset after one toast, so later wallpaper changes stay silent.
                    wallpaperPending = false;
                }
            }

            /**
             * Created once by the outer constructor, so the same instance is registered in
             * onCreate and unregistered in onDestroy.
             */
            private WallpaperChangeReceiver()
            {
            }
        }


    public Gallery208921_Content()
    {
        pagerAdapter = null;
        pager = null;
        pendingPosition = -1;
        useIntentIndex = true;
        // Fixed at construction from DeviceCapabilities; it gates the context menu entry, the
        // options menu item and setWallpaper.
        wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
        shareEnabled = true;
        captionsDefault = false;
        wallpaperChangeReceiver = new WallpaperChangeReceiver();
        wallpaperPending = false;
        // Only the starting value; onCreate and onRestoreInstanceState replace it from the saved
        // state.
        captionsVisible = captionsDefault;
        photoCache = null;
        permissionRequestCode = 0;
    }

    /**
     * Copies the page's asset into a subfolder of the public Pictures directory under a name no
     * existing file uses, and returns that copy's file Uri. Returns null when the position has no
     * photo.
     */
    private Uri prepareImageUri(int position, boolean forWallPaper)
    {
        String photoPath = getPhotoPath(position);
        if(photoPath != "")
        {
            Uri photoUri = Uri.parse(photoPath);
            if(photoUri != null)
            {

                String filename = photoUri.getLastPathSegment();
                String file_extension = ".jpg";

                // Extension is taken from the last dot of the asset's file name, for example
                // "sunset.png" gives ".png"; a name with no dot gets ".jpg".
                int dotIndex = filename.lastIndexOf(".");
                file_extension = dotIndex < 0 ? ".jpg" : filename.substring(dotIndex);
                if(forWallPaper)
                {
                    file_extension = ".jpg";
                    // For a wallpaper the copy is always named "wallpaper", keeping the asset's
                    // extension when the name is non-empty, so "sunset.png" becomes
                    // "wallpaper.png".
                    if(filename != null && !"".equals(filename))
                    {
                      file_extension = dotIndex < 0 ? ".jpg" : filename.substring(dotIndex);
                      filename = "wallpaper";
                    } else
                    {
                        filename = "wallpaper";
                    }
                } else
                if(filename == null || "".equals(filename))
                {
                    // A non-wallpaper copy keeps the asset's own name unless that name is empty,
                    // in which case it becomes "image.jpg".
                    filename = "image";
                     file_extension = ".jpg";
                }
                // From FROYO on, the folder sits under the system's public Pictures directory;
                // earlier builds assemble the same Pictures path from the external storage root.
                File picOutputDirectory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Goku Super Wallpapers") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Goku Super Wallpapers");
                if(!picOutputDirectory.exists())
                {
                    picOutputDirectory.mkdirs();
                }
                String picOutputPath = picOutputDirectory.getAbsolutePath();
                if(picOutputPath != null)
                {
                    picOutputPath = uniqueFileUri(picOutputPath, filename, file_extension);
                }
                Uri fileUri = null;
                if(picOutputPath != null)
                {
                    fileUri = Uri.parse(picOutputPath);
                }
                File file = null;
                if(fileUri != null)
                {
                    file = new File(fileUri.getPath());
                }
                if(file != null)
                {
                    try
                    {
                        // AssetManager.openFd throws for assets stored compressed in the package;
                        // that IOException lands in the catch below like any copy failure.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), file);
                        // The media scanner broadcast makes the new file visible to gallery apps
                        // and lets the MediaStore lookup in setWallpaper find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                        // A partial copy is deleted and a failure toast shown, but the Uri is
                        // still returned; setWallpaper then finds no row and no file, so it starts
                        // no chooser.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    private static String uniqueFileUri(String directory, String baseName, String extension)
    {
        String new_pic_name = baseName + extension;
        File file = new File(directory, new_pic_name);
        int i = 0;
        // append a counter to the name until no such file exists
        for(; file.exists(); file = new File(directory, new_pic_name))
        {
            i++;
            new_pic_name = baseName + i + extension;
        }

        return "file://" + directory + File.separator + new_pic_name;
    }

    /**
     * Entry point for both wallpaper menu actions: sets the wallpaper for the current page at once
     * when storage permission is held, otherwise asks for it and lets onRequestPermissionsResult
     * continue.
     */
    private void checkStoragePermission()
    {
        // Both request routes below use code 2, the only code onRequestPermissionsResult acts on.
        permissionRequestCode = 2;
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // When the system says a rationale is due, an explanation dialog comes first and the
            // request is made only from its OK button.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onclicklistener = new DialogInterface.OnClickListener() {

                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch(which)
                        {
                        default:
                            break;

                        // Both buttons share this listener, so the negative button does nothing.
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Gallery208921_Content.this, new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, permissionRequestCode);
                            break;
                        }
                    }

                };
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onclicklistener).setNegativeButton(android.R.string.cancel, onclicklistener).create().show();
                return;
            } else
            {
                ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 2);
                return;
            }
        } else
        {
            // Permission already held: no request round trip, the current page is set directly.
            setWallpaper(pager.getCurrentItem());
            return;
        }
    }

    /**
     * Indices outside the adapter are ignored, which covers position + 1 on the last page. The fragment
     * is fetched through instantiateItem, which may create it.
     */
    private void applyCaptionState(int position, boolean captionsVisible, boolean immediate)
    {
        if(position >= 0 && position < pagerAdapter.getCount())
        {
            PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if(photoviewerfragment != null)
            {
                photoviewerfragment.setCaptionsVisible(captionsVisible, immediate);
            }
        }
    }

    /**
     * Streams the asset through an 8 KB buffer into the target file until read returns -1.
     * Failures are printed and rethrown so prepareImageUri can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetfiledescriptor, File file)
        throws IOException
    {
        BufferedInputStream bufferedinputstream = null;
        OutputStream outputstream = null;
        try
        {
            byte buffer[] = new byte[8192];
            bufferedinputstream = new BufferedInputStream(assetfiledescriptor.createInputStream());
            outputstream = new BufferedOutputStream(new FileOutputStream(file));
            for(;;)
            {
                int count = bufferedinputstream.read(buffer);
                if(count == -1)
                {
                    break;
                }
                outputstream.write(buffer, 0, count);
            }
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            throw ioexception;
        }
        finally
        {
            // Both streams are closed here on success and failure alike; a failure while closing
            // is rethrown as well.
            try
            {
                if(bufferedinputstream != null)
                {
                    bufferedinputstream.close();
                }
                if(outputstream != null)
                {
                    outputstream.close();
                }
            }
            catch(IOException ioexception1)
            {
                ioexception1.printStackTrace();
                throw ioexception1;
            }
        }
    }

    /**
     * Returns a chooser over an image/jpeg ACTION_SEND for the page, or null when sharing is off
     * or the position has no file, so callers must check for null before startActivity.
     */
    private Intent createShareIntent(int position)
    {
        Intent shareIntent = null;
        if(shareEnabled)
        {
            if(shareEnabled)
            {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String photoPath = getPhotoPath(position);
                if(photoPath != "")
                {
                    // The asset-relative path is appended after the provider authority, so the
                    // receiving app reads the photo through that provider; nothing is copied to
                    // storage for sharing.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev802625.app908685.provider.FileAssetProvider/" + photoPath));
                } else
                {
                    shareIntent = null;
                }
            }
            if(shareIntent != null)
            {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a page position to its asset path. Returns "" for a negative index, an index past the
     * array (for example 5 with three entries) or a blank entry; callers compare against that
     * value.
     */
    private String getPhotoPath(int position)
    {
        String filenames[] = getResources().getStringArray(R.array.Gallery208921_photo_files);
        if(position < 0 || position >= filenames.length || "".equals(filenames[position]))
        {
            return "";
        } else
        {
            return "Gallery208921/gallery_908685_802625_208921/" + filenames[position];
        }
    }

    /**
     * Sets the page's photo as wallpaper by one of two routes. Older builds without chooser
     * support stream the asset straight into WallpaperManager; all others copy the file, register
     * it in MediaStore and offer an ACTION_ATTACH_DATA chooser, falling back to a direct set when
     * no app can take it.
     */
    private void setWallpaper(int position)
    {
        if(wallpaperEnabled)
        {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser())
            {
                String photoPath = getPhotoPath(position);
                if(photoPath != "")
                {
                    try
                    {
                        // Set before setStream so the wallpaper-changed broadcast shows the
                        // success toast; cleared on IOException so a later unrelated change shows
                        // none.
                        wallpaperPending = true;
                        InputStream inputstream = getResources().getAssets().open(photoPath);
                        WallpaperManager wallpapermanager2 = WallpaperManager.getInstance(this);
                        try
                        {
                            wallpapermanager2.setStream(inputstream);
                        }
                        finally
                        {
                            // The asset stream is closed even when setStream throws.
                            inputstream.close();
                        }
                        getActivityTitleForAnalytics();
                        return;
                    }
                    catch(IOException ioexception)
                    {
                        wallpaperPending = false;
                    }
                    // Reached only after an IOException, since success returns above.
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
            } else
            if(wallpaperEnabled)
            {
                String photoPath = getPhotoPath(position);
                if(photoPath != "")
                {
                    // wallpaperEnabled is true inside this branch, so the copy is named
                    // "wallpaper" plus the asset's extension.
                    Uri uri = prepareImageUri(position, wallpaperEnabled);
                    File file = new File(uri.getPath());
                    String wallpaperPath = file.getAbsolutePath();
                    // Looks for an existing MediaStore row whose _data column equals the copy's
                    // absolute path, because the chooser target needs a content Uri rather than a
                    // file path.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                        "_id"
                    }, "_data=? ", new String[] {
                        wallpaperPath
                    }, null);
                    Uri contentUri = null;
                    if(cursor != null && cursor.moveToFirst())
                    {
                        // The row id is appended to the images collection Uri to address that one
                        // image.
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else
                    if(file.exists())
                    {
                        // With no row yet, for example before the media scanner has run, a row is
                        // inserted for the copied file so a content Uri exists at once.
                        ContentValues contentvalues = new ContentValues();
                        contentvalues.put("_data", wallpaperPath);
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentvalues);
                    }
                    if(cursor != null)
                    {
                        cursor.close();
                    }
                    // No row and no file (the copy failed) means no chooser is started and no
                    // further message is shown.
                    if(contentUri != null)
                    {
                        Intent attachDataIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachDataIntent.setDataAndType(contentUri, "image/*");
                        attachDataIntent.putExtra("mimeType", "image/*");
                        // The grants let the chosen app open the MediaStore Uri.
                        attachDataIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent intent = Intent.createChooser(attachDataIntent, getString(R.string.set_as_chooser_title));
                        // The chooser is started in a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try
                        {
                            startActivity(intent);
                            return;
                        }
                        catch(ActivityNotFoundException activitynotfoundexception)
                        {
                            // When WallpaperHelper offers a fallback, that replaces the direct set
                            // below.
                            if(WallpaperHelper.hasFallback())
                            {
                                WallpaperHelper.showFallback(this);
                                return;
                            }
                            // no app handles the chooser: set the wallpaper directly
                            try
                            {
                                if(photoPath != "")
                                {
                                    try
                                    {
                                        // Same direct set as the older-build branch, so the
                                        // success toast comes from the broadcast receiver.
                                        wallpaperPending = true;
                                        InputStream inputstream1 = getResources().getAssets().open(photoPath);
                                        WallpaperManager wallpapermanager = WallpaperManager.getInstance(this);
                                        try
                                        {
                                            wallpapermanager.setStream(inputstream1);
                                        }
                                        finally
                                        {
                                            inputstream1.close();
                                        }
                                        getActivityTitleForAnalytics();
                                        return;
                                    }
                                    catch(IOException ioexception1)
                                    {
                                        wallpaperPending = false;
                                    }
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                            catch(NullPointerException nullpointerexception)
                            {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    public final void onPageScrollStateChanged(int state)
    {
    }

    /**
     * While dragging, the current page and the one after it are both on screen, so both receive
     * the caption state.
     */
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        applyCaptionState(position, captionsVisible, false);
        applyCaptionState(position + 1, captionsVisible, false);
    }

    public final void onPageSelected(int position)
    {
        // Resets the pager's currentView before the newly selected page gets the caption state.
        pager.currentView = null;
        applyCaptionState(position, captionsVisible, false);
    }

    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery208921_activity_title);
    }

    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    /**
     * Pinned overrides replace the two unpinned detail styles, with or without background image;
     * any other style id passes through unchanged.
     */
    protected int getDetailOverridesResId()
    {
        int resId = super.getDetailOverridesResId();
        if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if(resId == R.style.DetailOverrides_UnpinnedNoImage)
        {
            return R.style.DetailOverrides_PinnedNoImage;
        } else
        {
            return resId;
        }
    }

    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity()
    {
        return true;
    }

    protected boolean isParentReachable()
    {
        // The parent is reachable only when the theme checker matches the "material" theme.
        return themeChecker.isTheme(this, "material");
    }

    protected boolean isToolbarEnabled()
    {
        return true;
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public boolean onContextItemSelected(MenuItem menuitem)
    {
        // An index of -1 passes the item on to the superclass unhandled.
        int position = pager.getCurrentItem();
        if(position != -1)
        {
            switch(menuitem.getGroupId())
            {
            default:
                return super.onContextItemSelected(menuitem);

            // Group ids match those added in onCreateContextMenu: 1 for wallpaper and 3 for share;
            // group 2 is consumed with no action.
            case 1:
                if(wallpaperEnabled)
                {
                    checkStoragePermission();
                }
                return true;

            case 2:
                break;

            case 3:
                if(shareEnabled)
                {
                    Intent shareIntent = createShareIntent(position);
                    if(shareIntent != null)
                    {
                        startActivity(shareIntent);
                    }
                }
                return true;
            }
            return true;
        } else
        {
            return super.onContextItemSelected(menuitem);
        }
    }

    /**
     * Order matters: the caption flag and cache must be set before setAdapter, because the adapter
     * reads both when it builds the first fragments.
     */
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery208921_activity_title);
        // A fresh start uses captionsDefault; a restore without the key yields true.
        captionsVisible = bundle == null ? captionsDefault : bundle.getBoolean("CaptionState", true);
        photoCache = ImageCache.getInstance(this);
        IntentFilter intentfilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(wallpaperChangeReceiver, intentfilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // 16 dp becomes 32 px at a density of 2.0.
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        // An "index_position" extra opens the gallery at that page without scroll animation; -1 or
        // a missing extra keeps page 0.
        if(useIntentIndex)
        {
            bundle = getIntent().getExtras();
            int index = -1;
            if(bundle != null)
            {
                index = bundle.getInt("index_position", -1);
            }
            if(index != -1)
            {
                pager.setCurrentItem(index, false);
            }
        }
        // The content ad goes into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.AdPlacements.CONTENT);
    }

    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        contextmenu.setHeaderTitle(R.string.photo_context_menu_title);
        if(wallpaperEnabled)
        {
            // The group id, not the item id, tells onContextItemSelected which action was chosen.
            contextmenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if(shareEnabled)
        {
            contextmenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null)
        {
            // captionsDefault is false after construction and nothing here changes it, so the
            // captions item is taken out of the inflated menu.
            if(!captionsDefault)
            {
                menu.removeItem(R.id.captions);
            }
            if(!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if(shareEnabled)
        {
            // The share item is added in code rather than inflated and is always shown in the
            // action bar with the share icon.
            MenuItem menuitem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(menuitem != null)
            {
                menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(menuitem != null)
                {
                    menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuitem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.AdPlacements.CONTENT);
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        switch(menuitem.getItemId())
        {

        case R.id.share:
            Intent shareIntent = createShareIntent(pager.getCurrentItem());
            if(shareIntent != null)
            {
                startActivity(shareIntent);
            }
            return true;

        case R.id.set_as_wallpaper:
            checkStoragePermission();
            return true;

        case R.id.captions:
            // XOR with true flips the flag, for example false to true.
            captionsVisible ^= true;
            int current = pager.getCurrentItem();
            // The visible page gets immediate=true; every other live page below gets false.
            applyCaptionState(current, captionsVisible, true);
            // Only fragments still reachable through the adapter's map are updated; pages built
            // later read captionsVisible in getItem.
            for(int i = 0; i < pagerAdapter.getCount(); i++)
            {
                Fragment fragment = null;
                WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(i);
                if(reference != null)
                {
                    fragment = reference.get();
                }
                PhotoViewerFragment photoviewerfragment1 = (PhotoViewerFragment)fragment;
                if(i != current && photoviewerfragment1 != null)
                {
                    photoviewerfragment1.setCaptionsVisible(captionsVisible, false);
                }
            }

            return true;

        default:
            return super.onOptionsItemSelected(menuitem);
        }
    }

    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Only request code 2 is handled here. A grant in the first slot sets the wallpaper for the
     * current page.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[])
    {
        switch(requestCode)
        {
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;

        case 2:
            break;
        }
        // An empty result array, as when the request is interrupted, counts as a denial and
        // nothing happens.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            setWallpaper(pager.getCurrentItem());
        }
    }

    protected void onRestoreInstanceState(Bundle bundle)
    {
        if(bundle != null)
        {
            // A missing key restores captions as visible.
            captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    protected void onResume()
    {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        if(bundle != null)
        {
            // Saved under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read.
            bundle.putBoolean("CaptionState", captionsVisible);
        }
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onStop()
    {
        super.onStop();
    }

    protected void setContentView()
    {
        // The photo_main layout must contain the pager and contentAdLayout views that onCreate
        // looks up by id.
        setContentView(R.layout.photo_main);
    }

    /**
     * One checker shared by all instances, used only by isParentReachable.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    PhotoPagerAdapter pagerAdapter;
    /**
     * Set in onCreate; menu, context-menu and permission handlers read its current item, so they
     * assume onCreate has run.
     */
    PhotoViewPager pager;
    int pendingPosition;
    private boolean useIntentIndex;
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    private boolean captionsDefault;
    /**
     * Final so the receiver registered and the one unregistered are the same object.
     */
    private final BroadcastReceiver wallpaperChangeReceiver;
    private boolean wallpaperPending;
    /**
     * Shared caption flag: passed into each new fragment, flipped by the captions menu and kept
     * across restarts by the instance state.
     */
    private boolean captionsVisible;
    /**
     * Obtained in onCreate and handed to every fragment the adapter creates; null until then.
     */
    private ImageCache photoCache;
    /**
     * Set to 2 by checkStoragePermission and used by the rationale dialog's request.
     */
    private int permissionRequestCode;


}
