/*
 * Shows the bundled asset photos as swipeable pages and lets the user share the current photo or
 * hand it off as wallpaper. PhotoPagerAdapter builds one viewer fragment per entry in the photo
 * file array, using the parallel title and caption arrays, and keeps weak references to the
 * fragments it has instantiated. The captions toggle and the page-change callbacks push the shared
 * captionState to those fragments. A wallpaper request passes a storage-permission check, copies
 * the asset to a public pictures folder, registers it with the media store and opens a chooser,
 * with WallpaperManager as a fallback.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class Gallery208922_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Bundle key under which captionState survives recreation; both onCreate and
	 * onRestoreInstanceState read it with a default of true.
	 */
	private static final String CAPTION_STATE = "CaptionState";
	/**
	 * Request code sent with the storage permission request and matched again in
	 * onRequestPermissionsResult.
	 */
	private static final int PERMISSION_REQUEST_SET_AS_WALLPAPER = 2;
	/**
	 * Context menu items are told apart by these group ids, because both items are added with item
	 * id 0.
	 */
	private static final int CONTEXTGROUP_SETAS = 1;
	private static final int CONTEXTGROUP_SHARE = 3;

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;

	/**
	 * Set just before a permission request so that the rationale dialog's OK button can reuse the
	 * same code.
	 */
	private int mPermissionRequestCode;
	
	int currentPosition = -1;
	
	/**
	 * When true, onCreate jumps the pager to the "index_position" extra of the launching intent.
	 */
	private boolean applyIntentIndex = true;

	/**
	 * Computed once at construction; it gates the context menu item, the options menu item and
	 * every wallpaper path.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

	private boolean shareEnabled = true;

	private boolean captionsEnabledByDefault = false;
	
	private static ThemeChecker themeHelper = new ThemeChecker();
	
	private final BroadcastReceiver wallpaperSetReceiver = new WallpaperSetReceiver();
	/**
	 * Raised just before a setStream call and lowered by the receiver or on IOException, so
	 * wallpaper changes not started here produce no toast.
	 */
	private boolean wallpaperSetPending = false;
	
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Position to the fragment last instantiated there. The references are weak so this map
		 * does not keep alive fragments that the state adapter has released. Entries are cleared
		 * but never removed, so get() on a reference can return null.
		 */
		Map<Integer, WeakReference<Fragment>> photoFragments = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fmgr)
		{
			super(fmgr);
		}

		@Override
		public final int getCount()
		{
			// Re-reads the resource array on every call, so the page count always equals the
			// number of photo files.
			return getResources().getStringArray(R.array.Gallery208922_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position)
		{
			Fragment f = null;

			// Returns null when the resources or any of the three arrays are null. The title and
			// caption arrays are indexed by the same position as the file array.
			Resources r = getResources();
			if (r != null)
			{
				String[] filenames = r.getStringArray(R.array.Gallery208922_photo_files);
				String[] titles = r.getStringArray(R.array.Gallery208922_photo_titles);
				String[] descriptions = r.getStringArray(R.array.Gallery208922_photo_captions);
				if ((filenames != null) && (titles != null) && (descriptions != null))
				{
					// The current captionState is passed at creation, so a page built after a
					// toggle starts with the new setting.
					f = PhotoViewerFragment.newInstance("Gallery208922/gallery_908685_802625_208922/" + filenames[position],
							titles[position],
							descriptions[position],
							captionState,
							imageCache);
				}
			}

			return f;
		}
		
		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass returns the fragment already added for this position when there is
			// one, so refreshFragmentAt can call this repeatedly without creating duplicates.
			Object fragmentObject = super.instantiateItem(container, position);
			if (fragmentObject != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment)fragmentObject;
				// Any earlier reference for this position is cleared before it is replaced, so
				// that stale reference no longer resolves to a fragment.
				WeakReference<Fragment> oldFragment = photoFragments.get(position);
				if (oldFragment != null)
				{
					oldFragment.clear();
				}
				photoFragments.put(position, new WeakReference<Fragment>(fragment));
			}
			return fragmentObject;
		}
		
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// Only the reference is cleared and the map key stays, which the captions loop treats
			// as "no live fragment".
			WeakReference<Fragment> fragment = photoFragments.get(position);
			if (fragment != null)
			{
				fragment.clear();
			}
		}
	}
	
	private boolean captionState = captionsEnabledByDefault;
	private ImageCache imageCache = null;

	private final class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// Reacts to ACTION_WALLPAPER_CHANGED only when a set started by this activity is
			// pending, then lowers the flag so that later changes stay silent.
			if (wallpaperSetPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Gallery208922_activity_title);
		
		// Restored before the adapter exists, so the first fragments are built with the saved
		// caption setting.
		if (savedInstanceState != null)
		{
			captionState = savedInstanceState.getBoolean(CAPTION_STATE, true);
		}
		
		// Obtained before the adapter is created, because getItem hands imageCache to every
		// fragment.
		imageCache = ImageCache.getInstance(this);

		IntentFilter wallpaperSetFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperSetReceiver, wallpaperSetFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
		pager = findViewById(R.id.pager);
		
		// Converts 16 dp to pixels for the gap between pages; for example, a display density of
		// 2.0 gives 32 px.
		int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(margin);
		
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		
		if (applyIntentIndex)
		{
			// -1 means the launching intent carried no index, and the pager then stays on its
			// default page. The jump is made without animation and only after setAdapter.
			int pos = -1;
			Bundle args = getIntent().getExtras();
			if (args != null)
			{
				pos = args.getInt("index_position", -1);
			}
			if (pos != -1)
			{
				pager.setCurrentItem(pos, false);
			}
		}
		
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		// The ad is requested here and again from onDelayedAdLoad, in the same layout slot and
		// placement.
		AdLoader.loadAd(this, adLayout, AdSettings.AdPlacements.CONTENT);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdSettings.AdPlacements.CONTENT);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
		{
			menu.add(CONTEXTGROUP_SETAS, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled)
		{
			menu.add(CONTEXTGROUP_SHARE, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean handled = false;
		
		int position = pager.getCurrentItem();
		if (position != -1)
		{
			// Only the share and set-as groups trigger an action, and each is checked again
			// against its enabled flag. Any group this switch does not consume falls through to
			// the superclass.
			switch(item.getGroupId())
			{
				case CONTEXTGROUP_SHARE:
					if (shareEnabled)
					{
						Intent shareIntent = createShareIntent(position);
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					handled = true;
					break;
				case CONTEXTGROUP_SETAS:
					handled = true;
					if (wallpaperEnabled)
					{
						checkPermissionAndSetWallpaper();
					}
					break;
				case 2:
					handled = true;
					break;
			}
		}

		if (!handled)
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}
	
	/**
	 * Returns null when sharing is disabled or the position has no photo. Otherwise it returns a
	 * chooser wrapping an ACTION_SEND intent. The stream URI is the provider authority followed by
	 * the asset path from getPhotoPath, so the provider resolves the same path that the pager
	 * displays.
	 */
	private Intent createShareIntent(int position)
	{
		Intent shareIntent = null;

		if (shareEnabled)
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");

			if (shareEnabled)
			{
				String filename = getPhotoPath(position);
				if (filename != "")
				{
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev802625.app908685.provider.FileAssetProvider/" + filename));
				}
				else
				{
					intent = null;
				}
			}

			if (intent != null)
			{
				shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
			}
			
		}

		return shareIntent;
	}

	/**
	 * When the storage permission is already held, the wallpaper is set at once for the current
	 * page. Otherwise the permission is requested, either after a rationale dialog whose OK button
	 * asks or directly. The outcome then arrives in onRequestPermissionsResult. Cancelling the
	 * dialog does nothing.
	 */
	private void checkPermissionAndSetWallpaper()
	{
		mPermissionRequestCode = PERMISSION_REQUEST_SET_AS_WALLPAPER;
		int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionState != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String explanation = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery208922_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, mPermissionRequestCode);
								break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setMessage(explanation)
						.setPositiveButton(android.R.string.ok, clickListener)
						.setNegativeButton(android.R.string.cancel, clickListener);
				builder.create().show();
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_SET_AS_WALLPAPER);
			}
		}
		else
		{
			int position = pager.getCurrentItem();
			setWallpaper(position);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null)
		{
			// The captions item survives only when captions are on by default. The wallpaper item
			// is removed when wallpapers are disabled.
			if (!captionsEnabledByDefault)
			{
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled)
		{
			// The share item is added in code rather than inflated, and it always shows as an icon
			// in the toolbar.
			MenuItem menuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (menuItem != null)
			{
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		
		switch (item.getItemId())
		{
			case R.id.share:
				{
					int position = pager.getCurrentItem();
					Intent shareIntent = createShareIntent(position);
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
					handled = true;
				}
				break;
			case R.id.captions:
				{
					// The visible page is refreshed with immediate true. Other live pages get
					// false, and the loop skips visPos so the visible page is not refreshed twice.
					captionState = !captionState;
					int visPos = pager.getCurrentItem();
					refreshFragmentAt(visPos, captionState, true);
					// Positions never instantiated have no map entry and are skipped. Their
					// fragments pick up the new captionState through getItem when they are
					// created.
					for (int i = 0; i < pagerAdapter.getCount(); i++)
					{
						Fragment fragment = null;
						WeakReference<Fragment> reference = pagerAdapter.photoFragments.get(i);
						if (reference != null)
						{
							fragment = reference.get();
						}
						PhotoViewerFragment frag = (PhotoViewerFragment)fragment;
						if (i != visPos)
						{
							if (frag != null)
							{
								frag.setCaptionsVisible(captionState, false);
							}
						}
					}
					
					handled = true;
				}
				break;
			case R.id.set_as_wallpaper:
				{
					checkPermissionAndSetWallpaper();
				}
				handled = true;
				break;
		}
		
		if (!handled)
		{
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	@Override
	protected boolean isParentReachable()
	{
		// The parent is reported reachable only when themeHelper matches the "material" theme for
		// this activity.
		return themeHelper.isTheme(this, "material");
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}
	
	@Override
	protected int getDetailOverridesResId()
	{
		// The unpinned detail styles are swapped for their pinned counterparts, and any other
		// style passes through unchanged.
		int overridesResId = super.getDetailOverridesResId();

		if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage)
		{
			overridesResId = R.style.DetailOverrides_PinnedNoImage;
		}
		else if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}

		return overridesResId;
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery208922_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, so that it does not outlive the
		// activity.
		unregisterReceiver(wallpaperSetReceiver);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (outState != null)
		{
			outState.putBoolean(CAPTION_STATE, captionState);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// captionState is set before the superclass restores its state.
			captionState = savedInstanceState.getBoolean(CAPTION_STATE, true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case PERMISSION_REQUEST_SET_AS_WALLPAPER:
			{
				// An empty grantResults array, as happens when the request is interrupted, counts
				// as a denial. On a grant, the wallpaper is taken from whichever page is current
				// at that moment.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					int position = pager.getCurrentItem();
					setWallpaper(position);
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// During a drag both the page at position and the next one can be on screen, so both get
		// the current caption state, without the immediate flag.
		refreshFragmentAt(position, captionState, false);
		refreshFragmentAt(position + 1, captionState, false);
	}

	@Override
	public final void onPageSelected(int position)
	{
		pager.currentView = null;

		refreshFragmentAt(position, captionState, false);
	}
	
	private void refreshFragmentAt(int position, boolean captionState, boolean immediate)
	{
		// The bounds check absorbs position + 1 from onPageScrolled on the last page, and any
		// negative position.
		if ((position >= 0) && (position < pagerAdapter.getCount()))
		{
			// Goes through instantiateItem so it either gets the live fragment or creates it; the
			// adapter's weak-reference map is updated as a side effect.
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
			if (fragment != null)
			{
				fragment.setCaptionsVisible(captionState, immediate);
			}
		}
	}
	
	@Override
	public final void onPageScrollStateChanged(int state)
	{
		// Nothing to do for this page change event.
	}

	/**
	 * Copies an asset to a File.
	 *
	 * @param fileDescriptor
	 *            AssetFileDescriptor obtained from AssetManager open* method.
	 * @param dest
	 *            Target file location.
	 */
	private static void copyAssetToFile(AssetFileDescriptor fileDescriptor, File dest) throws IOException
	{
		// Streams the asset through an 8 KB buffer until read returns -1. Any IOException is
		// logged and rethrown after the streams are closed, so the caller can delete the partial
		// file.
		InputStream input = null;
		OutputStream output = null;
		try
		{
			byte[] buffer = new byte[8192];
			input = new BufferedInputStream(fileDescriptor.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(dest));

			int size;
			while ((size = input.read(buffer)) != -1)
			{
				output.write(buffer, 0, size);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// let caller handle this error.
			throw e;
		}
		finally
		{
			try
			{
				if (input != null)
				{
					input.close();
				}
				if (output != null)
				{
					output.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// let caller handle this error if it wants
				throw e;
			}
		}
	}

	/**
	 * Tries name+ext first, then inserts 1, 2, and so on before the extension until no file
	 * exists. For example, if wallpaper.jpg and wallpaper1.jpg both exist, the result ends in
	 * wallpaper2.jpg. The directory is checked once per candidate, so the name chosen is only free
	 * at the moment it is checked.
	 */
	private static String uniqueFilePath(String exportDir, String fileName, String fileExt)
	{
		String candidateFileNameAndExt = fileName + fileExt;
		File candidateFile = new File(exportDir, candidateFileNameAndExt);
		for (int fileNum = 0; candidateFile.exists(); fileNum++)
		{
			candidateFileNameAndExt = fileName + (fileNum + 1) + fileExt;
			candidateFile = new File(exportDir, candidateFileNameAndExt);
		}
		
		// Prefixed with "file://" so the result can be parsed as a file URI.
		return "file://" + exportDir + File.separator + candidateFileNameAndExt;
	}

	/**
	 * Returns "" when pos is outside the file array or the entry is empty, and callers use the
	 * empty result to skip any work.
	 */
	private String getPhotoPath(int pos)
	{
		String filename = "";
		String[] filenames = getResources().getStringArray(R.array.Gallery208922_photo_files);
		if (pos >= 0 && pos < filenames.length)
		{
			if (!"".equals(filenames[pos]))
			{
				filename = "Gallery208922/gallery_908685_802625_208922/" + filenames[pos];
			}
		}
		return filename;
	}

	private Uri saveImageToStorage(int position, boolean forWallpaper)
	{
		Uri exportUri = null;

		String filename = getPhotoPath(position);
		if (filename != "")
		{
			String fileExt = "";
			Uri uri = Uri.parse(filename);
			if (uri != null)
			{
				String name = uri.getLastPathSegment();
				fileExt = name.lastIndexOf(".") < 0 ? ".jpg" : name.substring(name.lastIndexOf("."));

				if (forWallpaper)
				{
					if (name != null && !"".equals(name))
					{
						fileExt = name.lastIndexOf(".") < 0 ? ".jpg" : name.substring(name.lastIndexOf("."));
						name = "wallpaper";
					}
					else
					{
						name = "wallpaper";
						fileExt = ".jpg";
					}
				}
				else
				{
					if (name == null || "".equals(name))
					{
						name = "image";
						fileExt = ".jpg";
					}
				}

				File exportFile = null;
				File exportDir = null;
				// The public pictures directory is used from SDK level FROYO up. Older levels
				// build the same path by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Goku Super Wallpapers");
				}
				else
				{
					exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Goku Super Wallpapers");
				}
				if (!exportDir.exists())
				{
					exportDir.mkdirs();
				}
				String exportPath = exportDir.getAbsolutePath();
				if (exportPath != null)
				{
					exportPath = uniqueFilePath(exportPath, name, fileExt);
				}
				if (exportPath != null)
				{
					exportUri = Uri.parse(exportPath);
					if (exportUri != null)
					{
						exportFile = new File(exportUri.getPath());
					}
				}

				if (exportFile != null)
				{
					try
					{
						AssetFileDescriptor afd = getResources().getAssets().openFd(filename);
						copyAssetToFile(afd, exportFile);
						// The media scanner broadcast makes the new file visible to gallery apps.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri));
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// A failed copy deletes the partial file and shows a toast, but exportUri
						// is still returned. saveImage then finds no file and opens no chooser.
						exportFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return exportUri;
	}

	/**
	 * From SDK level GINGERBREAD up, or when WallpaperHelper reports chooser support, the photo
	 * goes through saveImage and a system chooser. Otherwise the asset is streamed straight into
	 * WallpaperManager, with the pending flag raised first so that the receiver's toast fires.
	 */
	private void setWallpaper(int position)
	{
		if (wallpaperEnabled)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsChooser())
			{
				saveImage(position);
			}
			else
			{
				String filename = getPhotoPath(position);

				if (filename != "")
				{
					try
					{
						wallpaperSetPending = true;
						InputStream is = getResources().getAssets().open(filename);
						try
						{
							WallpaperManager.getInstance(this).setStream(is);
						}
						finally
						{
							is.close();
						}
						getActivityTitleForAnalytics();
					}
					catch (IOException e)
					{
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Finds the MediaStore row whose DATA column matches the exported path and builds a content
	 * URI from its id. If there is no row but the file exists, a row is inserted. Either URI is
	 * sent in an ACTION_ATTACH_DATA chooser with read and write grants.
	 */
	private void saveImage(int position)
	{
		if (wallpaperEnabled)
		{
			String filename = getPhotoPath(position);
			if (filename != "")
			{
				Uri uri = saveImageToStorage(position, wallpaperEnabled);
				File exportFile = new File(uri.getPath());
				String filePath = exportFile.getAbsolutePath();
				String[] projection = new String[] { MediaStore.Images.ImageColumns._ID };

				// Match on the file path
				String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
				String[] selectionArgs = new String[] { filePath };

				// Query for the ID of the media matching the file path
				Cursor queryCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
				Uri exportUri = null;
				if (queryCursor != null && queryCursor.moveToFirst())
				{
					// Found the ID; build the content URI of the existing media entry
					int colIdColumn = queryCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
					int id = queryCursor.getInt(colIdColumn);
					exportUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				}
				else
				{
					// File not found in media store DB, but the file does exist. Add it to the database
					// and use the returned URI
					if (exportFile.exists())
					{
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePath);
						exportUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
				}
				if (queryCursor != null)
				{
					queryCursor.close();
				}

				if (exportUri != null)
				{
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(exportUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();
					
					try
					{
						startActivity(chooserIntent);
					}
					catch (ActivityNotFoundException e)
					{
						// When no activity handles the chooser, WallpaperHelper's fallback is
						// shown if it has one. Otherwise the asset is streamed directly into
						// WallpaperManager, as in setWallpaper.
						if (WallpaperHelper.hasFallback())
						{
							WallpaperHelper.showFallback(this);
						}
						else
						{
							try
							{
								if (filename != "")
								{
									try
									{
										wallpaperSetPending = true;
										InputStream is = getResources().getAssets().open(filename);
										try
										{
											WallpaperManager.getInstance(this).setStream(is);
										}
										finally
										{
											is.close();
										}
										getActivityTitleForAnalytics();
									}
									catch (IOException ioException)
									{
										wallpaperSetPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							catch (NullPointerException nullPointerException)
							{
								// Ignored; the wallpaper is simply not set.
							}
						}
					}
				}
			}
		}
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// The parent class names come from the activity_000_classes string array, in resource
		// order.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
}
