/*
 * Builds one viewer page from its arguments. It inflates the layout, fills the title and caption,
 * shows or hides the captions panel, and asks ImageCache for the photo. The asset path doubles as
 * the ImageView's tag, so an asynchronous load is shown only on a view still waiting for it.
 * setCaptionsVisible writes the flag into the arguments as well as into the view, so a page that
 * the pager destroys and recreates comes back in the current state.
 */
package com.mivorio.dev802625.app908685;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a viewer: the photo, and its title and caption while captions are visible. Its
 * arguments live in a Bundle, so the pager can recreate it after the state is restored.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";

    /**
     * Set by newInstance but not saved. After the system recreates the fragment it is null until
     * onCreateView fetches the shared instance.
     */
    private ImageCache imageCache;
    private View captionsView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // Held in a field rather than in the Bundle, because the cache cannot be parcelled.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionsView = view.findViewById(R.id.captions_panel);
        captionsView.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        // The long-press menu is the activity's own.
        ImageView photo = view.findViewById(R.id.photo);
        // Registering with the activity lets the activity's own context-menu callbacks build the
        // long-press menu for this photo.
        getActivity().registerForContextMenu(photo);

        // A fragment recreated by the pager has lost its cache reference.
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        String assetPath = args.getString(ARG_PATH);
        // The tag is set before the request, so a callback carrying this path passes
        // ImageLoadCallback's comparison.
        photo.setTag(assetPath);
        BitmapDrawable drawable = imageCache.getDrawable(assetPath, new ImageLoadCallback(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // On a hit the tag is cleared, as ImageLoadCallback does after a load, so no pending
            // callback can replace this image.
            photo.setTag(null);
        }
        return view;
    }

    /**
     * Keeps the flag for a recreated page and applies it to a live one; immediate also redraws it
     * at once.
     */
    public void setCaptionsVisible(boolean visible, boolean immediate) {
        // Arguments are never null here, because newInstance always sets them; the page recreated
        // later reads the flag from them.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        // Before the first onCreateView captionsView is null, and only the stored flag changes.
        if (captionsView != null) {
            captionsView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (immediate) {
                captionsView.invalidate();
            }
        }
    }
}
