/*
 * Runs the photo editor. onCreate reads the options, then either opens the picture named in the
 * intent or starts the system picker; onActivityResult opens the picked picture or finishes. open
 * decodes the bitmap and its EXIF data, turns the bitmap upright and sets the PhotoViewFragment as
 * the content view. Tools are added above that fragment on the back stack by onEditOption and
 * popped again by onEditResult. The current bitmap, EXIF data and base name live in fields, which
 * the fragments read through the EditorHost getters.
 */
package app.editor;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.altarel.IMP.eventtracker.EditorEventTracker;
import com.altarel.IMP.photoeditor.fragments.PhotoViewFragment;
import com.altarel.IMP.ui.viewcontroller.ActivityUtils;
import com.altarel.IMP.ui.viewcontroller.ToastUtils;
import com.altarel.realtimes.photoutils.editor.PhotoEditorOptions;
import com.altarel.util.FileUtils;
import com.altarel.util.Logger;

import java.io.IOException;
import java.io.InputStream;

import app.editor.core.EditorFragment;

/**
 * The photo editor's host: it opens a picture of the user's, shows the editor over it and its
 * tools over the editor, keeps the edited bitmap and ends with the saved picture's path. Without a
 * picture in its extras the user picks one first.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorHost {

    /** The picture to edit, a Uri. */
    public static final String EXTRA_IMAGE = "app.editor.IMAGE";
    /** The editor's options, PhotoEditorOptions; the defaults when missing. */
    public static final String EXTRA_OPTIONS = "app.editor.OPTIONS";
    /** The result: the path of the saved picture. */
    public static final String EXTRA_SAVED_PATH = "app.editor.SAVED_PATH";

    /**
     * Log tag for every Logger call here.
     */
    private static final String TAG = "PhotoEditor";
    /**
     * Request code of the picker started in onCreate.
     */
    private static final int PICK_IMAGE = 1;

    /**
     * One tracker per activity instance, handed to the fragments through getEventTracker.
     */
    private final EditorEventTracker eventTracker = new EditorEventTracker();
    private PhotoEditorOptions options;
    private PhotoViewFragment editor;
    /**
     * Null until open decodes the picture; each successful tool result replaces it, so it always
     * holds the latest edit.
     */
    private Bitmap bitmap;
    /**
     * Stays null when the picture's stream could not be opened.
     */
    private ExifInterface exif;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or non-PhotoEditorOptions extra leads to the defaults below.
        options = (PhotoEditorOptions) getIntent().getSerializableExtra(EXTRA_OPTIONS);
        if (options == null) {
            options = new PhotoEditorOptions();
        }
        Uri image = getIntent().getParcelableExtra(EXTRA_IMAGE);
        if (image != null) {
            open(image);
        } else {
            // Any image type may be picked; the result arrives in onActivityResult.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no uri finishes without setResult, so the caller gets
        // the default RESULT_CANCELED.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            open(data.getData());
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtils.setTopActivity(this);
    }

    /**
     * Reads the picture turned upright as its EXIF orientation says, and shows the editor on it;
     * saved pictures go to the user's Pictures folder.
     */
    private void open(Uri image) {
        // Two streams are opened because ExifInterface and decodeStream each read from the start
        // of a stream. Try-with-resources closes both, even on failure.
        try (InputStream exifIn = getContentResolver().openInputStream(image);
             InputStream in = getContentResolver().openInputStream(image)) {
            exif = new ExifInterface(exifIn);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // On an IOException the bitmap stays null, so the check below shows the error and
            // finishes.
            Logger.e(TAG, "Cannot read " + image, e);
        }
        // decodeStream also returns null for data it cannot decode, which takes the same path.
        if (bitmap == null) {
            ToastUtils.showToast(this, R.string.photo_editor_open_failed);
            finish();
            return;
        }
        // getRotationDegrees gives 0, 90, 180 or 270; for example, 90 turns a 4000x3000 bitmap
        // into a 3000x4000 one.
        if (exif.getRotationDegrees() != 0) {
            Matrix upright = new Matrix();
            upright.postRotate(exif.getRotationDegrees());
            // The rotated copy, filtered, replaces the decoded bitmap in the field.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), upright, true);
        }
        // The name comes from the provider's display name, falling back to the uri's last path
        // segment.
        name = FileUtils.getBaseName(displayName(image));
        // The public Pictures directory is where the editor writes saved pictures.
        editor = PhotoViewFragment.newInstance(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        // replace without addToBackStack makes the editor the base screen, so a back stack count
        // of 0 means no tool is open.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, editor).commit();
    }

    private String displayName(Uri image) {
        // Only DISPLAY_NAME is projected, so column 0 is that name. A null cursor is skipped by
        // the check and needs no close.
        try (Cursor cursor = getContentResolver().query(image, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return image.getLastPathSegment();
    }

    /** A tool goes back to the editor; the editor's submenu back to its main tools; then editing is cancelled. */
    @Override
    public void onBackPressed() {
        // A count above 0 means a tool is on top, and super pops it.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (editor == null || !editor.resetOptionsToMain()) {
            onEditResultCancel();
        }
    }

    @Override
    public PhotoEditorOptions getOptions() {
        return options;
    }

    @Override
    public EditorEventTracker getEventTracker() {
        return eventTracker;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ExifInterface getExif() {
        return exif;
    }

    @Override
    public void postOnUI(Runnable r) {
        // runOnUiThread runs the task at once on the UI thread and otherwise posts it.
        runOnUiThread(r);
    }

    /** A tool's result: the tool closes and the editor shows the edited bitmap. */
    @Override
    public void onEditResult(Bitmap edited, Exception error) {
        // The tool is popped first, so it closes even when the edit failed. On failure the bitmap
        // stays as it was.
        getSupportFragmentManager().popBackStack();
        if (error != null) {
            Logger.e(TAG, "Edit failed", error);
            ToastUtils.showToast(this, R.string.photo_editor_edit_failed);
            return;
        }
        bitmap = edited;
        // false: no save is in progress.
        editor.showEditedBitmap(edited, false);
    }

    @Override
    public void onEditResultCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Shows the chosen tool over the editor; back closes it. */
    @Override
    public void onEditOption(EditorFragment option) {
        // add rather than replace keeps the editor beneath the tool. addToBackStack lets both back
        // and popBackStack remove the tool.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, option)
                .addToBackStack(null)
                .commit();
    }

    /** The picture is saved: the editor ends with its path. A picture that could not be written is told and editing goes on. */
    @Override
    public void onComplete(String path) {
        // A null path means the save failed; the activity stays open for more editing.
        if (path == null) {
            ToastUtils.showToast(this, R.string.photo_editor_save_failed);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_SAVED_PATH, path));
        finish();
    }
}
