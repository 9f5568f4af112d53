package com.app.fluently.Manager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves bundled assets through openAssetFile. Every other operation returns null or 0.
 */
public class AssetsProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // assets don't need to be prepared in any way
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // we're not supporting any queries
        return null;
    }



    @Override
    public String getType(Uri uri) {
        // we're not using filetypes
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // we're not supporting inserts of any kind
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // we're not supporting deletions of any kind
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // we're not supporting updates of any kind
        return 0;
    }

    /**
     * The framework default forwards to the query above without the signal.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        Log.v("Constraints", "AssetsGetter: Open asset file");
        AssetManager assets = getContext().getAssets();
        // The path names the asset, so a path of /mp3/a.mp3 opens the asset mp3/a.mp3.
        String lastPathSegment = uri.getLastPathSegment();
        if (lastPathSegment == null) {
            // No path - no fallback
            throw new FileNotFoundException();
        }
        // The mode is ignored. Throws FileNotFoundException when openFd fails, which includes
        // assets stored compressed.
        AssetFileDescriptor openFd = null;
        try {
            openFd = assets.openFd(uri.getPath().substring(1));
        } catch (IOException e) {
            e.printStackTrace();
            throw new FileNotFoundException(e.getMessage());
        }
        return openFd;

    }
}
