/*
 * Runs one query over the contacts' email rows and hands the cursor to the caller, who must close
 * it.
 */
package com.gallavio.android;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Finds the device's contacts' e-mail addresses whose contact name or address holds a text; the
 * rows have the columns display_name and data1 (the address).
 */
public final class ContactSearch {

    private ContactSearch() {
    }

    public static Cursor search(Context context, String text) {
        // Null text becomes "%%", which matches every row; otherwise the trimmed text is wrapped,
        // so " ann " becomes "%ann%". A % or _ typed by the user still acts as a wildcard.
        String like = "%" + (text == null ? "" : text.trim()) + "%";
        // Rows come back sorted by display name; query() can return null instead of a cursor.
        return context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Email._ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Email.ADDRESS},
                ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? OR " + ContactsContract.CommonDataKinds.Email.ADDRESS + " LIKE ?",
                new String[] {like, like},
                ContactsContract.Contacts.DISPLAY_NAME);
    }
}
