/*
 * Resolves each key by resource name in the app's package at call time. When no resource of that
 * name exists, the key itself is returned. One shared instance is kept for the whole process.
 */
package com.gallavio.android;

import android.content.Context;
import android.content.res.Resources;

import core.client.common.localization.Localization;

/**
 * Localization on the app's string resources: a key is the name of a string (or plurals)
 * resource. A key with no resource is returned as it is.
 */
public class AndroidLocalization implements Localization {

    private static AndroidLocalization instance;

    private final Context context;

    public AndroidLocalization(Context context) {
        // Using the application context keeps the shared instance from holding on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context wins and later contexts are ignored; synchronized stops two
     * threads from creating two instances.
     */
    public static synchronized AndroidLocalization getInstance(Context context) {
        if (instance == null) {
            instance = new AndroidLocalization(context);
        }
        return instance;
    }

    @Override
    public String getString(String key) {
        int id = identifier(key, "string");
        return id == 0 ? key : context.getString(id);
    }

    @Override
    public String getLanguageWithParam(String key, String param) {
        int id = identifier(key, "string");
        return id == 0 ? key : context.getString(id, param);
    }

    @Override
    public String getLanguageWithCount(String key, int count) {
        Resources resources = context.getResources();
        int plurals = identifier(key, "plurals");
        // Plurals take precedence: key "photos" with count 3 picks the quantity form for 3 and
        // formats it with 3, giving "3 photos".
        if (plurals != 0) {
            return resources.getQuantityString(plurals, count, count);
        }
        int id = identifier(key, "string");
        return id == 0 ? key : context.getString(id, count);
    }

    private int identifier(String key, String type) {
        // getIdentifier searches by name at runtime and returns 0 when no resource of that type
        // exists.
        return context.getResources().getIdentifier(key, type, context.getPackageName());
    }
}
