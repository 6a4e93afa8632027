/*
 * An immutable value that pairs a provider item's guid, held in the nested Provider, with a flag
 * saying whether the picture was displayed. Both are set once in the constructors and are only
 * read back through the getters.
 */
package com.gallavio.domain.picoftheday;

/**
 * The picture the server picks for the user each day, and whether the user has already been shown it.
 */
public class PicOfTheDay {

    private final Provider provider;
    private final boolean displayed;

    public PicOfTheDay(Provider provider, boolean displayed) {
        this.provider = provider;
        this.displayed = displayed;
    }

    public Provider getProvider() {
        return provider;
    }

    public boolean getDisplayed() {
        return displayed;
    }

    /**
     * The user's item the picture comes from.
     */
    public static class Provider {

        /**
         * Can be null, since the constructor does not check its argument.
         */
        private final String guid;

        public Provider(String guid) {
            this.guid = guid;
        }

        public String getGuid() {
            return guid;
        }
    }
}
