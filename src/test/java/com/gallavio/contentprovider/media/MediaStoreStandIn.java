/*
 * Serves as MediaStore's provider in Robolectric tests. install registers it, addImage inserts
 * rows through the resolver, and the bundle form of query turns the resolver's selection, sort
 * order and limit arguments into one SQLite query. This lets the code under test pass them as it
 * would on a device, while getType answers from the row's stored type.
 */
package com.gallavio.contentprovider.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The device's MediaStore for tests (Robolectric has none): one table of images in memory, queried
 * with the arguments MediaStore takes, each image typed by its mime_type.
 */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * Created in onCreate, so each install starts with a fresh table.
     */
    private SQLiteDatabase db;

    /** Registers the stand-in under the MediaStore authority, empty. */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Adds an image as the system's media scanner would; returns its content URI. */
    public static Uri addImage(ContentResolver resolver, String name, int bucketId, String bucket, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("bucket_id", bucketId);
        values.put("bucket_display_name", bucket);
        values.put("date_added", dateAdded);
        // Every row is typed image/jpeg, whatever the file name.
        values.put("mime_type", "image/jpeg");
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lasts as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, date_added INTEGER, mime_type TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        // getInt returns 0 when no limit is set, which here means no LIMIT clause; a positive
        // limit goes to SQLite as a string.
        int limit = args.getInt(ContentResolver.QUERY_ARG_LIMIT);
        return db.query("images", projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION), null,
                null, null, args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), limit > 0 ? "" + limit : null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor row = db.query("images", new String[] {"mime_type"}, "_id = ?",
                new String[] {uri.getLastPathSegment()}, null, null, null)) {
            // Looks the row up by taking the URI's last segment as its _id; a URI naming no row
            // yields null.
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the given URI, giving the content URI that addImage
        // returns.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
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
