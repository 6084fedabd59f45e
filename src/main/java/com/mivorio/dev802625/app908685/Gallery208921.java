/*
 * Shows a scrolling grid of photos bundled as assets, lets a tap open a detail screen for that
 * photo, and offers set-as-wallpaper and share actions from a long-press menu. onCreate sizes
 * square thumbnails from the screen dimensions and wires a PhotoAdapter whose holders report taps
 * through onPhotoClick. Context menu items carry the action in their group id and the adapter
 * position in their item id, and onContextItemSelected decodes both. The wallpaper action first
 * asks for storage write permission, keeping the position in selectedPosition until
 * onRequestPermissionsResult resumes it. setAsWallpaper then copies the asset to the public
 * pictures folder, registers it with the media store and opens a "set as" chooser, falling back to
 * WallpaperManager when no app accepts it. A receiver registered in onCreate and unregistered in
 * onDestroy shows a success toast only while wallpaperSetPending is set.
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
import android.content.res.AssetManager;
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

public class Gallery208921 extends MivorioActivity implements PhotoClickListener {
	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	int permissionRequestCode;
	/**
	 * Computed once when the class loads; it hides the wallpaper menu item and makes
	 * setAsWallpaper return at once when false.
	 */
	private static boolean canSetWallpaper =  !DeviceCapabilities.isWallpaperUnsupported();
	/**
	 * Together with canSetWallpaper this decides whether holders register a context menu at all.
	 */
	private static boolean canShare = true;
	/**
	 * -1 marks "not fetched yet", so onCreate asks AdIdProvider only on the first call.
	 */
	int adId = -1;
	/**
	 * Holds the chosen position across the asynchronous permission request, because
	 * onRequestPermissionsResult receives no position of its own.
	 */
	private int selectedPosition;
	private int lastIndex = -1;
	/**
	 * Set just before a direct WallpaperManager write so the wallpaper-changed broadcast that
	 * follows produces a toast; wallpaper changes made elsewhere are ignored while it is false.
	 */
	private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private int thumbnailSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects a grid with spacing; 0 or any other value gives a single-column list.
     */
    private int layoutType = 1;
    
	private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

	private final class WallpaperReceiver extends BroadcastReceiver {
		private WallpaperReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing the flag after the toast means one successful write produces one message.
			if (Gallery208921.this.wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery208921.this.wallpaperSetPending = false;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must stay paired with the unregisterReceiver call in onDestroy, or the receiver outlives
		// the activity.
		registerReceiver(wallpaperReceiver, filter);

		if (adId == -1)
			adId = AdIdProvider.getId(this);

		setToolbarTitle(R.string.Gallery208921_activity_title);
		recyclerView = findViewById(R.id.recycler);
		
		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            
            // Fit enough columns across the screen, then size thumbnails to fill the width
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Example: a 1000x1920 display gives min(333, 640) = 333, 1000/333 = 3 columns, and
            // since 3 < 3.003 it rounds up to 4; a 1080x1920 display gives 360 and exactly 3
            // columns with no round-up.
            spanCount = display.getWidth() / thumbnailSize;
            if (spanCount < ((double) display.getWidth())/thumbnailSize)
            	spanCount++;
            
            // Recomputed so the columns fill the width: the 1000-pixel example gives 1000/4 =
            // 250-pixel squares, losing at most spanCount-1 pixels to truncation.
            thumbnailSize = display.getWidth()/spanCount;
			recyclerView.setHasFixedSize(true);
			
			switch(layoutType){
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
			// The activity is passed as the click listener, so taps on any holder reach
			// onPhotoClick.
			adapter = new PhotoAdapter(this, thumbnailSize, this);
			// Spacing is added only for the grid layout.
			if (layoutType == 1)
			    recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 4.0F));
			recyclerView.setAdapter(adapter);
		}
		// The same load is repeated from onDelayedAdLoad.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	/**
	 * Reads the file name list once in the constructor; getItemCount is that array's length and
	 * each position indexes it directly.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
		private LayoutInflater inflater;
		private ImageCache imageCache = null;
		int filesArrayRes = R.array.Gallery208921_photo_index_files;
		Resources resources;
		String[] fileNames;
		private int thumbSize;
		private PhotoClickListener clickListener;
		
		public PhotoAdapter(Context context, int thumbSize, PhotoClickListener listener) {
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
			this.resources = context.getResources();
			fileNames = resources.getStringArray(filesArrayRes);
			this.thumbSize = thumbSize;
			this.clickListener = listener;
		}

		@Override
		public int getItemCount() {
			return fileNames.length;
		}

		@Override
		public void onBindViewHolder(PhotoViewHolder entry, int position) {
			if (entry != null && entry.thumbnail != null) {
				// Positions here index the photo_index_files array, while tap and menu actions
				// pass the same position to getPhotoPath, which indexes photo_files, so both
				// arrays must line up entry for entry.
				String url = "Gallery208921/gallery_908685_802625_208921/" + fileNames[position];
				ImageLoadCallback cb = new ImageLoadCallback(entry.thumbnail, url);
				// The tag holds the url while the image may still be loading and is reset to null
				// when the cache returns a drawable at once.
				entry.thumbnail.setTag(url);
				final BitmapDrawable imageBitmap = imageCache.getDrawable(url, cb);
				// A null result leaves the view's current drawable untouched; the callback built
				// above goes to the cache along with the url.
				if (imageBitmap != null) {
					entry.thumbnail.setImageDrawable(imageBitmap);
					entry.thumbnail.setTag(null);
				}
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public PhotoAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// attachToRoot is false because RecyclerView attaches the row itself.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry,
					parent, false);

			return new PhotoAdapter.PhotoViewHolder(v, thumbSize, clickListener);
		}

		public final static class PhotoViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private PhotoClickListener listener;

			public PhotoViewHolder(final View itemView, int bmpSize, PhotoClickListener listener) {
				super(itemView);
				this.listener = listener;
				itemView.setOnClickListener(this);
				// Without either action no context menu is registered, so a long press never opens
				// a menu with only a header.
				if (canSetWallpaper || canShare)
				    itemView.setOnCreateContextMenuListener(this);
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null)
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(bmpSize,bmpSize));
			}

			@Override
			public void onClick(View v) {
				if (this.listener != null) {
					// Can be RecyclerView.NO_POSITION if the holder is being removed; the value is
					// passed on unchecked.
					int position = getAdapterPosition();
					this.listener.onPhotoClick(position);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				
				// Group 1 means wallpaper and group 3 means share; the item id is the adapter
				// position, which onContextItemSelected reads back through getItemId.
				if (canSetWallpaper)
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				if (canShare)
				    menu.add(3, position, 0, R.string.photo_context_menu_share);
			}
		}
	}

	@Override
	public final void onPhotoClick(int index) {
		try {
			// The detail class is looked up by name; if it is absent the exception is swallowed
			// and the tap does nothing.
			Class<?> contentActivityClass = Class.forName("com.mivorio.dev802625.app908685.Gallery208921_Content");
			
			Intent intent = new Intent(this, contentActivityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The detail screen receives the tapped position under the "index_position" key.
			intent.putExtra("index_position", index);
			ActivityLauncher.start(this, intent);
		}
		catch (ClassNotFoundException ex) {
			
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery208921_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return super.onCreateOptionsMenu(menu);
    }
    
    private Uri getImageUri(int index, boolean isWallpaper) {
    	String assetPath = getPhotoPath(index);
    	if (assetPath == "")
    		return null;
    	
    	Uri source = Uri.parse(assetPath);
    	if (source == null)
    		return null;
    	
    	String fileName = source.getLastPathSegment();
    	// Keeps the asset's own extension, for example ".png" from "sunset.png", and uses ".jpg"
    	// when the name has no dot.
    	String extension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
    	// In wallpaper mode the base name becomes "wallpaper" while the extension is kept, so
    	// "sunset.png" is saved as "wallpaper.png" or "wallpaper1.png".
    	if (isWallpaper) {
	    	if (fileName != null && !"".equals(fileName)) {
	    		extension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
	    		fileName = "wallpaper";
	    	}
	    	else {
	    		fileName = "wallpaper";
	    		extension = ".jpg";
	    	}
    	}
    	else {
    		if (fileName == null || "".equals(fileName)) {
    			fileName = "image";
    			extension = ".jpg";
    		}
    	}
    	
    	String target;

    	File targetDirectory;
    	
    	// The public pictures directory API exists from API 8 onward; earlier versions build the
    	// same path from the storage root by hand.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
    		targetDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Goku Super Wallpapers");
    	else
    		targetDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Goku Super Wallpapers");
    	
    	if(!targetDirectory.exists())
    		targetDirectory.mkdirs();

    	target = targetDirectory.getAbsolutePath(); 
    	if (target != null)
    		target = uniqueFileUri(target, fileName, extension);
    	
    	Uri targetUri = null;
    	
    	if (target != null) {
			targetUri = Uri.parse(target);
    	}
    	
    	File targetFile = null;
    	
    	if (targetUri != null) {
			targetFile = new File(targetUri.getPath());
    	}
    	
		try {
			AssetManager am = getResources().getAssets();
			
			if (targetFile != null) {
				AssetFileDescriptor afd = am.openFd(assetPath);
			
				copyAsset(afd, targetFile);
				
				// Asks the media scanner to index the new file so gallery apps can see it.
				Intent imageCreated = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
				sendBroadcast(imageCreated);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Removes the partial copy after a failed write; the Uri is still returned to the
			// caller.
			targetFile.delete();
			Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		}
    	
    	return targetUri;
    	
    }
    
	private static String uniqueFileUri(String directoryPath, String fileNamePrefix,
			String extension) {
		String result = new StringBuilder(fileNamePrefix).append(extension).toString();

		File target = new File(directoryPath, result);
		int i = 0;
		while (target.exists()) {
			i++;

			result = new StringBuilder(fileNamePrefix).append(String.valueOf(i)).append(extension)
					.toString();
			target = new File(directoryPath, result);
		}

		return new StringBuilder("file://").append(directoryPath).append(File.separator)
				.append(result).toString();
	}

    /**
     * Streams the asset into outFile in 8 KB chunks until read returns -1, closing input and then
     * output in the finally block, and rethrows any IOException after logging it.
     */
    private static void copyAsset(AssetFileDescriptor afd, File outFile) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		
		try {

			final byte[] data = new byte[8192];

			input = new BufferedInputStream(afd.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(outFile));
			
			while (true) {
				int count = input.read(data);
				if (count == -1)
					break;
				output.write(data, 0, count);
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		}
		finally {
			try {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			}
			catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
    }
	
	/**
	 * The index must lie inside the photo_files array; an empty entry yields "", which every
	 * caller checks before use.
	 */
	private String getPhotoPath(int index) {
		String[] filePaths = getResources().getStringArray(R.array.Gallery208921_photo_files);
		if (!"".equals(filePaths[index])) {
			return "Gallery208921/gallery_908685_802625_208921/" + filePaths[index];
		}
		return "";
	}
	
	private void setAsWallpaper(int position) {
		if (!canSetWallpaper)
			return;
		// Devices older than API 9 without chooser support get the image written directly through
		// WallpaperManager.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser())
		// Older platforms - set as wallpaper directly
		{
			String wallpaperFilePath = getPhotoPath(position);

			if (wallpaperFilePath != "") {
				try {
					// Set before setStream so the broadcast caused by this write triggers the
					// success toast; the catch clears it again.
					wallpaperSetPending = true;
					AssetManager am = getResources().getAssets();

					InputStream fis = am.open(wallpaperFilePath);
					WallpaperManager wallpaper = WallpaperManager
							.getInstance(Gallery208921.this);
					try {
						wallpaper.setStream(fis);
					} finally {
						fis.close();
					}
					getActivityTitleForAnalytics();

				} catch (IOException ex) {
					wallpaperSetPending = false;
					Toast.makeText(Gallery208921.this, R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG).show();
				}
			}
		} else
		// Otherwise copy the image out and offer a "set as" chooser
		{
			if (canSetWallpaper) {
				String wallpaperFilePath = getPhotoPath(position);
				if (wallpaperFilePath != "") {
					// canSetWallpaper is true on this path, so the copy is saved under the
					// "wallpaper" name.
					Uri imageUri = getImageUri(position, canSetWallpaper);

					String toSetPath = imageUri.getPath();
					File loadedImg = new File(toSetPath);
					// Looks the copied file up in the media store by its absolute path in the DATA
					// column.
					String selection = MediaStore.Images.Media.DATA + "=? ";
					String[] args = {loadedImg.getAbsolutePath()};
					
					Cursor cursor = Gallery208921.this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, selection, args, null);

					Uri contentUri = null;
					if (cursor != null && cursor.moveToFirst()) {
						// The file is already known to the media store
						int id = cursor.getInt(cursor
								.getColumnIndex(MediaStore.MediaColumns._ID));
						contentUri = Uri.withAppendedPath(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								String.valueOf(id));
					} else if (loadedImg.exists()) {
						// Register the file with the media store
						ContentValues values = new ContentValues();
						values.put(MediaStore.MediaColumns.DATA,
								loadedImg.getAbsolutePath());
						// Registers the file so a content Uri exists even before the media scanner
						// has run.
						contentUri = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values);
					}
					if (cursor != null) {
						cursor.close();
					}

					if (contentUri != null) {
						// ACTION_ATTACH_DATA with an image content Uri is what apps handle as "set
						// as", including wallpaper pickers.
						final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(contentUri, "image/*");

						intent.putExtra("mimeType", "image/*");
						// The grants let the chosen app read the image through the content Uri.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
								| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						final Intent chooserIntent = Intent.createChooser(
								intent, getString(R.string.set_as_chooser_title));
						// Required because the chooser is started with flags suited to launching
						// outside the current task.
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						try {
							startActivity(chooserIntent);
						} catch (ActivityNotFoundException ex) {
							// If no app can take ACTION_ATTACH_DATA, fall back to setting the
							// wallpaper directly from the asset. The exception is when
							// WallpaperHelper has a fallback screen.
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.showFallback(Gallery208921.this);
							} else {
								try {
									if (wallpaperFilePath != "") {
										try {
											wallpaperSetPending = true;
											AssetManager am = getResources()
													.getAssets();

											InputStream fis = am
													.open(wallpaperFilePath);
											WallpaperManager wallpaper = WallpaperManager
													.getInstance(Gallery208921.this);
											try {
												wallpaper.setStream(fis);
											} finally {
												fis.close();
											}
											getActivityTitleForAnalytics();

										} catch (IOException wallpaperException) {
											wallpaperSetPending = false;
											Toast.makeText(
													Gallery208921.this,
													R.string.failed_to_set_wallpaper,
													Toast.LENGTH_LONG).show();
										}
									}

								} catch (NullPointerException wallpaperException) {
								}
							}

						}
					}
				}
			}
		}
	}

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The item id holds the adapter position set in onCreateContextMenu and the group id selects
     * the action.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        // An item id of NO_POSITION means the holder had no adapter position. Such items go to
        // the superclass.
        if (position == RecyclerView.NO_POSITION)
            return super.onContextItemSelected(item);
        
        switch (item.getGroupId()) {
        // Set image as wallpaper
        case 1: {
        	if (canSetWallpaper) {
            	// Code 2 is the case onRequestPermissionsResult handles by resuming
            	// setAsWallpaper.
            	permissionRequestCode = 2;
            	selectedPosition = position;
            	/* Before we can write a file we need to get
            	 * permission
            	 */     
                if (ContextCompat.checkSelfPermission(Gallery208921.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery208921.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // Show an explanation to the user; after the user
                        // sees the explanation, try again to request the permission
                    	String insertMsg = getString(R.string.file_save_permission_request);
                    	// Positive retries the permission request; negative falls to the default
                    	// case, so the wallpaper action is dropped.
                    	AlertDialog.Builder adb = new AlertDialog.Builder(Gallery208921.this).setMessage(insertMsg);
                        
                        DialogInterface.OnClickListener retryHandler = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case DialogInterface.BUTTON_POSITIVE ://retry
                                // Reads permissionRequestCode when the button is pressed, which
                                // still holds 2 from the menu selection.
                                ActivityCompat.requestPermissions(Gallery208921.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        	Gallery208921.this.permissionRequestCode);
                                	break;
                                case DialogInterface.BUTTON_NEUTRAL:
                                    break;
                                default :
                                    break;
                                }
                            }
                        };
            
                        adb.setPositiveButton(android.R.string.ok, retryHandler);
                        adb.setNegativeButton(android.R.string.cancel, retryHandler);
                        
                        adb.create().show();
                    
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(Gallery208921.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                    }
                    // The menu event is consumed here; the wallpaper is set later only if the
                    // permission is granted.
                    return true;
                } else {
                    // Permission already held, so the wallpaper flow runs at once.
                    setAsWallpaper(position);
                }
        	}
            return true;
        }

        // Group 2 is consumed with no action.
        case 2:
            return true;
            
            // Share image
	        case 3: {
	        	if (canShare) {
	        		Intent shareIntent = null;
	        		if (canShare) {
	        			Intent intent = new Intent(Intent.ACTION_SEND); 
		        		intent.setType("image/jpeg");
		        		String photoPath = getPhotoPath(position);
		        		if(photoPath != "") {
		        			// Shares through a content Uri whose path is the asset path from
		        			// getPhotoPath; the type stays image/jpeg whatever the file's
		        			// extension.
		        			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev802625.app908685.provider.FileAssetProvider/" + photoPath));
		        			shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
		        		}
	        		}
	        		if (shareIntent != null) {
	        			startActivity(shareIntent);
	        			return true;
	        		}
	        	}
	        	return true;
        		}
            
            // Unknown groups go to the superclass.
            default: return super.onContextItemSelected(item);
        }
    }
	
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Uses the position stored when the menu item was chosen, since the permission
                    // callback carries none.
                    setAsWallpaper(selectedPosition);
                }
            } break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } break;
        }
    }

    @Override
    public void onDestroy()
    {
    	super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	} 
	
	@Override
	protected boolean isParentReachable() {
		// The parent screen counts as reachable only when the current theme is "material".
		return themeChecker.isTheme(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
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
	protected void setContentView() {
		// Supplies the photo index layout, which must contain the recycler and contentAdLayout
		// views that onCreate looks up.
		setContentView(R.layout.photo_index_main);
	}
}
