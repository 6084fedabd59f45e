/*
 * A full-screen photo viewer that pages through a fixed list of asset images named in a string
 * array, with one PhotoViewerFragment per page. PhotoPagerAdapter builds each fragment from the
 * files, titles and captions arrays and keeps weak references by position, so a caption toggle can
 * reach fragments that are already alive. Menu and context-menu actions lead either to sharing
 * through a content URI under an asset provider, or to the wallpaper flow. That flow checks the
 * storage permission, then streams the asset to WallpaperManager or copies it to public pictures,
 * registers it in MediaStore and opens an attach-data chooser. A wallpaper-changed receiver shows
 * a success toast only while wallpaperPending is set, and caption visibility survives recreation
 * under the "CaptionState" key.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery208913_Content extends MivorioActivity
		implements ViewPager.OnPageChangeListener {

	/**
	 * Shared by all instances; isParentReachable uses it to test whether the current theme is
	 * "material".
	 */
	private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	int pendingPosition = -1;

	private boolean restorePosition = true;
	/**
	 * When the device reports wallpaper as unsupported, the wallpaper entries are left out of both
	 * the context menu and the options menu.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsDefault = false;

	/**
	 * Set to 2 just before a request; onRequestPermissionsResult matches the literal 2, so the two
	 * values must stay equal.
	 */
	private int permissionRequestCode;

	/**
	 * Copies the photo at position from the assets into the public pictures folder under a name
	 * not already taken, asks the media scanner to index it, and returns the copy's file URI. It
	 * returns null only when there is no photo path. The URI is still returned when the copy
	 * throws, but the partial file is deleted and the failure shown, so no file stands behind it.
	 */
	private Uri prepareWallpaperUri (int position, boolean useWallpaperName) {

		Uri uri = null;
		File wallpaperFile = null;
		// getPhotoPath gives "" for a position outside the files array or for an empty entry in
		// it.
		String assetPathAndFile = this.getPhotoPath(position);
		if (assetPathAndFile != "") {
			uri = Uri.parse(assetPathAndFile);
			if (uri != null) {
				String file = uri.getLastPathSegment();
				// The extension runs from the last dot, so "beach.png" gives ".png"; a name
				// without a dot gets ".jpg".
				String fileExtension = file.lastIndexOf(".") < 0 ? ".jpg" : file.substring(file.lastIndexOf("."));
				String fileBaseName = file;
				// With useWallpaperName the copy is named "wallpaper" plus the asset's extension.
				if (useWallpaperName) {
					if (file != null && !"".equals(file)) {
						fileExtension = file.lastIndexOf(".") < 0 ? ".jpg" : file.substring(file.lastIndexOf("."));
						fileBaseName = "wallpaper";
					} else {
						fileExtension = ".jpg";
						fileBaseName = "wallpaper";
					}
				} else {
					if (file != null && !"".equals(file)) {
						fileExtension = file.lastIndexOf(".") < 0 ? ".jpg" : file.substring(file.lastIndexOf("."));
					} else {
						fileExtension = ".jpg";
						fileBaseName = "image";
					}
				}
				File storageFolder;
				// FROYO and later use the public Pictures directory API; older releases build the
				// same Pictures path by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					storageFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Goku Super Wallpapers"
                    );
				} else {
					storageFolder = new File(Environment.getExternalStorageDirectory() +
							File.separator + "Pictures" +
                            File.separator + "Goku Super Wallpapers"
                    );
				}
				// Created on first use so that the name probe and the copy below have a directory
				// to work in.
				if (!storageFolder.exists()) {
					storageFolder.mkdirs();
				}

				String assetDestinationUrl = storageFolder.getAbsolutePath();
				if (assetDestinationUrl != null) {
					assetDestinationUrl = uniqueFileUrl(assetDestinationUrl, fileBaseName, fileExtension);
				}

				if (assetDestinationUrl != null) {
					uri = Uri.parse(assetDestinationUrl);
					if (uri != null) {
						wallpaperFile = new File(uri.getPath());
					}
				} else {
					uri = null;
				}

				if (wallpaperFile != null) {
					try {
						// An IOException from opening the asset or from the copy lands in the
						// catch below.
						AssetFileDescriptor fd = getResources().getAssets().openFd(assetPathAndFile);
						copyAssetToFile(fd, wallpaperFile);
						// The scanner broadcast lets MediaStore index the new file; setAsWallpaper
						// then looks the file up by its path.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
						this.sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
						wallpaperFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return uri;
	}

	// Appends a counter to the base name until no file with that name exists.
	private static String uniqueFileUrl(String directory, String baseFilename, String extension) {
		String fileName = baseFilename + extension;
		File file = new File(directory, fileName);
		int counter = 0;

		// The counter starts at 1, so the names tried are "name.ext", "name1.ext", "name2.ext" and
		// so on, until one is free.
		while (file.exists()) {
			counter++;
			fileName = baseFilename + counter + extension;
			file = new File(directory, fileName);
		}

		// Returns a URL string rather than a File; the caller parses it and takes its path.
		return "file://" + directory + File.separator + fileName;
	}

	/**
	 * With the permission already granted, the current page is set as wallpaper at once. Otherwise
	 * a rationale dialog or a direct request runs first, and onRequestPermissionsResult repeats
	 * setAsWallpaper once the permission is granted. Cancelling the dialog does nothing.
	 */
	private void checkPermissionAndSetWallpaper() {
		this.permissionRequestCode = 2;
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = this.getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button requests the permission.
						switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery208913_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								return;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
						}
					}
				};
				new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}

		} else {
			this.setAsWallpaper(this.viewPager.getCurrentItem());
		}
	}

	/**
	 * Starts from captionsDefault when the instance is built; onCreate and onRestoreInstanceState
	 * overwrite it afterwards.
	 */
	private boolean captionsVisible = this.captionsDefault;

	/**
	 * instantiateItem returns the fragment already attached at that position or creates one. The
	 * range check keeps the position + 1 call from onPageScrolled inside the adapter on the last
	 * page.
	 */
	private void refreshFragment(int position, boolean captionsVisible, boolean immediate) {
		if(position >= 0 && position < this.pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.viewPager, position);
			if(fragment != null) {
				fragment.setCaptionsVisible(captionsVisible, immediate);
			}

		}
	}

	/**
	 * Copies in 8 KB chunks and closes both streams in finally. It rethrows, so
	 * prepareWallpaperUri can delete the partial file and report the failure.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			byte[] buffer = new byte[8192];
			bis = new BufferedInputStream(assetFd.createInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(destFile));

			int bytes;
			while((bytes = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, bytes);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}

				if (bos != null) {
					bos.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
				throw ioe;
			}
		}

	}

	/**
	 * Returns a chooser that wraps an ACTION_SEND carrying the asset as a content URI under the
	 * provider authority. It returns null when sharing is off or the position has no photo; both
	 * callers check for null before starting it.
	 */
	private Intent createShareIntent(int position) {
		Intent intent = null;

		if (this.shareEnabled) {
			if (this.shareEnabled) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				String assetPathAndFile = this.getPhotoPath(position);
				if (assetPathAndFile != "") {
					intent.putExtra(Intent.EXTRA_STREAM,
							Uri.parse("content://com.mivorio.dev802625.app908685.provider.FileAssetProvider/" + assetPathAndFile));
				} else {
					intent = null;
				}
			}

			if (intent != null) {
				intent = Intent.createChooser(intent, this.getString(R.string.share_using));
			}
		}

		return intent;
	}

	/**
	 * The files array is read again on every call. For example, position 0 with entry "a.jpg"
	 * gives "Gallery208913/gallery_908685_802625_208913/a.jpg", a path relative to the assets
	 * root.
	 */
	private String getPhotoPath(int position) {
		String result = "";
		String[] photoFiles = this.getResources().getStringArray(R.array.Gallery208913_photo_files);
		if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
			result = "Gallery208913/gallery_908685_802625_208913/" + photoFiles[position];
		}

		return result;
	}
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set only by the direct WallpaperManager paths, so a wallpaper changed through the chooser or
	 * by another app shows no toast here.
	 */
	private boolean wallpaperPending = false;

	private void setAsWallpaper(int position) {
		String assetPathAndFile;
		// Streams straight to WallpaperManager only before GINGERBREAD when WallpaperHelper
		// reports no chooser support; every other case goes through a stored copy and an
		// attach-data chooser.
		if (this.wallpaperEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser()) {
			assetPathAndFile = this.getPhotoPath(position);
			if (assetPathAndFile != "") {
				InputStream in = null;

				try {
					// Set before setStream, so the wallpaper-changed broadcast that follows finds
					// it true; the catch resets it when the stream fails.
					wallpaperPending = true;
					in = this.getResources().getAssets().open(assetPathAndFile);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
					try {
						wallpaperManager.setStream(in);
					} finally {
						in.close();
					}
					this.getActivityTitleForAnalytics();
				} catch (IOException ioe) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

				}
			}
		} else if (this.wallpaperEnabled) {
			assetPathAndFile = this.getPhotoPath(position);
			if (assetPathAndFile != "") {
				Uri fileUri = null;
				// wallpaperEnabled is passed as useWallpaperName, so here the copy is named
				// "wallpaper" plus the extension, e.g. "wallpaper.jpg", then "wallpaper1.jpg".
				Uri wallpaperUri = this.prepareWallpaperUri(position, this.wallpaperEnabled);
				File wallpaperFile = new File(wallpaperUri.getPath());
                String wallpaperPath = wallpaperFile.getAbsolutePath();
				ContentResolver cr = this.getContentResolver();
				String[] projection = new String[]{"_id"};
				String selection = "_data=? ";
				String[] selectionArgs = new String[]{wallpaperPath};
				// Looks for an existing MediaStore row whose _data matches the copied file's path,
				// and reuses its id. Otherwise it inserts a row, but only when the file exists, so
				// the chooser always gets a content URI rather than a file path.
				Cursor wallpaperCursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
				if (wallpaperCursor != null && wallpaperCursor.moveToFirst()) {
					int id = wallpaperCursor.getInt(wallpaperCursor.getColumnIndex("_id"));
					fileUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				} else if (wallpaperFile.exists()) {
					ContentValues values = new ContentValues();
					values.put("_data", wallpaperPath);
					fileUri = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
				}
				if (wallpaperCursor != null) {
					wallpaperCursor.close();
				}

				if (fileUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(fileUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// The grant flags let whichever app the user picks open the MediaStore URI.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.getActivityTitleForAnalytics();

					try {
						this.startActivity(chooserIntent);
					} catch (ActivityNotFoundException e) {
						if (WallpaperHelper.hasFallback()) {
							WallpaperHelper.showFallback(this);
						} else {
							try {
								InputStream in = null;
								if (assetPathAndFile != "") {
									try {
										this.wallpaperPending = true;
										in = this.getResources().getAssets().open(assetPathAndFile);
										WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
										try {
											wallpaperManager.setStream(in);
										} finally {
											in.close();
										}
										this.getActivityTitleForAnalytics();
									} catch (IOException ioe) {
										this.wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException ne) {
								// ignored
							}

						}
					}
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a swipe both the current page and the next one are on screen, so both get the
		// caption state.
		this.refreshFragment(position, this.captionsVisible, false);
		this.refreshFragment(position + 1, this.captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		this.viewPager.currentView = null;

		this.refreshFragment(position, this.captionsVisible, false);
	}

	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery208913_activity_title);
	}

	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Swaps the two unpinned detail styles for their pinned counterparts and returns any other
	 * style unchanged.
	 */
	protected int getDetailOverridesResId() {
		int defaultResId = super.getDetailOverridesResId();
		if (defaultResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else {
			return defaultResId == R.style.DetailOverrides_UnpinnedNoImage?R.style.DetailOverrides_PinnedNoImage:defaultResId;
		}
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	protected boolean isDetailActivity() {
		return true;
	}

	protected boolean isParentReachable() {
		return themeChecker.isTheme(this, "material");
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed with
	 * no action, and any other group goes to the superclass.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		int currentItem = this.viewPager.getCurrentItem();
		if(currentItem == -1) {
			return super.onContextItemSelected(item);
		} else {
			Intent shareIntent;
			switch(item.getGroupId()) {
				case 1:
					if (this.wallpaperEnabled) {
						this.checkPermissionAndSetWallpaper();
					}
					break;
				case 2:
					break;
				default:
					return super.onContextItemSelected(item);
				case 3:
					if (this.shareEnabled) {
						shareIntent = this.createShareIntent(currentItem);
						if (shareIntent != null) {
							this.startActivity(shareIntent);
						}
					}
			}

			return true;
		}
	}

	/**
	 * The receiver is registered before the pager is built. The adapter is created after
	 * imageCache is set, because getItem hands that cache to every fragment.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setToolbarTitle(R.string.Gallery208913_activity_title);

		// A restored bundle without the key yields true; a fresh start uses captionsDefault.
		this.captionsVisible = savedInstanceState != null?savedInstanceState.getBoolean("CaptionState", true):this.captionsDefault;
		this.imageCache = ImageCache.getInstance(this);

		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(this.wallpaperReceiver, wallpaperFilter);

		this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
		this.viewPager = this.findViewById(R.id.pager);
		// Converts 16 dp to pixels, e.g. 32 px at density 2.0, for the gap between pages.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics());

		this.viewPager.setPageMargin(pageMargin);
		this.viewPager.setAdapter(this.pagerAdapter);

		this.viewPager.setOnPageChangeListener(this);
		// The starting page comes from the "index_position" extra; -1, or no extra at all, leaves
		// the pager on page 0.
		if (this.restorePosition) {
			int pendingPosition = -1;
			Bundle extras = this.getIntent().getExtras();
			if (extras != null) {
				pendingPosition = extras.getInt("index_position", -1);
			}
			if (pendingPosition != -1) {
				this.viewPager.setCurrentItem(pendingPosition, false);
			}
		}

		AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdSettings.AdPlacements.CONTENT);
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (this.wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (this.shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}

	}

	/**
	 * The captions item is removed while captionsDefault is false. The share item is added in code
	 * with its icon and always shown as an action.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (!this.captionsDefault) {
				menu.removeItem(R.id.captions);
			}

			if (!this.wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (this.shareEnabled) {
			MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdSettings.AdPlacements.CONTENT);
	}

	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		this.unregisterReceiver(this.wallpaperReceiver);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id) {
			case R.id.captions:
				// The current page is updated with immediate set to true and every other live
				// fragment with false.
				this.captionsVisible = !this.captionsVisible;
				int pagerPosition = this.viewPager.getCurrentItem();
				this.refreshFragment(pagerPosition, this.captionsVisible, true);

				// Update only the fragments that are already alive.
				for(int i = 0; i < this.pagerAdapter.getCount(); ++i) {
					Fragment cachedFragment = null;
					WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragmentRefs.get(i);
					if (fragmentRef != null) {
						cachedFragment = fragmentRef.get();
					}
					PhotoViewerFragment fragment = (PhotoViewerFragment)cachedFragment;
					if(i != pagerPosition && fragment != null) {
						fragment.setCaptionsVisible(this.captionsVisible, false);
					}
				}

				return true;
			case R.id.set_as_wallpaper:
				this.checkPermissionAndSetWallpaper();
				return true;
			case R.id.share:
				Intent shareIntent = this.createShareIntent(this.viewPager.getCurrentItem());
				if (shareIntent != null) {
					this.startActivity(shareIntent);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	protected void onPause() {
		super.onPause();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 2, the wallpaper request, is handled here; other codes pass to the superclass.
		if(requestCode != 2) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else {
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				this.setAsWallpaper(this.viewPager.getCurrentItem());
			}

		}
	}

	/**
	 * Reads the caption state before super, so fragments restored during super's work can see it.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Written after super; onCreate and onRestoreInstanceState read the same key.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if(savedInstanceState != null) {
			savedInstanceState.putBoolean("CaptionState", this.captionsVisible);
		}

	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void setContentView() {
		this.setContentView(R.layout.photo_main);
	}

	private ImageCache imageCache = null;

	/**
	 * Turns the next wallpaper-changed broadcast after a direct set into one success toast, then
	 * clears the flag so later changes show nothing.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {

		private WallpaperReceiver() {
		}

		public final void onReceive(Context context, Intent intent) {
			if(wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}

		}
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Maps a pager position to the fragment last created for it; a cleared reference or a
		 * missing key means no fragment is alive at that position.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		/**
		 * The reference is cleared but its map entry stays, so later lookups find a reference
		 * whose get returns null.
		 */
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if(fragmentRef != null) {
				fragmentRef.clear();
			}

		}

		/**
		 * Counts the entries in the files array, so that array's length alone sets the number of
		 * pages.
		 */
		public final int getCount() {
			return getResources().getStringArray(R.array.Gallery208913_photo_files).length;
		}

		public final Fragment getItem(int position) {
			Resources res = getResources();
			if(res != null) {
				String[] images = res.getStringArray(R.array.Gallery208913_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery208913_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery208913_photo_captions);
				if(images != null && titles != null && captions != null) {
					// Titles and captions are indexed with the same position, so both arrays must
					// be at least as long as the files array. Each new fragment takes the current
					// captionsVisible value.
					return PhotoViewerFragment.newInstance("Gallery208913/gallery_908685_802625_208913/" + images[position], titles[position], captions[position], captionsVisible, imageCache);
				}
			}

			return null;
		}

		public final Object instantiateItem(ViewGroup container, int position) {
			// The superclass may return a restored fragment rather than call getItem, so the
			// reference is refreshed on every call, replacing any older one.
			Object item = super.instantiateItem(container, position);
			if(item != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)item;
				WeakReference<Fragment> oldRef = fragmentRefs.get(position);
				if(oldRef != null) {
					oldRef.clear();
				}

				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}

			return item;
		}
	}
}
