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
import android.content.res.AssetManager;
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
 * Photo gallery activity
 * 
 */
public class Gallery208924_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Theme checker used to test for the material theme
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    /**
     * The adapter that is providing the photo fragments for the activity.
     */
    PhotoPagerAdapter pagerAdapter;
    
    /**
     * The {@link ViewPager} that will allow each photo to display side by side in a pager
     */
    PhotoViewPager pager;
    
    /**
     * Current photo index for active page in pager
     */
    int currentPosition = -1;
    
    /** Flag for using intent index position to move to correct pager item when app first loaded. */
    private boolean useIntentPosition = true;

    /**
     * Flag to indicate whether a 'set as wallpaper' item should be added to context menu
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    
    /**
     * Flag to indicate whether a 'share' item should be added to context menu
     */
    private boolean shareEnabled = true;
    
    /**
     * Flag to indicate whether a 'captions' item should be added to options menu
     */
    private boolean captionsEnabled = false;
    
    /**
     * Broadcast receiver for checking wallpaper update result
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    
    /**
     * Flag indicating that wallpaper update is pending
     */
    private boolean wallpaperPending = false;

    /**
     * Flag indicating whether captions are currently displayed
     */
    private boolean captionsShown = captionsEnabled;

    /**
     * Save instance state key for captions visible status
     */
    private static final String KEY_CAPTIONS = "CaptionState";
    
    /** Image fetcher for fragments */
    private ImageCache imageCache = null;
    
    /**
     * @return Return the title for analytics for this activity
     */
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery208924_activity_title);
    }

    // return class names of the parent activities
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);        
    }

    /**
     * @return Return whether the parent activity can be reached with the material theme
     */
    @Override
    protected boolean isParentReachable()
    {
        return themeChecker.isTheme(this, "material");
    }

    /**
     * @return Return whether toolbar is enabled for this activity
     */
    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
    
    /**
     * @return Return whether the activity implements a details layout,
     * used to determine correct style selections for certain view elements
     */
    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }
    
    /**
     * @return Return activity's type string for using with analytics 
     */
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }
    
    /**
     * @return Get correct details override style based on the current theme choice.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        // get the plain theme styles for the requested specific or generic layout
        final int resId = super.getDetailOverridesResId();
        // return pinned variant of style id
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
        {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        else
        {
            return resId;
        }
    }

    /**
     * @return Return whether the activity moves the status bar and background colour to match
     * a custom defined colour or not.
     */
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // set the toolbar title
        setToolbarTitle(R.string.Gallery208924_activity_title);

        // restore any persisted state
        if (savedInstanceState != null)
        {
            // restore captions visibility state
            captionsShown = savedInstanceState.getBoolean(KEY_CAPTIONS, true);
        }
        else
        {
            // use default local flag
            captionsShown = captionsEnabled;
        }

        // get cache instance
        imageCache = ImageCache.getInstance(this);
        
        // register an intent filter for wallpaper update broadcast
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered only in onDestroy. Keep the two paired: unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, filter);

        // Create the adapter that will return a fragment for each photo.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the photo adapter.
        pager = findViewById(R.id.pager);
        
        final float PAGER_SEPARATION_DPS = 16F;
        // Converts 16dp to pixels for the current density, e.g. 16 × 2.0 = 32 px. The int cast
        // truncates any fraction.
        int pagerSeparation = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PAGER_SEPARATION_DPS, getResources().getDisplayMetrics());
        pager.setPageMargin(pagerSeparation);
        
        pager.setAdapter(pagerAdapter);

        // Set up the page listener to update views if the page is changed
        pager.setOnPageChangeListener(this);
        
        // Move to the entry in the gallery that was selected in the list screen
        if (useIntentPosition)
        {
            // -1 means "no selection passed in", so the pager stays on its default first page.
            int targetIndex = -1;
            // extract the intent so we can get bundled parameters for using
            // setCurrentItem()
            Intent selectionIntent = getIntent();
            Bundle bundle = selectionIntent.getExtras();
            if (bundle != null)
            {
                // extract the index position - return -1 if nothing can be retrieved
                targetIndex = bundle.getInt("index_position", -1);
            }

            if (targetIndex != -1)
            {
                // false jumps straight to the page without a scroll animation. The index is not
                // range-checked here.
                pager.setCurrentItem(targetIndex, false);
            }
        }

        // set up adview layout with the content placement
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.AdPlacements.CONTENT);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.AdPlacements.CONTENT);
    }

    /**
     * Persist active data before a configuration change occurs.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            // save current captions visibility state
            outState.putBoolean(KEY_CAPTIONS, captionsShown);
        }
    }
    
    /**
     * Restore previously persisted data or the displayed restored fragment.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // restore captions visibility state
            captionsShown = savedInstanceState.getBoolean(KEY_CAPTIONS, true);
        }
        // ensure additional restore code is executed
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // unregister wallpaper update notifications
        unregisterReceiver(wallpaperReceiver);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    /**
     * Perform any required actions when position is about to change
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // update captions for current and next pages as we may be showing part of next page
        updateFragment(position, captionsShown, false);
        // On the last page position + 1 equals getCount(), and updateFragment ignores it.
        updateFragment(position + 1, captionsShown, false);
    }

    /**
     * Perform any required actions when position has changed
     */
    @Override
    public void onPageSelected(int position)
    {
        // clear the pager's current view before refreshing the new page
        pager.currentView = null;

        // update the target position
        updateFragment(position, captionsShown, false);
    }

    /**
     * A {@link FragmentStatePagerAdapter} that represents gallery's photos belonging to
     * a single photo album.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Position to fragment, held weakly so the map does not keep destroyed fragments alive.
         * Entries are cleared but never removed, so get() can return null.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            Resources resources = getResources();
            
            Fragment targetFragment = null;
            if (resources != null)
            {
                // fetch item data into local temporary arrays
                String[] photos = resources.getStringArray(R.array.Gallery208924_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery208924_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery208924_photo_captions);

                // ensure initialisation is complete
                if ((photos != null) && (photoTitles != null) && (photoCaptions != null))
                {
                    // construct the asset path of the photo
                    String photoUrl = "Gallery208924/gallery_908685_802625_208924/" + photos[position];
                    
                    // create the photo fragment using a factory method as the instance will
                    // be recreated when the pager cycles past its hold range
                    targetFragment = PhotoViewerFragment.newInstance(photoUrl, photoTitles[position], photoCaptions[position],
                                                            captionsShown, imageCache);
                }
            }
            return targetFragment;
        }

        @Override
        public int getCount()
        {
            // Re-read from resources on every call. The photo-file array alone defines the page
            // count.
            return getResources().getStringArray(R.array.Gallery208924_photo_files).length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Returns the existing fragment for this position if there is one, otherwise builds
            // one through getItem. updateFragment relies on this to reach a live page.
            Object item = super.instantiateItem(container, position);
            if (item != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                WeakReference<Fragment> ref = fragments.get(position);
                if (ref != null)
                {
                    // Clears any stale reference before replacing it, so at most one live
                    // reference exists per position.
                    ref.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // The entry stays in the map with a cleared referent. The captions loop in
            // onOptionsItemSelected tolerates that null.
            WeakReference<Fragment> ref = fragments.get(position);
            if (ref != null)
            {
                ref.clear();
            }
        }        
    }

    /**
     * @param position Index value from pager
     */
    private void updateFragment(int position, boolean enableCaptions, boolean forceUpdate)
    {
        // Out-of-range positions, including -1 and getCount(), are silently skipped.
        if ((position >= 0) && (position < pagerAdapter.getCount()))
        {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if (fragment != null)
            {
                fragment.setCaptionsVisible(enableCaptions, forceUpdate);
            }
        }
    }

    /**
     * Copy asset to file
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            // Copies in 8 KB chunks. Only the c bytes actually read are written, so a short final
            // read is handled.
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
    
            int c;
            while ((c = in.read(buf)) != -1)
            {
                out.write(buf, 0, c);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Rethrown after logging so saveToGallery's catch sees the failure.
            throw e;
        } 
        finally
        { 
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Provide a unique filename for a file saved to public pictures directory.
     */
    private static String uniqueFileUrl(String baseDir, String fileName, String ext)
    {
        String name = fileName + ext;
        File file = new File(baseDir, name);
        int copyNum = 0;
        while (file.exists())
        {
            copyNum++;
            name = fileName + copyNum + ext;
            file = new File(baseDir, name);
        }
        return "file://" + baseDir + File.separator + name;
    }

    /**
     * Save an asset (e.g. photo) to a folder in public picture directory
     */
    private Uri saveToGallery(int targetPosition, boolean forWallpaper)
    {
        String photoAddress = getPhotoPath(targetPosition);
        if (photoAddress != "")
        {
            Uri photoUrl = Uri.parse(photoAddress);
            if (photoUrl != null)
            {
                final String photoAddressFilename = photoUrl.getLastPathSegment();
                String filename = photoAddressFilename;
                // An asset name without a dot gets the ".jpg" extension.
                final String photoExt = filename.lastIndexOf(".") < 0 ? ".jpg" : filename.substring(filename.lastIndexOf("."));
                String ext = photoExt;

                // tweak the filename and extension so we get nicer filename for the saved and
                // used wallpaper files
                if (forWallpaper)
                {
                    if ((filename == null) || "".equals(filename))
                    {
                        filename = "wallpaper";
                        ext = ".jpg";
                    }
                    else
                    {
                        ext = filename.lastIndexOf(".") < 0 ? ".jpg" : filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                }
                else
                {
                    if ((filename == null) || "".equals(filename))
                    {
                        filename = "image";
                        ext = ".jpg";
                    }
                }

                // get the directory to store the pictures
                File saveDirectory = null;
                // getExternalStoragePublicDirectory exists only from API 8. Older devices build
                // the Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    saveDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Goku Super Wallpapers");
                }
                else
                {
                    saveDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Goku Super Wallpapers");
                }
                
                // create directories if required as there is no guarantee that they exist
                if (!saveDirectory.exists())
                {
                    // The mkdirs result is ignored. If the directory is still missing, the copy
                    // below throws and is caught.
                    saveDirectory.mkdirs();
                }

                String absolutePath = saveDirectory.getAbsolutePath();
                String uniqueFilePath = null;
                if (absolutePath != null)
                {
                    uniqueFilePath  = uniqueFileUrl(absolutePath, filename, ext);
                }

                // copy from asset to the filesystem as a file
                File targetFile = null;
                Uri targetFileUri = null;
                if (uniqueFilePath != null)
                {
                    targetFileUri = Uri.parse(uniqueFilePath);
                    if (targetFileUri != null)
                    {
                        String destinationFilename = targetFileUri.getPath();
                        targetFile = new File(destinationFilename);
                    }
                }
                
                if (targetFile != null)
                {
                    AssetFileDescriptor afd;
                    try
                    {
                        AssetManager assets = getResources().getAssets();
                        // openFd needs an uncompressed asset. A compressed one throws
                        // FileNotFoundException, an IOException caught below.
                        afd = assets.openFd(photoAddress);
                        copyAssetToFile(afd, targetFile);
                        
                        // inform the media scanner of the new file
                        // so we can get thumbnail view in Gallery app
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); //Broadcast the Media Scanner Intent
                        mediaScanIntent.setData(targetFileUri);
                        sendBroadcast(mediaScanIntent);
                    }
                    catch (IOException e)
                    {
                        // On failure the partial file is deleted and the failure shown. The URI is
                        // still returned, so callers cannot assume the file exists.
                        e.printStackTrace();
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return targetFileUri;
            }
        }
        return null;
    }

    /**
     * Check current permission state and take appropriate action when attempting
     * to set the current photo image as the device wallpaper.
     */
    private void checkPermissionAndSetWallpaper()
    {
        // check if necessary permission not granted already and request if required, otherwise just setWallPaper()
        final int PERMISSION_REQUEST_CODE = 2;
        // Stored in a field so the dialog listener's later request uses the same code, 2, that
        // onRequestPermissionsResult matches.
        permissionRequestCode = PERMISSION_REQUEST_CODE;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                
                // construct the Dialog
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch(which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery208924_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                
                // present an descriptive permission request to the user
                AlertDialog.Builder alert_builder = new AlertDialog.Builder(this);
                alert_builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
                    .create()
                    .show();
            }
            else
            {
                // no explanation needed, we can request the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        }
        else
        {
            // Permission is already held, so the wallpaper is set immediately for the visible
            // page.
            setWallpaper(pager.getCurrentItem());
        }
    }

    private int permissionRequestCode;
              
    /**
     * Process the user's choice whether to allow the wallpaper to be set/changed
     * after the permission request dialog options have been selected.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Must equal the code used in checkPermissionAndSetWallpaper.
        final int PERMISSION_REQUEST_CODE = 2;
        switch (requestCode)
        {
            case PERMISSION_REQUEST_CODE:
            {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    // permission was granted, do the
                    // OS wallpaper setting task 
                    setWallpaper(pager.getCurrentItem());
                }
                return;
            }

            default:
            {   
                // other permission requests are handled by the parent
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Create code for photo context menu options.
     *
     * @param menu Context menu to configure.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // set the context menu header string
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        
        // add set as wallpaper option if enabled
        if (wallpaperEnabled)
        {
            // Group ids are the dispatch key in onContextItemSelected: 1 is wallpaper, 3 is share.
            // Item ids are all 0, so changing a group id here requires the same change there.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        // add share option
        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Handle long-press context menu items
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // use the current page of the pager
        int targetPosition = pager.getCurrentItem();

        if (targetPosition != -1)
        {
            int groupId = item.getGroupId();
            switch (groupId)
            {
                case 1:
                { 
                    if (wallpaperEnabled)
                    {
                        checkPermissionAndSetWallpaper();
                    }
                    return true;
                }

                // Group 2 is consumed without any action.
                case 2:
                {
                    return true;
                }

                case 3:
                {                
                    if (shareEnabled)
                    {
                        Intent shareIntent = createShareIntent(targetPosition);
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                }

                default:
                {
                    return super.onContextItemSelected(item);
                }
            }
        }
        return super.onContextItemSelected(item);
    }
    
    /**
     * Get photo path
     */
    private String getPhotoPath(int position)
    {
        final String[] photos = getResources().getStringArray(R.array.Gallery208924_photo_files);
        if ((position >= 0) && (position < photos.length))
        {
            String photoName = photos[position];
            // An empty name yields the "" result, which every caller checks before use.
            if (!"".equals(photoName))
            {
                return "Gallery208924/gallery_908685_802625_208924/" + photoName;
            }
        }
        return "";
    }
    
    /**
     * Set photo as wallpaper for the active activity on request in context or options menu.
     */
    private void setWallpaper(int position)
    {
        if (wallpaperEnabled)
        {
            // on older devices set the wallpaper directly from the asset stream
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.supportsChooser())
            {
                String wallpaperPath = getPhotoPath(position);
                if (wallpaperPath != "")
                {
                    try
                    {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast finds it true
                        // and shows the success toast.
                        wallpaperPending = true;
                        AssetManager assetManager = getResources().getAssets();
                        InputStream in = assetManager.open(wallpaperPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try
                        {
                            manager.setStream(in);
                        }
                        finally
                        {
                            in.close();
                        }
                        
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException ex)
                    {
                        // Reset so a later unrelated wallpaper change does not trigger the success
                        // toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else
            {
                // save asset to a file and then use that
                if (wallpaperEnabled)
                {
                    String photoPath = getPhotoPath(position);
                    if (photoPath != "")
                    {
                        // wallpaperEnabled is always true inside this block, so the copy is saved
                        // under the "wallpaper" name.
                        Uri temporaryFileUri = saveToGallery(position, wallpaperEnabled);

                        // find or create the media store entry for the saved file
                        Uri media_uri = null;
                        File file = new File(temporaryFileUri.getPath());
                        String absolutePath = file.getAbsolutePath();
                        String[] projection = { MediaStore.Images.Media._ID };

                        // Looks up an existing MediaStore row by file path. A new row is inserted
                        // below only when none is found and the file exists.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_data=? ", new String[] { absolutePath }, null);

                        if (cursor != null && cursor.moveToFirst())
                        {
                            int id_col_index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                            int fid = cursor.getInt(id_col_index);
                            media_uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(fid));
                        }
                        else if (file.exists())
                        {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absolutePath);
                            media_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null)
                        {
                            cursor.close();
                        }
 
                        if (media_uri != null)
                        {
                            Intent mediaIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            mediaIntent.setDataAndType(media_uri, "image/*"); // set mime type as per requirement
                            mediaIntent.putExtra("mimeType", "image/*");

                            // Lets the chosen app read and write the content URI without holding
                            // storage permission itself.
                            mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            mediaIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(mediaIntent, getString(R.string.set_as_chooser_title));
                            // Needed if the chooser is ever started from a non-activity context;
                            // it also places the chosen app in its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            
                            try
                            {
                                startActivity(chooser);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                // use an external wallpaper setter if one is available
                                if (WallpaperHelper.hasFallback())
                                {
                                    WallpaperHelper.showFallback(this);
                                }
                                else
                                {
                                    // no activity found, so fall back to loading the asset
                                    // as a stream and setting it directly
                                    try
                                    {
                                        if (photoPath != "")
                                        {
                                            wallpaperPending = true;
                                            AssetManager assetManager = getResources().getAssets();
                                            InputStream in = assetManager.open(photoPath);
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            try
                                            {
                                                manager.setStream(in);
                                            }
                                            finally
                                            {
                                                in.close();
                                            }

                                            getActivityTitleForAnalytics();
                                        }
                                    }
                                    catch (IOException ex)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                    catch (NullPointerException ex)
                                    {
                                        // ignore null pointer failures while setting the wallpaper
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Create an Intent for sharing the current photo.
     */
    private Intent createShareIntent(int targetPosition)
    {
        Intent shareIntent = null;
        if (shareEnabled)
        {
            if (shareEnabled)
            {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                String photoPath = getPhotoPath(targetPosition);
                if (photoPath != "")
                {
                    // Points the shared stream at the app's asset provider, using the asset path
                    // as the URI path. The MIME type stays image/jpeg whatever the file's
                    // extension.
                    Uri photoUri = Uri.parse("content://com.mivorio.dev802625.app908685.provider.FileAssetProvider/" + photoPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                }
                else
                {
                    // Returns null for an unknown position, so callers must check before
                    // startActivity.
                    shareIntent = null;
                }
            }
        }
        
        if (shareIntent != null)
        {
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        
        return shareIntent;
    }
    
    /**
     * Initialise and create the options menu for this activity
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        
        // remove the options that are not enabled
        if (menu != null)
        {
            // The inflated menu holds captions and wallpaper items. Disabled ones are removed
            // rather than hidden.
            if (!captionsEnabled)
            {
                menu.removeItem(R.id.captions);
            }
        
            if (!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        
        // maintain option for share
        if (shareEnabled)
        {
            // Share is added in code rather than inflated, so it appears only when shareEnabled is
            // true.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            
            // ensure item shown on action bar
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                
                // ensure share item has an icon
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        // The base class runs after the local items are set up, so it can add or adjust items
        // last.
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Handle clicks on share, set as wallpaper and captions items
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        
        switch (id)
        {
            case R.id.share:
            {
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null)
                {
                    startActivity(shareIntent);
                }
                return true;
            }

            case R.id.set_as_wallpaper:
            {
                checkPermissionAndSetWallpaper();
                return true;
            }

            case R.id.captions:
            {
                // toggle local state of whether to show active captions or not
                captionsShown = !captionsShown;
                
                // update the current fragment only and redraw it's client view
                // so the effect is immediately shown when the pager is idle
                int position = pager.getCurrentItem();
                // Only the visible page is forced to redraw. The others update lazily below.
                updateFragment(position, captionsShown, true);
                
                // now force updates to all other entries in pagerAdapter so they are the same
                // if the user immediately swipes to them
                for (int iIndex = 0; iIndex < pagerAdapter.getCount(); ++iIndex)
                {
                    // Positions never instantiated, or already destroyed, have no live fragment.
                    // They pick up captionsShown when getItem recreates them.
                    WeakReference<Fragment> ref = pagerAdapter.fragments.get(iIndex);
                    PhotoViewerFragment fragment = null;
                    if (ref != null)
                    {
                        fragment = (PhotoViewerFragment)ref.get();
                    }
                    
                    // update captions on the other pages
                    if ((iIndex != position) && (fragment != null))
                    {
                        fragment.setCaptionsVisible(captionsShown, false);
                    }
                }

                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Detect when the wallpaper setting is complete and display notification
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Toasts only for changes this activity started through setStream. The chooser path
            // never sets the flag, so external changes stay silent.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * The layout must contain R.id.pager and R.id.contentAdLayout, which onCreate and
     * onDelayedAdLoad look up and cast.
     */
    @Override
    protected void setContentView()
    { 
        // Set the photo layout
        setContentView(R.layout.photo_main);
    }
}
