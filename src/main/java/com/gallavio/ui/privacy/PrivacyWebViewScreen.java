/*
 * A Builder puts a link and a title into an intent for this activity, and onCreate reads them back
 * to set the title and load the link in a WebView that fills the screen.
 */
package com.gallavio.ui.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a web page under its title.
 */
public class PrivacyWebViewScreen extends AppCompatActivity {

    /**
     * Keys shared by the Builder and onCreate; both sides must agree on them.
     */
    private static final String EXTRA_LINK = "link";
    private static final String EXTRA_TITLE = "title";

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The intent that opens a page. */
    public static class Builder {
        /**
         * Fields left unset go into the intent as null extras.
         */
        private String link;
        private String title;

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, PrivacyWebViewScreen.class)
                    .putExtra(EXTRA_LINK, link)
                    .putExtra(EXTRA_TITLE, title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing title extra gives null.
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        WebView page = new WebView(this);
        setContentView(page);
        page.loadUrl(getIntent().getStringExtra(EXTRA_LINK));
    }
}
