/*
 * Shows a grid of photos bundled as assets and lets the user open one, set it as wallpaper or
 * share it from a long-press context menu. onCreate sizes square cells from the display and
 * attaches a PhotoAdapter, whose holders send taps to onPhotoClick and build the context menu.
 * onContextItemSelected decodes that menu by group id and by item id, which is the adapter
 * position. Setting a wallpaper needs WRITE_EXTERNAL_STORAGE, so the position waits in
 * selectedPosition until onRequestPermissionsResult calls applyWallpaper. isSettingWallpaper is
 * shared with a receiver that onCreate registers and onDestroy unregisters; the receiver shows a
 * success toast once the wallpaper-changed broadcast arrives.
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

public class Gallery208924 extends MivorioActivity implements PhotoClickListener {
    /**
     * Set true here and never changed in this class; PhotoViewHolder reads both flags directly, so
     * its menu entries match the cases that onContextItemSelected handles.
     */
    private static boolean canShare = true;
    /**
     * Computed once, when the class loads, in the static block below, and then shared by every
     * instance and holder.
     */
    private static boolean canSetWallpaper;
    private static MivorioActivity.ThemeChecker themeHelper;
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Request code handed to requestPermissions from the rationale dialog; it is set to 2 first,
     * so the result reaches case 2 of onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo waiting for the storage permission; onRequestPermissionsResult
     * reads it after the user answers.
     */
    private int selectedPosition;
    protected RecyclerView recyclerView;

    /**
     * -1 means no id has been fetched yet, so onCreate asks AdIdProvider only once per instance.
     */
    int adId = -1;

    static {
        canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
        themeHelper = new MivorioActivity.ThemeChecker();
    }

    private int lastIndex = -1;
    /**
     * Raised just before a direct WallpaperManager write and lowered by WallpaperReceiver or by an
     * IOException, so the success toast appears only for changes made here. The chooser route
     * never raises it.
     */
    private boolean isSettingWallpaper = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * itemWidth and spanCount are filled in onCreate from the display size; layoutMode 1 selects
     * the grid, and 0 or any other value selects a single list.
     */
    private int itemWidth = 0;
    private int spanCount = 0;
    private int layoutMode = 1;

    private Uri createWallpaperUri(final int index, final boolean asWallpaper) {
        final String assetPath = getAssetPath(index);
        if (assetPath != "") {
            final Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                final String lastPathSegment = uri.getLastPathSegment();

                // The extension is taken from the last dot, so "a.b.jpg" gives ".jpg", and a name
                // with no dot falls back to ".jpg".
                String ext = lastPathSegment.lastIndexOf(".") < 0 ? ".jpg" : lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                String fileName = lastPathSegment;

                // With asWallpaper the copy is always named "wallpaper" plus the asset's
                // extension. Otherwise it keeps the asset's own file name.
                if (asWallpaper) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        ext = lastPathSegment.lastIndexOf(".") < 0 ? ".jpg" : lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        ext = ".jpg";
                        fileName = "wallpaper";
                    }
                } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    ext = ".jpg";
                    fileName = "image";
                }

                File imagesStorageDir = null;

                // From FROYO on, the public Pictures directory comes from the platform; older
                // builds put the same Pictures path together from the storage root by hand.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    imagesStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Goku Super Wallpapers");
                } else {
                    imagesStorageDir = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Goku Super Wallpapers");
                }

                // mkdirs also creates any missing parent folders, so that the copy below can open
                // its target file.
                if (!imagesStorageDir.exists()) {
                    imagesStorageDir.mkdirs();
                }

                String photoPath = imagesStorageDir.getAbsolutePath();

                if (photoPath != null) {
                    photoPath = uniqueFileUri(photoPath, fileName, ext);
                }

                Uri fileUri = null;
                File file = null;

                if (photoPath != null) {
                    fileUri = Uri.parse(photoPath);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                }

                if (file != null) {
                    try {
                        // The media scan is requested only after the copy succeeds. On IOException
                        // the partial file is deleted and the failure shown; the uri is still
                        // returned, and callers then check imageFile.exists() themselves.
                        copyStream(getResources().getAssets().openFd(assetPath), file);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return fileUri;
            }
        }

        return null;
    }

    private static String uniqueFileUri(String path, String baseName, String ext) {
        int counter = 0;
        String fileName = baseName + ext;
        File file = new File(path, fileName);

        while (file.exists()) {
            counter++;
            fileName = baseName + counter + ext;
            file = new File(path, fileName);
        }

        return "file://" + path + File.separator + fileName;
    }

    /**
     * Copies the asset to file in 8192-byte chunks until read returns -1. The finally block closes
     * both streams whether the copy succeeds or fails, and any IOException is printed and thrown
     * again, so the caller can delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor in, File file) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buff = new byte[8192];
            is = new BufferedInputStream(in.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));
            int len = -1;

            while ( (len = is.read(buff)) != -1 ) {
                os.write(buff, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Turns a position into an asset path by reading the same index of
     * R.array.Gallery208924_photo_files; index must lie inside that array. An empty entry gives
     * "", which callers use to skip the photo.
     */
    private String getAssetPath(int index) {
        String[] names = getResources().getStringArray(R.array.Gallery208924_photo_files);

        if (!"".equals(names[index])) {
            return "Gallery208924/gallery_908685_802625_208924/" + names[index];
        }

        return "";
    }

    /**
     * Sets the photo at index as wallpaper in one of three ways: a direct WallpaperManager write
     * on pre-GINGERBREAD builds without chooser support, otherwise an ACTION_ATTACH_DATA chooser,
     * and when no app can handle that, WallpaperHelper's fallback or, lacking one, a direct write
     * again.
     */
    private void applyWallpaper(final int index) {
        if (canSetWallpaper) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser()) {
                final String assetPath = getAssetPath(index);
                if (assetPath != "") {
                    try {
                        isSettingWallpaper = true;
                        // The stream is closed in the inner finally even if setStream fails, and
                        // the IOException then reaches the toast below.
                        final InputStream ims = getResources().getAssets().open(assetPath);
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        try {
                            wpm.setStream(ims);
                        } finally {
                            ims.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // The flag is lowered on failure, so a later wallpaper change made
                        // elsewhere does not show the success toast.
                        isSettingWallpaper = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (canSetWallpaper) {
                    //option 1
                    final String assetPath = getAssetPath(index);
                    if (assetPath != "") {
                        // canSetWallpaper is true on this path, so the copy is always named
                        // "wallpaper" plus the asset's extension.
                        Uri uri = createWallpaperUri(index, canSetWallpaper);
                        File imageFile = new File(uri.getPath());
                        String absoluteFileName = imageFile.getAbsolutePath();

                        Uri wallpaperUri = null;

                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.ImageColumns._ID },
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[] { absoluteFileName }, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            wallpaperUri = Uri.withAppendedPath(baseUri, "" + id);
                        } else {
                            if (imageFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, absoluteFileName);
                                wallpaperUri = getContentResolver().insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        // The cursor is closed only after its id has been read, on both branches.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (wallpaperUri != null) {

                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(wallpaperUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let whichever app the user picks open the MediaStore
                            // uri.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            final Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics(); //analytics stub

                            // ActivityNotFoundException means no app accepts the chooser, so the
                            // fallbacks below run instead.
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                //option 2
                                if(WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    //option 3
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                isSettingWallpaper = true;
                                                final InputStream ims = getResources().getAssets().open(assetPath);
                                                WallpaperManager wpm = WallpaperManager.getInstance(this);
                                                try {
                                                    wpm.setStream(ims);
                                                } finally {
                                                    ims.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ex) {
                                                isSettingWallpaper = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ex) {
                                        //ignore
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
     * Opens the detail activity, loaded by class name, with the tapped position in the
     * "index_position" extra; CLEAR_TOP brings back an existing instance instead of stacking
     * another one. If the class cannot be loaded, the tap does nothing.
     */
    @Override
    public final void onPhotoClick(int position) {
        try {
            Class<?> clazz = Class.forName("com.mivorio.dev802625.app908685.Gallery208924_Content");
            Intent intent = new Intent(this, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery208924_activity_title);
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

    @Override
    protected boolean isParentReachable() {
        // The parent screen is offered only when themeHelper reports the "material" theme for this
        // activity.
        return themeHelper.isTheme(this, "material");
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
    public boolean onContextItemSelected(final MenuItem item) {
        final int index = item.getItemId();
        // The item id carries the adapter position. NO_POSITION is what getAdapterPosition
        // reports for an unbound holder, so such items go to the superclass.
        if (index == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        // Group ids match the menu.add calls in PhotoViewHolder: 1 is the wallpaper entry and 3 is
        // share. Group 2 is never added, and its case just ends at the final return true.
        switch (groupId) {
            case 1:
                if (canSetWallpaper) {
                    permissionRequestCode = 2;
                    selectedPosition = index;

                    // When the permission is already granted, the wallpaper is applied at once;
                    // otherwise a rationale dialog or a direct request comes first, and
                    // onRequestPermissionsResult finishes the job.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            final String text = getString(R.string.file_save_permission_request);

                            // Both dialog buttons share this listener; only the positive button
                            // goes on to the request, and cancel leaves selectedPosition set but
                            // requests nothing.
                            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    if (which != DialogInterface.BUTTON_POSITIVE) {
                                        return;
                                    }
                                    ActivityCompat.requestPermissions(Gallery208924.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                }
                            };

                            new AlertDialog.Builder(this)
                                    .setMessage(text)
                                    .setPositiveButton(android.R.string.ok, clickListener)
                                    .setNegativeButton(android.R.string.cancel, clickListener)
                                    .create()
                                    .show();

                            return true;
                        } else {
                            // The literal 2 is the same code stored in permissionRequestCode, so
                            // both request paths end in the same result case.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            return true;
                        }
                    } else {
                        applyWallpaper(selectedPosition);
                        return true;
                    }
                }
                // Reached only when canSetWallpaper is false; it then falls through to the closing
                // return true, so the item still counts as handled.
                break;

            case 2:
                break;

            case 3:
                if (canShare) {
                    Intent shareIntent = null;
                    if (canShare) {
                        // The share stream is a content uri made of the provider authority plus
                        // the asset path, for example
                        // ".../FileAssetProvider/Gallery208924/gallery_908685_802625_208924/<name>".
                        // The type is always image/jpeg, whatever the file's extension.
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String assetPath = getAssetPath(index);
                        if (assetPath != "") {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev802625.app908685.provider.FileAssetProvider/" + assetPath));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for every instance here and unregistered in onDestroy; the two calls must
        // stay paired, or the receiver outlives the activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, filter);

        if (adId == -1) {
            adId = AdIdProvider.getId(this);
        }

        setToolbarTitle(R.string.Gallery208924_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            // Cells are about a third of the shorter screen side, stretched to fill the width exactly
            final WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            final Display screen = windowManager.getDefaultDisplay();
            // Worked example: on a 1080x1920 screen, min(360, 640) = 360, 1080 / 360 = 3 columns
            // with no remainder, so cells stay 360. On 1000x1600, min(333, 533) = 333, and 1000 /
            // 333 = 3 is below 3.003, so there are 4 columns and the cells shrink to 250.
            itemWidth = Math.min(screen.getWidth() / 3, screen.getHeight() / 3);
            spanCount = screen.getWidth() / itemWidth;
            if (spanCount < (double) screen.getWidth() / itemWidth) {
                spanCount++;
            }
            itemWidth = screen.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // The adapter gets the final itemWidth as its square thumbnail size and this activity
            // as the click listener.
            adapter = new PhotoAdapter(this, itemWidth, this);

            if (layoutMode == 1) {
                // Spacing is added only in grid mode, since the list layout needs no gaps between
                // columns.
                recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        final LinearLayout container = findViewById(R.id.contentAdLayout);
        // Ads go into contentAdLayout; onDelayedAdLoad repeats this call for the same container.
        AdLoader.loadAd(this, container);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        final LinearLayout container = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, container);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty grantResults, as with an interrupted request, or a denial leaves the
                // wallpaper unset without any message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(selectedPosition);
                }
                break;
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
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Reacts to the wallpaper-changed broadcast, but shows its toast only while isSettingWallpaper
     * is up, and then lowers it so that one change gives one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (isSettingWallpaper) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                isSettingWallpaper = false;
            }
        }
    }

    /**
     * Binds thumbnail names from R.array.Gallery208924_photo_index_files, while getAssetPath reads
     * the full-size names from R.array.Gallery208924_photo_files at the same position, so the two
     * arrays are read in step.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        int photoIndexArrayId = R.array.Gallery208924_photo_index_files;
        String[] photoFiles;
        Resources resources;
        private int thumbSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int thumbSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            // The names are read once here, so getItemCount stays fixed for the adapter's
            // lifetime.
            photoFiles = resources.getStringArray(photoIndexArrayId);
            this.thumbSize = thumbSize;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;

            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                final ImageView thumbnail = photoViewHolder.thumbnail;
                // The path is stored as the view's tag before the cache lookup. When the cache
                // returns a drawable at once, it is shown and the tag is cleared; otherwise the
                // tag and the callback are left in place for the later load.
                final String path = "Gallery208924/gallery_908685_802625_208924/" + photoFiles[position];
                ImageLoadCallback imageLoadCallback = new ImageLoadCallback(thumbnail, path);
                photoViewHolder.thumbnail.setTag(path);
                BitmapDrawable cachedBitmapDrawable = imageCache.getDrawable(path, imageLoadCallback);
                if ( cachedBitmapDrawable != null ) {
                    photoViewHolder.thumbnail.setImageDrawable(cachedBitmapDrawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbSize, clickListener);
        }

        /**
         * Each holder sizes its thumbnail to a thumbSize square and forwards taps and long presses
         * using its current adapter position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            private PhotoClickListener clickListener;

            public PhotoViewHolder(View itemView, int thumbSize, PhotoClickListener listener) {
                super(itemView);
                clickListener = listener;
                itemView.setOnClickListener(this);

                // The long-press menu is attached only when at least one of its two actions is
                // available.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // LinearLayout.LayoutParams assumes the thumbnail's parent in index_grid_entry
                    // is a LinearLayout.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(final View view) {
                if (clickListener != null) {
                    // getAdapterPosition can be NO_POSITION for a holder that is no longer bound;
                    // the value is passed on to onPhotoClick unchanged.
                    final int index = getAdapterPosition();
                    clickListener.onPhotoClick(index);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, which onContextItemSelected reads back
                // through getItemId.
                final int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (canSetWallpaper) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
