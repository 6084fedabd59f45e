/*
 * Shows a grid of photo thumbnails taken from an asset folder listed in a string array, and lets
 * the user open, share or set a photo as wallpaper. PhotoAdapter binds each cell through
 * ImageCache. A tap calls onPhotoClick, which opens the detail activity at that position, and the
 * long-press menu passes the position as its item id to onContextItemSelected. Wallpaper requests
 * first check the write-storage permission and keep the position in selectedPosition until
 * onRequestPermissionsResult, then run applyWallpaper. A receiver registered in onCreate and
 * unregistered in onDestroy shows a success toast when the wallpaper changes while
 * wallpaperPending is set.
 */
package com.mivorio.dev802625.app908685;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery208913 extends MivorioActivity implements PhotoClickListener {

    public static final class PhotoAdapter extends RecyclerView.Adapter {

        /**
         * Holds one grid cell: a square thumbnail, plus the click and context-menu hooks that
         * report the cell's adapter position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            /**
             * size is the side of the square thumbnail in pixels. The context-menu listener is
             * attached only when wallpaper or sharing is enabled, so no menu is built otherwise.
             */
            public PhotoViewHolder(View itemView, final int size, PhotoClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);

                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View v) {
                if (this.clickListener != null) {
                    // The position is read when the click happens, so it reflects the adapter's
                    // current state, and it is passed on as is, including NO_POSITION (-1).
                    int position = getAdapterPosition();
                    this.clickListener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The group id picks the action (1 for wallpaper, 3 for share) and the item id
                // carries the adapter position, which onContextItemSelected reads back.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        /**
         * Shared instance from ImageCache.getInstance; onBindViewHolder asks it for each thumbnail
         * by asset path.
         */
        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        private PhotoClickListener clickListener;
        private int thumbSize;
        /**
         * Names the array of file names inside the gallery asset folder; its length is the item
         * count.
         */
        int photoListResId = R.array.Gallery208913_photo_index_files;
        Resources resources;
        String[] photoFiles;

        /**
         * The file list is read once here, so the grid's contents stay fixed for the adapter's
         * lifetime.
         */
        public PhotoAdapter(Context context, int thumbSize, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoListResId);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            // The count comes from the index array; getPhotoPath reads a second array at the same
            // positions, so that array needs an entry for every position counted here.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // onCreateViewHolder only ever creates PhotoViewHolder, so this cast holds.
            PhotoViewHolder pvh = (PhotoViewHolder) holder;

            if (pvh != null) {
                if (pvh.thumbnail != null) {
                    // Put a marker on the ImageView
                    String assetUrl = "Gallery208913/gallery_908685_802625_208913/" + photoFiles[position];

                    // The asset path serves as the lookup key for getDrawable and as the tag, and
                    // the callback receives the same view and path.
                    ImageLoadCallback imageLoadCallback = new ImageLoadCallback(pvh.thumbnail, assetUrl);

                    // The tag names the asset this view is waiting for; it is set before
                    // getDrawable and cleared on an immediate cache hit, so only views with an
                    // outstanding load keep a tag.
                    pvh.thumbnail.setTag(assetUrl);

                    BitmapDrawable thumbnail = this.imageCache.getDrawable(assetUrl, imageLoadCallback);

                    if (thumbnail != null) {
                        pvh.thumbnail.setImageDrawable(thumbnail);
                        pvh.thumbnail.setTag(null);
                    }
                }
            }
        }

        /**
         * Every cell is inflated from index_grid_entry with the same thumbSize, the column width
         * worked out in onCreate, so each thumbnail is a square one column wide.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // set the view's size, margins, paddings and layout parameters
            return new PhotoViewHolder(view, thumbSize, clickListener);
        }
    }

    /**
     * Shared by all instances; isParentReachable uses it to test for the material theme.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    int adId = -1;
    private int previousPosition = -1;
    /**
     * Set only just before a direct WallpaperManager.setStream, and cleared on failure or when
     * WallpaperReceiver shows its toast. The chooser path never sets it.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * Chooses the layout in onCreate: 0 gives a list, 1 (the value set here) a spaced grid, and
     * any other value a list.
     */
    private int layoutMode = 1;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    /**
     * Static, which lets the static nested PhotoViewHolder read these flags; wallpaperEnabled is
     * computed once per process from DeviceCapabilities.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private static boolean shareEnabled = true;

    protected RecyclerView recyclerView;
    /**
     * onContextItemSelected saves these. The explanation dialog passes pendingRequestCode to
     * requestPermissions, and onRequestPermissionsResult reads selectedPosition back.
     */
    int pendingRequestCode;
    private int selectedPosition;

    private Uri copyPhotoToPictures(int position, boolean useWallPaperName) {
        final String src = getPhotoPath(position);
        Uri dest = null;
        File destFile = null;

        if (src != "") {
            final Uri srcUri = Uri.parse(src);

            if (srcUri != null) {
                String fileName = srcUri.getLastPathSegment();
                String baseFileName = "image";
                // The extension is taken from the last dot, dot included; a name without a dot
                // gets .jpg.
                String extension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));

                if (useWallPaperName) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                    baseFileName = "wallpaper";
                } else {
                    if (fileName != null && !"".equals(fileName)) {
                        baseFileName = fileName;
                    } else {
                        extension = ".jpg";
                    }
                }

                File destDir = null;

                // From API 8 the public Pictures directory is asked for directly; older releases
                // build the same path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Goku Super Wallpapers");
                } else {
                    destDir = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "Goku Super Wallpapers");
                }

                if (!destDir.exists()) {
                    // If the folder cannot be created, opening the output below throws
                    // IOException, and the failure toast is shown.
                    destDir.mkdirs();
                }

                String destPath = destDir.getAbsolutePath();

                if (destPath != null) {
                    String file = uniqueFileUri(destPath, baseFileName, extension);

                    if (file != null) {
                        dest = Uri.parse(file);

                        if (dest != null) {
                            destFile = new File(dest.getPath());
                        }
                    }

                    if (destFile != null) {
                        try {
                            // src is the plain asset path, not the parsed URI, and openFd needs
                            // the asset stored uncompressed.
                            AssetFileDescriptor srcAFD = getResources().getAssets().openFd(src);
                            copyStream(srcAFD, destFile);

                            // The scan runs asynchronously; applyWallpaper handles a copy that is
                            // not indexed yet by inserting the MediaStore row itself.
                            Intent mediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dest);
                            sendBroadcast(mediaScan);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The partial file is removed so no truncated image is left behind.
                            destFile.delete();
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }

                    return dest;
                }
            }
        }

        return null;
    }

    private static String uniqueFileUri(String destDir, String baseFileName, String extension) {
        String fileName = baseFileName + extension;
        File objFile = new File(destDir, fileName);

        int i = 0;
        while (objFile.exists()) {
            i++;
            fileName = baseFileName + i + extension;
            objFile = new File(destDir, fileName);
        }

        return "file://" + destDir + File.separator + fileName;
    }


    /**
     * Copies the whole asset into dest in 8192-byte chunks. Errors are printed, then rethrown to
     * the caller, which deletes the file.
     */
    private static void copyStream(AssetFileDescriptor source, File dest) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new BufferedInputStream(source.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(dest));
            byte[] buffer = new byte[8192];
            int len = 0;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    // Closing the buffered output flushes its last bytes, so the file is complete
                    // only once this finally block has run.
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to an asset path using the photo_files array, not the index array
     * the adapter shows. An empty entry yields an empty string, which callers test for before
     * using the path.
     */
    private String getPhotoPath(int pos) {

        String[] photoFiles = getResources().getStringArray(R.array.Gallery208913_photo_files);
        if (!"".equals(photoFiles[pos])) {
            return "Gallery208913/gallery_908685_802625_208913/" + photoFiles[pos];
        }
        return "";
    }

    /**
     * Builds a chooser for ACTION_SEND whose stream is a content URI served by FileAssetProvider,
     * with the asset path as the URI path, so no copy is written to storage. Returns null when
     * sharing is off or the photo has no path.
     */
    private Intent doShare(int position) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String path = getPhotoPath(position);
            if (path != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("content://com.mivorio.dev802625.app908685.provider.FileAssetProvider/" + path));
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Before API 9, unless supportsChooser says otherwise, the asset is streamed straight into
     * WallpaperManager. Otherwise the photo is copied to public storage, resolved to a MediaStore
     * content URI and offered through an ACTION_ATTACH_DATA chooser, falling back to
     * WallpaperHelper and then to a direct setStream.
     */
    private void applyWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser()) {
                String fn = getPhotoPath(position);
                if (fn != "") {
                    try {
                        // Set before setStream so that the WALLPAPER_CHANGED broadcast that
                        // follows shows the success toast; an IOException clears it and shows the
                        // failure toast instead.
                        wallpaperPending = true;
                        InputStream assetInputStream = getResources().getAssets().open(fn);
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        try {
                            wpm.setStream(assetInputStream);
                        } finally {
                            assetInputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            if (wallpaperEnabled) {
                String fn = getPhotoPath(position);
                if (fn != "") {
                    // wallpaperEnabled is true here, so the copy is named wallpaper plus the
                    // extension.
                    Uri imageUri = copyPhotoToPictures(position, wallpaperEnabled);
                    File photo = new File(imageUri.getPath());
                    String absPath = photo.getAbsolutePath();

                    ContentResolver contentResolver = getContentResolver();
                    Cursor c = contentResolver.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.ImageColumns._ID},
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[]{absPath}, null);
                    if (c != null && c.moveToFirst()) {
                        // The row's id is appended to EXTERNAL_CONTENT_URI; id 42, for example,
                        // gives the images media URI ending in /42.
                        int id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        imageUri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (photo.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.DATA, absPath);
                        imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);
                    } else {
                        imageUri = null;
                    }
                    if (c != null) {
                        c.close();
                    }

                    if (imageUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The read and write grants go with the intent to whichever app handles
                        // the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooser);
                            return;
                        } catch (ActivityNotFoundException anfe) {
                            // When nothing can handle the chooser, WallpaperHelper's fallback is
                            // shown if it has one. Otherwise the asset is streamed into
                            // WallpaperManager, as on older releases.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                                return;
                            }
                            // No activity took the chooser, so set the wallpaper directly.
                            try {
                                if (fn != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream assetInputStream = getResources().getAssets().open(fn);
                                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                                        try {
                                            wpm.setStream(assetInputStream);
                                        } finally {
                                            assetInputStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED. A change from any source while wallpaperPending is set
     * shows the success toast once and clears the flag, so later changes stay silent.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Looks up the detail activity class by name at run time and starts it through
     * ActivityLauncher with the tapped position as index_position. CLEAR_TOP removes any
     * activities above an existing instance of it. If the class is not found, the tap does
     * nothing.
     */
    @Override
    public final void onPhotoClick(int position) {
        try {
            Class<?> c = Class.forName("com.mivorio.dev802625.app908685.Gallery208913_Content");
            Intent intent = new Intent(this, c);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery208913_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Returns true only when the material theme is in use.
     */
    @Override
    protected boolean isParentReachable() {
        if (!themeChecker.isTheme(this, "material")) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position set in onCreateContextMenu; NO_POSITION means the holder had
        // no position, and the item goes to the superclass.
        final int position = item.getItemId();

        if (position != RecyclerView.NO_POSITION) {

            switch (item.getGroupId()) {
                case 1:
                    //Wallpaper
                    if (wallpaperEnabled) {
                        // Check for permission to write to files, give the user an explainer
                        // dialog if they've denied access in the past.

                        this.pendingRequestCode = 2;
                        this.selectedPosition = position;

                        // Without the grant, the request goes out, preceded by an explanation
                        // dialog when the user has declined before, and true is returned at once.
                        // onRequestPermissionsResult then calls applyWallpaper with the saved
                        // selectedPosition. The literal request code 2 matches pendingRequestCode
                        // and the case handled there.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = this.getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener dialogClickListener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Only the positive button requests the permission;
                                                // the cancel button returns, leaving the wallpaper
                                                // unset.
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ActivityCompat.requestPermissions(Gallery208913.this,
                                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                pendingRequestCode);
                                                        break;

                                                    default:
                                                        return;
                                                }
                                            }
                                        };

                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener)
                                        .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();

                                return true;
                            }

                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);

                            return true;
                        }

                        // The permission is already granted, so the wallpaper is applied
                        // immediately.
                        applyWallpaper(selectedPosition);
                    }
                    break;

                // The holder's menu only adds groups 1 and 3; group 2 is consumed here without any
                // action.
                case 2:
                    break;

                case 3:
                    //Share
                    if (shareEnabled) {
                        // A null chooser, meaning the photo has no path, falls through to the
                        // final return true, so the item still counts as handled.
                        Intent intent = doShare(position);
                        if (intent != null) {
                            startActivity(intent);
                            return true;
                        }
                    }

                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // activity's whole life.
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

        // -1 marks the ad id as not yet looked up.
        if (adId == -1) {
            adId = AdIdProvider.getId(this);
        }

        setToolbarTitle(R.string.Gallery208913_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            // determine maximum number of columns for the grid layout based on screen size
            //Estimate maximum column width.

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // For a 1080x1920 screen: min(360, 640) = 360, colCount = 1080/360 = 3.0, giving 3
            // columns. For 1920x1080: min(640, 360) = 360, colCount = 5.33, which rounds up to 6.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            double colCount = (double) display.getWidth() / columnWidth;
            columnCount = (int) colCount;
            //equivalent to Math.ceil(colCount);
            //since casting down, and always bigger than zero.
            if (columnCount < colCount) {
                columnCount++;
            }

            // Recomputed from the final count with integer division so the columns split the width
            // evenly; 1920/6 = 320 px. This is also the square thumbnail size passed to
            // PhotoAdapter.
            columnWidth = display.getWidth() / columnCount;

            // use this setting to improve performance if you know that changes in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            adapter = new PhotoAdapter(this, columnWidth, this);

            if (layoutMode == 1) {
                // Only grid mode gets ItemSpacingDecoration, created with 4.0F.
                recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout llContent = findViewById(R.id.contentAdLayout);
        // Loads the ad into contentAdLayout; onDelayedAdLoad repeats the same call later.
        AdLoader.loadAd(this, llContent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout llContent = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, llContent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver in onCreate; leaving a registered receiver behind when the
        // activity is destroyed makes Android report a leak.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handle the Permission request result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Handles only request code 2, which onContextItemSelected uses for the wallpaper request;
        // a denial or an empty result does nothing, and other codes go to the superclass.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    applyWallpaper(selectedPosition);
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Inflates the photo index layout, which provides the recycler and contentAdLayout views
        // that onCreate looks up by id.
        setContentView(R.layout.photo_index_main);
    }
}
