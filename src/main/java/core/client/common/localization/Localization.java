/*
 * Looks up the app's texts by key, either plain, with one parameter filled in, or chosen for a
 * count.
 */
package core.client.common.localization;

/**
 * The app's texts by key.
 */
public interface Localization {

    String getString(String key);

    /** The text of the key with its one placeholder filled by param. */
    String getLanguageWithParam(String key, String param);

    /** The text of the key for a number of things. */
    String getLanguageWithCount(String key, int count);
}
