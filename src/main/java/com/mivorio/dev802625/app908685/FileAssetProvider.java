/*
 * Serves files bundled in the app's assets through a content provider, using the URI path without
 * its leading slash as the asset name. openAssetFile and openTypedAssetFile both return the
 * asset's descriptor from AssetManager, and turn any IOException into a FileNotFoundException with
 * a localized message. query answers with a single row holding the display name, MIME type, a DATA
 * value and, when it can be read, the size. Every file is reported as image/jpeg, and delete,
 * insert and update change nothing.
 */
package com.mivorio.dev802625.app908685;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Filled in onCreate and used by both open methods and by query.
     */
    private AssetManager assets;

    /**
     * Uses the application context, not the provider's own, to format unable_to_open_file with the
     * URI as its argument.
     */
    private static String buildErrorMessage(Uri uri) {
        return MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // The same type is returned for every URI, whatever the asset's real format.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        this.assets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Strips the leading slash, so a path such as /photos/a.jpg becomes the asset name
        // photos/a.jpg.
        String path = uri.getPath().substring(1);
        if (path != null) {
            AssetFileDescriptor afd = null;
            try {
                // openFd only works for assets stored uncompressed in the package; a missing or
                // compressed asset raises IOException, which reaches the caller as
                // FileNotFoundException.
                afd = assets.openFd(path);
            } catch (IOException e) {
                throw new FileNotFoundException(buildErrorMessage(uri));
            }
            return afd;
        } else {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Returns null; reads are served by the overridden openAssetFile and openTypedAssetFile
        // instead.
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // The lookup is the same as in openAssetFile; the MIME filter and the options are ignored,
        // so any requested type gets the asset.
        String path = uri.getPath().substring(1);
        if (path != null) {
            AssetFileDescriptor afd = null;
            try {
                afd = assets.openFd(path);
            } catch (IOException e) {
                throw new FileNotFoundException(buildErrorMessage(uri));
            }
            return afd;
        } else {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String select, String[] selectArgs, String sort) {

        // Projection, selection and sort order are ignored. size stays 0 when the asset cannot be
        // opened, and 0 is then treated as an unknown size.
        String path = uri.getPath().substring(1);
        long size = 0;

        if (path != null) {
            AssetFileDescriptor afd;
            try {
                afd = assets.openFd(path);
                if (afd != null) {
                    // Only the length is needed, so the descriptor is closed right away. A failed
                    // open leaves size at 0, and a failed close is ignored after size has already
                    // been set.
                    size = afd.getLength();
                    try {
                        afd.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e) {
            }
        }

        // With no known size the SIZE column is left out rather than filled with 0, so the column
        // list and the row below must stay in step: three values without a size, four with one.
        String[] returnColumns = size == 0 ? new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA} : new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(returnColumns);
        // The last path segment serves as both display name and DATA; for example, photos/a.jpg of
        // 52000 bytes gives the row (a.jpg, 52000, image/jpeg, a.jpg).
        cursor.addRow(size == 0 ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} : new Object[]{uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()});
        return cursor;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
