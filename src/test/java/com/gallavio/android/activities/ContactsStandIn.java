/*
 * Serves contact e-mail rows to the app's contacts queries from a database held in memory, which
 * is created when the provider starts. install registers the provider under the contacts authority
 * so content resolver calls for that authority land here. Tests then call add to seed rows before
 * a screen reads them.
 */
package com.gallavio.android.activities;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The device's contacts for tests (Robolectric has none): their e-mail addresses, one row each
 * with the contact's display_name and the address in data1.
 */
public class ContactsStandIn extends ContentProvider {

    private SQLiteDatabase db;

    static ContactsStandIn install() {
        return Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    void add(String name, String email) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("data1", email);
        db.insert("emails", null, values);
    }

    @Override
    public boolean onCreate() {
        // A memory-backed database, so the rows last only as long as this provider instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT)");
        return true;
    }

    /**
     * The URI is ignored: every contacts query reads the emails table, filtered and sorted as the
     * caller asks.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("emails", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the given URI with the new row id appended; a failed insert gives -1 as that id.
        return ContentUris.withAppendedId(uri, db.insert("emails", null, values));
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
