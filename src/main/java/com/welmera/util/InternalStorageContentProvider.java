/*
 * A file-only content provider: openFile maps every URI to one fixed file in getFilesDir, and the
 * query, insert, update, delete and getType methods return null or 0, so no table operations are
 * offered.
 */
package com.welmera.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the camera app write its picture to the app's private files directory when external
 * storage is not mounted. Every URI of this authority opens filesDir/temp_photo.jpg, the same
 * file the photo screens read back.
 */
public class InternalStorageContentProvider extends ContentProvider {
    /**
     * Callers pass this URI as the camera's output target; any path appended to it still opens the
     * same file.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.welmera.util.InternalStorageContentProvider");
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    @Override
    public boolean onCreate() {
        // There is nothing to set up; returning true reports a successful load.
        return true;
    }

    /**
     * Opens the file with the caller's mode ("w" creates and truncates, "rw" reads and writes).
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
        // MODE_CREATE is added to every mode, so even a read-only open of a missing file creates
        // it empty rather than throwing FileNotFoundException.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
