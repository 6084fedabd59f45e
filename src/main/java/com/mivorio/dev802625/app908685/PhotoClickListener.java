/*
 * A one-method callback that receives the adapter position of a tapped grid photo.
 */
package com.mivorio.dev802625.app908685;

/**
 * Told which grid position was tapped.
 */
public interface PhotoClickListener {
    void onPhotoClick(int position);
}
