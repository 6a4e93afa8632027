/*
 * Base for the editor and its tools. onAttach casts the context to EditorHost and keeps it in
 * host, so the activity must implement EditorHost, or attaching throws ClassCastException. host is
 * null before attach. showEditedBitmap does nothing unless a subclass overrides it.
 */
package app.editor.core;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import app.editor.EditorHost;

/**
 * A screen of the photo editor: the editor itself or one of its tools. Its activity is the host
 * that holds the picture and takes the results.
 */
public abstract class EditorFragment extends Fragment {

    protected EditorHost host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (EditorHost) context;
    }

    /**
     * Shows the host's edited bitmap; saveInProgress is true while it is being saved.
     */
    public void showEditedBitmap(Bitmap bitmap, boolean saveInProgress) {
    }
}
