/*
 * Shows a grid of bundled photo assets, opens a detail screen when one is tapped, and offers a
 * long-press menu to set a photo as wallpaper or share it. The nested adapter lists file names
 * from a string array resource and gets thumbnails from a shared image cache. Each view holder
 * builds the context menu with the photo's adapter position as item id and the action as group id,
 * and onContextItemSelected routes on both. The wallpaper action first secures external storage
 * write permission, keeping the chosen index in selectedIndex so onRequestPermissionsResult can
 * resume it. It then either streams the asset straight into WallpaperManager or copies it to the
 * public pictures folder, finds or creates its media store row and offers an "attach data"
 * chooser. wallpaperPending is raised before a direct set and cleared by the receiver registered
 * in onCreate, which shows a success toast when the system reports a wallpaper change.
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

public class Gallery208922 extends MivorioActivity implements PhotoClickListener {
    /**
     * Shared by all instances and read by the view holder, which attaches a context menu listener
     * and adds the share item only when this is set.
     */
    private static boolean shareEnabled = true;
    /**
     * Computed once at class load from the device capability check; it gates the wallpaper menu
     * item and every path in setWallpaper.
     */
    private static boolean wallpaperEnabled = (!DeviceCapabilities.isWallpaperUnsupported());
    private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();
    /**
     * -1 means no id fetched yet, so onCreate asks AdIdProvider only once per instance.
     */
    int adId = -1;
    private int initialIndex = -1;
    /**
     * Raised just before a direct WallpaperManager stream set and lowered on IOException or by
     * WallpaperSetReceiver after it shows the success toast, so only changes this activity started
     * produce a toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    protected RecyclerView recyclerView;
    GalleryAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set in onCreate and handed to the adapter as the side length of each square thumbnail.
     */
    private int columnWidth = 0;
    private int spanCount = 0;
    /**
     * Holds the request code the rationale dialog's listener passes on; the wallpaper action sets
     * it to 2, the code onRequestPermissionsResult checks for.
     */
    int permissionRequestCode;
    /**
     * Photo index waiting for the storage permission result.
     */
    private int selectedIndex;
    /**
     * Read in onCreate: 1 gives a grid with spacing decoration, 0 or any other value a vertical
     * list.
     */
    private int layoutType = 1;

    // Copies the photo asset into the public pictures folder and returns its file URI.
    private Uri saveImage(int index, boolean asWallpaper) {
        // An empty string means the array entry for this index is blank; then nothing is saved and
        // null is returned.
        String assetPath = getAssetPath(index);
        File file = null;
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String name = assetUri.getLastPathSegment();
                // The extension runs from the last dot to the end, e.g. "beach.png" gives ".png";
                // a name without a dot gets ".jpg".
                String extension = name.lastIndexOf(".") < 0 ? ".jpg" : name.substring(name.lastIndexOf("."));
                // For a wallpaper the base name becomes "wallpaper" but keeps the asset's
                // extension, so "beach.png" is saved as "wallpaper.png", or "wallpaper1.png" if
                // that already exists.
                if (asWallpaper) {
                    if (name != null && !"".equals(name)) {
                        extension = name.lastIndexOf(".") < 0 ? ".jpg" : name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    } else {
                        name = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (name == null || "".equals(name)) {
                    name = "image";
                    extension = ".jpg";
                }
                File directory;
                // From Froyo on, the public pictures directory comes from the platform; older
                // versions build "Pictures" under the external storage root by hand, with the same
                // subfolder in both cases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Goku Super Wallpapers");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Goku Super Wallpapers");
                }
                // Missing parents are created too, before the unique-name check and the copy that
                // expect the folder to exist.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String path = directory.getAbsolutePath();
                if (path != null) {
                    path = uniqueFileUri(path, name, extension);
                }
                Uri uri;
                if (path != null) {
                    uri = Uri.parse(path);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }
                if (file != null) {
                    try {
                        // openFd needs the asset stored uncompressed in the package; otherwise it
                        // throws and the catch below runs. After a successful copy the media
                        // scanner broadcast lets other apps find the new file.
                        copyStream(getResources().getAssets().openFd(assetPath), file);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partly written file is removed, but the URI is still returned, so
                        // callers get a path whose file no longer exists.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return uri;
            }
        }
        return null;
    }

    // Appends a counter to the file name until no file with that name exists.
    private static String uniqueFileUri(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int i = 0;
        while (file.exists()) {
            i++;
            fileName = baseName + i + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Copies in 8 KB chunks until read returns -1, then closes input before output in the finally
     * block. IOExceptions are logged and rethrown so saveImage can delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * The index must lie inside the photo_files array. The grid lists names from photo_index_files
     * instead, so the same position in both arrays must describe the same photo.
     */
    private String getAssetPath(int index) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery208922_photo_files);
        if (!"".equals(photoFiles[index])) {
            return "Gallery208922/gallery_908685_802625_208922/" + photoFiles[index];
        }
        return "";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Parent navigation counts as reachable only when the shared theme checker reports the
        // "material" theme for this activity.
        return parentChecker.isTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery208922_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label sent with analytics, next to the localized title above.
        return "Photo Index";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2, used by the wallpaper action, is handled here; every other code goes to the
        // superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // The wallpaper flow resumes only if the first result is a grant. Otherwise the request
        // is dropped without a message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setWallpaper(this.selectedIndex);
        }
    }

    /**
     * Chooses between two ways of setting the wallpaper; all of it is skipped when
     * wallpaperEnabled is false or the asset path is empty.
     */
    private void setWallpaper(int index) {
        if (wallpaperEnabled) {
            // Before Gingerbread, and when WallpaperHelper reports no chooser support, the asset
            // is streamed straight into WallpaperManager with no file copy and no permission use.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser()) {
                String assetPath = getAssetPath(index);
                if (assetPath != "") {
                    try {
                        // Raised before setStream so the change broadcast that follows can show
                        // the success toast; the stream is closed in finally whether or not
                        // setStream succeeds.
                        this.wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                        return;
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            }
            if (wallpaperEnabled) {
                String assetPath = getAssetPath(index);
                if (assetPath != "") {
                    // wallpaperEnabled is true on this path, so saveImage names the copy
                    // "wallpaper" plus the asset's extension.
                    Uri savedUri = saveImage(index, wallpaperEnabled);
                    File file = new File(savedUri.getPath());
                    String absolutePath = file.getAbsolutePath();
                    // Looks up an existing media store row whose _data column equals the saved
                    // file's absolute path.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
                    Uri contentUri;
                    // An existing row gives a content URI with its id appended, e.g. id 42 yields
                    // EXTERNAL_CONTENT_URI followed by "/42".
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_data", absolutePath);
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    } else {
                        contentUri = null;
                    }
                    // Closed after the branch because the cursor is needed only to read the id.
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (contentUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let whichever app the user picks read the content URI;
                        // the chooser needs NEW_TASK because it is started with only the image
                        // attached.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                            return;
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                                return;
                            }
                            try {
                                if (assetPath != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        InputStream stream = getResources().getAssets().open(assetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ex) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ignored) {
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // An item id of RecyclerView.NO_POSITION is what getAdapterPosition returns when the
        // holder is not bound. There is no photo index to act on, so the item is passed to the
        // superclass.
        if (itemId == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(menuItem);
        }
        // Group ids come from onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is
        // consumed with no action, and any other group goes to the superclass.
        switch (menuItem.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    this.permissionRequestCode = 2;
                    this.selectedIndex = itemId;
                    // Without the grant, the flow stops here and resumes in
                    // onRequestPermissionsResult; with it, setWallpaper runs at once.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Shown when the user has declined before; the permission is requested
                        // again only if they confirm the explanation.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both dialog buttons share this listener. Only the positive
                                    // button continues with the permission request; any other
                                    // button just closes the dialog.
                                    if (which != DialogInterface.BUTTON_POSITIVE) {
                                        return;
                                    }
                                    ActivityCompat.requestPermissions(Gallery208922.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery208922.this.permissionRequestCode);
                                }
                            };
                            // Both buttons use the same listener, which reads the request code
                            // from the field set above.
                            new AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                        return true;
                    }
                    setWallpaper(this.selectedIndex);
                }
                return true;
            case 2:
                return true;
            case 3:
                if (shareEnabled) {
                    Intent intent;
                    // The share intent always carries "image/jpeg" and a content URI made of the
                    // app's own file provider authority plus the asset path, so the receiving app
                    // reads the asset through that provider.
                    if (shareEnabled) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");
                        String assetPath = getAssetPath(itemId);
                        if (assetPath != "") {
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev802625.app908685.provider.FileAssetProvider/" + assetPath));
                            intent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        } else {
                            intent = null;
                        }
                    } else {
                        intent = null;
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    /**
     * Opens the detail activity, found by class name, at the tapped position. CLEAR_TOP reuses an
     * instance already in the stack, and if the class cannot be found the tap does nothing.
     */
    @Override
    public final void onPhotoClick(int position) {
        try {
            Intent intent = new Intent(this, Class.forName("com.mivorio.dev802625.app908685.Gallery208922_Content"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(this.wallpaperReceiver, intentFilter);
        if (this.adId == -1) {
            this.adId = AdIdProvider.getId(this);
        }
        setToolbarTitle(R.string.Gallery208922_activity_title);
        this.recyclerView = findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Roughly three thumbnails across the shorter screen side, then stretched to fill the width.
            this.columnWidth = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
            // Example: a 1000 by 1920 display gives columnWidth 333 and 1000 / 333 = 3 whole
            // columns. Since 3 is below 3.003, spanCount becomes 4 and columnWidth is recomputed
            // as 1000 / 4 = 250.
            this.spanCount = defaultDisplay.getWidth() / this.columnWidth;
            if (this.spanCount < (double) defaultDisplay.getWidth() / this.columnWidth) {
                this.spanCount++;
            }
            this.columnWidth = defaultDisplay.getWidth() / this.spanCount;
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutType) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.spanCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new GalleryAdapter(this, this.columnWidth, this);
            if (this.layoutType == 1) {
                // Spacing is added only for the grid, whose span count was computed above.
                this.recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // The ad is loaded once the content is set up; onDelayedAdLoad loads it again into the
        // same container.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * Binds one square thumbnail per entry of the photo_index_files array and passes taps and
     * long-presses back through the holder to the activity.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {
        private ImageCache imageLoader = null;
        private final LayoutInflater inflater;
        String[] photoFiles;
        int photoArrayResId = R.array.Gallery208922_photo_index_files;
        private PhotoClickListener clickListener;
        private int thumbnailSize;
        Resources resources;

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoClickListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View view, int size, PhotoClickListener photoClickListener) {
                super(view);
                this.clickListener = photoClickListener;
                view.setOnClickListener(this);
                // With both actions disabled, no context menu listener is attached, so a long
                // press opens nothing.
                if (Gallery208922.wallpaperEnabled || Gallery208922.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Forces a square of the size computed in the activity's onCreate.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View view) {
                if (this.clickListener != null) {
                    // The position can be RecyclerView.NO_POSITION if the holder is not bound; it
                    // is passed on unchanged.
                    int adapterPosition = getAdapterPosition();
                    this.clickListener.onPhotoClick(adapterPosition);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The adapter position is the item id that onContextItemSelected uses as the photo
                // index, and the group id (1 or 3) picks the action.
                int adapterPosition = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery208922.wallpaperEnabled) {
                    contextMenu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery208922.shareEnabled) {
                    contextMenu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }

        public GalleryAdapter(Context context, int thumbnailSize, PhotoClickListener photoClickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(this.photoArrayResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = photoClickListener;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated against the parent for layout params but not attached; RecyclerView
            // attaches it.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            return new PhotoViewHolder(view, this.thumbnailSize, this.clickListener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                // The tag records which asset this view is waiting for. When the cache already
                // holds the drawable, it is shown at once and the tag is cleared; otherwise the
                // callback receives the view and path.
                String assetPath = "Gallery208922/gallery_908685_802625_208922/" + this.photoFiles[position];
                ImageLoadCallback imageLoadCallback = new ImageLoadCallback(photoViewHolder.thumbnail, assetPath);
                photoViewHolder.thumbnail.setTag(assetPath);
                BitmapDrawable drawable = this.imageLoader.getDrawable(assetPath, imageLoadCallback);
                if (drawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(drawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final int getItemCount() {
            // One cell per entry in the index array, including blank entries.
            return this.photoFiles.length;
        }
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED. It toasts only when wallpaperPending is set, so
     * changes made through the chooser or by other apps show nothing.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery208922.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery208922.this.wallpaperPending = false;
            }
        }
    }
}
