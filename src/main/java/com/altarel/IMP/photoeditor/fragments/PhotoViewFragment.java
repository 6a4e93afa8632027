/*
 * Shows the edited photo above a horizontal strip of edit tools, and writes the result out as a
 * JPEG when the user saves it, shares it or runs a custom action. The host supplies the bitmap,
 * EXIF, name and options, and receives results through onComplete, onEditOption and
 * onEditResultCancel. Each output path disables the action buttons and shows the progress overlay.
 * It then writes the file on a new background thread through saveBitmapWithExif and returns to the
 * UI thread to restore the buttons. OptionAdapter switches between the main tool list and a
 * transform submenu, and scaledBitmap holds the downscaled preview that this fragment recycles
 * itself.
 */
package com.altarel.IMP.photoeditor.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.IMP.configuration.AppConfig;
import com.altarel.IMP.configuration.ConfigurationManager;
import com.altarel.IMP.device.Device;
import com.altarel.IMP.device.DeviceManager;
import com.altarel.IMP.device.PersistentIds;
import com.altarel.IMP.eventtracker.EditorEventTracker;
import com.altarel.IMP.medialibrary.MediaItem;
import com.altarel.IMP.realtimes.RealTimesFileStore;
import com.altarel.IMP.ui.action.ActionManager;
import com.altarel.IMP.ui.viewcontroller.ActivityUtils;
import com.altarel.IMP.ui.viewcontroller.AlertPresenter;
import com.altarel.IMP.ui.viewcontroller.MediaActionViewController;
import com.altarel.IMP.ui.viewcontroller.ToastUtils;
import com.altarel.IMP.ui.viewcontroller.ViewController;
import com.altarel.realtimes.EditorAction;
import com.altarel.realtimes.EditorCustomAction;
import com.altarel.realtimes.EditorType;
import com.altarel.realtimes.internal.ExifUtils;
import com.altarel.util.FileUtils;
import com.altarel.util.Logger;
import com.altarel.util.URL;
import com.altarel.widget.FadingProgressBar;

import app.editor.R;
import app.editor.core.EditorFragment;
import app.editor.EffectConfig;
import app.editor.core.EffectRegistry;
import app.editor.util.BitmapScaler;
import app.editor.util.CustomActionProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PhotoViewFragment extends EditorFragment {
    private OptionAdapter optionsAdapter;
    /**
     * Null means createOutputFile falls back to the activity's internal files directory; it is set
     * from the "SaveDir" argument in onCreate.
     */
    private File saveDir = null;
    private View shareButton;
    private ImageButton customButton;
    private ImageView imageView;
    private View progressFrame;
    private FadingProgressBar progressView;
    /**
     * Downscaled preview owned by this fragment; showBitmap recycles the previous one when it
     * replaces it, and onDetach recycles the last one.
     */
    private Bitmap scaledBitmap;
    private View confirmButton;
    private View savePhotoButton;
    private RecyclerView optionsList;

    /**
     * Returns true only when a submenu was showing and the main list was put back; false means the
     * main list was already current and nothing changed.
     */
    public boolean resetOptionsToMain() {
        return optionsAdapter.restoreMainOptions();
    }

    /**
     * TransformSubmenu only opens the Crop/Rotation submenu, and getEditOption has no fragment for
     * it or for None, so both exist only for tracking and keys.
     */
    public enum EditOption {
        TransformSubmenu,
        Crop,
        Rotation,
        Text,
        Adjust,
        ImageFilters,
        Stickers,
        Vignette,
        AutoEnhance,
        Markup,
        None
    }

    /**
     * Bitmap, EXIF and name are read from the host on the calling thread before the worker starts,
     * so the worker writes exactly these snapshots even if the host changes later.
     */
    public void savePhoto() {
        savePhotoButton.setEnabled(false);
        shareButton.setEnabled(false);
        showProgress(true);
        final Bitmap bitmap = host.getBitmap();
        final ExifInterface exif = host.getExif();
        final String name = host.getName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When the activity is already gone, the worker returns before any file is written
                // or scanned.
                if (!ActivityUtils.isActivityAlive(getActivity())) {
                    return;
                }
                File outputFile = createOutputFile(name);
                // saveBitmapWithExif returns null when the JPEG cannot be written, and that value
                // is what reaches host.onComplete below.
                final String path = saveBitmapWithExif(bitmap, exif, outputFile);
                // Asks the platform media scanner to index the new file so it shows up in gallery
                // apps; the null MIME type and null callback leave detection to the scanner and
                // ignore its result.
                MediaScannerConnection.scanFile(getContext(),
                        new String[]{outputFile.getPath()},
                        null,
                        null);
                host.getEventTracker().trackPhotoSaved();
                // View changes must happen on the main thread, so the worker hands the finish step
                // back through the host.
                host.postOnUI(new Runnable() {
                    public void run() {
                        savePhotoButton.setEnabled(true);
                        shareButton.setEnabled(true);
                        customButton.setEnabled(true);
                        showProgress(false);
                        // Button and progress state is restored first, whatever happens; only the
                        // toast and the completion report are skipped if the activity died during
                        // the write.
                        if (!ActivityUtils.isActivityAlive(getActivity())) {
                            return;
                        }
                        if (host.getOptions().shouldShowToastAfterSave()) {
                            ToastUtils.showToast(getActivity(), R.string.collage_editor_save_as_photo_done_toast_sticker_context);
                        }
                        host.onComplete(path);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Arguments come from newInstance; without a bundle saveDir stays null and saves go to the
        // internal files directory.
        if (getArguments() != null) {
            saveDir = (File) getArguments().getSerializable("SaveDir");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.photo_editor_view, container, false);
        // A clickable root consumes touches, so taps on empty areas of this screen do not fall
        // through to views underneath.
        view.setClickable(true);
        progressFrame = view.findViewById(R.id.progress_frame);
        progressView = view.findViewById(R.id.progress_view);
        imageView = view.findViewById(R.id.image_view);

        final View cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onEditResultCancel();
            }
        });

        confirmButton = view.findViewById(R.id.confirm_button);
        // The confirm button stays hidden here, and updateButtons hides it again and drops its
        // listener whenever the buttons are refreshed.
        confirmButton.setVisibility(View.GONE);

        shareButton = view.findViewById(R.id.share_button);
        shareButton.setVisibility(getShareButtonVisibility());
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareEditedPhoto();
            }
        });

        customButton = view.findViewById(R.id.custom_button);
        customButton.setVisibility(getCustomButtonVisibility());
        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom action runs only after the user confirms and saveEditedPhoto has
                // written the file, so the action always receives the saved path.
                AlertPresenter.showAlert(R.string.rt_custom_action_alert_title,
                        R.string.rt_custom_action_alert_question,
                        R.string.rt_custom_action_yes,
                        R.string.cancel,
                        null, new ViewController.PresentationCompletionHandler() {
                            @Override
                            public void viewControllerDidFinishPresentation(ViewController viewController, int result) {
                                // 1 means the user confirmed the custom action
                                if (result == 1) {
                                    saveEditedPhoto(new SaveCallback() {
                                        @Override
                                        public void onSaved(String path) {
                                            runCustomAction(path);
                                        }
                                    });
                                }
                            }
                        });
            }
        });

        savePhotoButton = view.findViewById(R.id.save_photo_button);
        savePhotoButton.setVisibility(View.VISIBLE);
        savePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePhoto();
            }
        });
        // Label rules: text is cleared when disabled, icons are removed when disabled, and an
        // override string id applies only when it is non-zero and text is enabled; for example, an
        // override with text disabled leaves the button blank.
        AppConfig config = ConfigurationManager.getAppConfig();
        if (!config.isSaveButtonTextEnabled()) {
            ((Button) savePhotoButton).setText("");
        }
        if (!config.isSaveButtonIconEnabled()) {
            ((Button) savePhotoButton).setCompoundDrawables(null, null, null, null);
        }
        int saveStringId = host.getOptions().getSaveButtonTextOverrideId();
        if (saveStringId != 0 && config.isSaveButtonTextEnabled()) {
            ((Button) savePhotoButton).setText(saveStringId);
        }

        // With no bitmap yet, the progress overlay stays up until showEditedBitmap delivers one
        // and hides it.
        Bitmap bitmap = host.getBitmap();
        if (bitmap != null) {
            showBitmap(bitmap);
        } else {
            showProgress(true);
        }

        TextView textView = view.findViewById(R.id.editor_title_view);
        textView.setText(R.string.photo_editor_title);

        optionsList = view.findViewById(R.id.edit_options);

        // The adapter is built here rather than in a field initializer because buildOptions needs
        // requireContext and the host's event tracker.
        optionsList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        optionsAdapter = new OptionAdapter();
        optionsList.setAdapter(optionsAdapter);

        return view;
    }

    private int getCustomButtonVisibility() {
        return host.getOptions().getCustomActionEnabled() ? View.VISIBLE : View.GONE;
    }

    private int getShareButtonVisibility() {
        return host.getOptions().isSharingEnabled() ? View.VISIBLE : View.GONE;
    }

    /**
     * Writes a temporary copy through RealTimesFileStore, wraps it in a MediaItem and passes it to
     * ActionManager on the UI thread; unlike saving, the file is not given to the media scanner.
     */
    private void shareEditedPhoto() {
        savePhotoButton.setEnabled(false);
        shareButton.setEnabled(false);
        customButton.setEnabled(false);
        showProgress(true);
        final Bitmap bitmap = host.getBitmap();
        final ExifInterface exif = host.getExif();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!ActivityUtils.isActivityAlive(getActivity())) {
                    return;
                }
                // The millisecond timestamp keeps each share file name distinct, for example
                // "_share_12345.jpg".
                String name = "_share_" + System.currentTimeMillis() + ".jpg";
                final File file = RealTimesFileStore.getInstance().createFile(name, -1L);
                final String path = saveBitmapWithExif(bitmap, exif, file);

                // Checked again after the write because compressing and writing a full-size JPEG
                // can take long enough for the activity to be destroyed.
                if (!ActivityUtils.isActivityAlive(getActivity())) {
                    return;
                }

                long size = file.length();
                Device device = DeviceManager.getInstance().getLocalDevice();

                // Nothing is shared when the JPEG could not be written.
                final MediaItem item = path != null ? buildMediaItem(device, bitmap, size, path) : null;
                host.getEventTracker().trackPhotoShared();

                ActivityUtils.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        savePhotoButton.setEnabled(true);
                        shareButton.setEnabled(true);
                        customButton.setEnabled(true);
                        // Custom button visibility is recomputed from the current options as the
                        // buttons are restored.
                        customButton.setVisibility(getCustomButtonVisibility());
                        showProgress(false);
                        if (item != null) {
                            ActionManager.getInstance().performAction(item, new MediaActionViewController());
                        }
                        // The file is only registered for deletion when the VM exits, so it
                        // remains on disk while the share action uses it.
                        file.deleteOnExit();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Recycling frees the preview's pixel memory as soon as the fragment leaves its activity;
        // the null lets a later showBitmap start fresh.
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
    }

    /**
     * The frame and the bar are switched together so the overlay never shows without its spinner,
     * or the reverse.
     */
    private void showProgress(boolean show) {
        progressFrame.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            progressView.show();
        } else {
            progressView.hide();
        }
    }

    /**
     * The tracking event is recorded on every call, but the action itself runs only when custom
     * actions are enabled and CustomActionProvider returns one; it receives the saved path.
     */
    private void runCustomAction(String path) {
        host.getEventTracker().trackCustomAction();
        EditorCustomAction action = CustomActionProvider.getCustomAction();
        if (host.getOptions().getCustomActionEnabled() && action != null) {
            action.execute(EditorType.PHOTO_EDITOR, EditorAction.CUSTOM_ACTION, path);
        }
    }

    /**
     * Ignored completely before onCreateView has set imageView, including the progress overlay;
     * while a save is running, button visibility is left untouched.
     */
    @Override
    public void showEditedBitmap(Bitmap editedBitmap, boolean saveInProgress) {
        if (imageView != null) {
            showBitmap(editedBitmap);
            showProgress(false);
            if (!saveInProgress) {
                updateButtons();
            }
        }
    }

    /**
     * The folder travels as a serializable argument so it is restored along with the fragment;
     * null is allowed.
     */
    public static PhotoViewFragment newInstance(File saveDir) {
        PhotoViewFragment fragment = new PhotoViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("SaveDir", saveDir);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A file name from the options always wins, so repeated saves overwrite the same file;
     * otherwise the name is made unique, for example "beach" at millis 12345 gives
     * "beach_edit_12345.jpg". The mkdirs result is not checked.
     */
    private File createOutputFile(String name) {
        File folder = saveDir != null ? saveDir : getActivity().getFilesDir();
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String outputFilename = host.getOptions().getFileName();
        if (outputFilename == null) {
            outputFilename = name + "_edit_" + System.currentTimeMillis() + ".jpg";
        }
        return new File(folder, outputFilename);
    }

    /**
     * Scales the bitmap so it fits the view on both axes by taking the larger of the two ratios; a
     * 4000x3000 bitmap in a 1000x1000 view gives max(4, 3) = 4 and is scaled by 0.25 to 1000x750,
     * while a 500x500 bitmap gives 0.5 and is enlarged to 1000x1000.
     */
    private void showBitmap(Bitmap bitmap) {
        float screenWidth = imageView.getWidth();
        float screenHeight = imageView.getHeight();
        // The view has not been laid out yet, so fall back to a fixed bound
        if ((screenWidth == 0) || (screenHeight == 0)) {
            screenWidth = 2048.0F;
            screenHeight = 2048.0F;
        }
        float scale = Math.max(bitmap.getWidth() / screenWidth,
                bitmap.getHeight() / screenHeight);
        // The scale is 0 only for a bitmap with zero width and height, which is then shown as is.
        if (scale > 0) {
            Bitmap oldBitmap = scaledBitmap;
            scaledBitmap = BitmapScaler.scale(bitmap, 1/scale);
            imageView.setImageBitmap(scaledBitmap);
            // The old preview is recycled only after the new one is on screen, and only when the
            // scaler returned a different object, so the bitmap being displayed is never recycled.
            if (oldBitmap != scaledBitmap && oldBitmap != null && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private void logError(String message, Exception ex) {
        Logger.e("PhotoEditor", message, ex);
    }

    /**
     * Returns the toolbar to its default state: confirm hidden without a listener, save shown,
     * share and custom shown according to the current options.
     */
    private void updateButtons() {
        confirmButton.setVisibility(View.GONE);
        confirmButton.setOnClickListener(null);
        savePhotoButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(getShareButtonVisibility());
        customButton.setVisibility(getCustomButtonVisibility());
    }

    /**
     * Describes a freshly written file for ActionManager: the title is the file's base name, the
     * persistent ID is built from that title and the size, both URLs point at the file, and every
     * date field holds the same moment. The type, subtype, sync state, flags and format are fixed
     * values. The file's EXIF DateTime is then rewritten to that moment; if that fails the trace
     * is printed and the item is still returned.
     */
    public MediaItem buildMediaItem(Device device, Bitmap bitmap, long size, String path) {
        MediaItem mediaItem = new MediaItem();
        String title = FileUtils.getBaseName(path);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Date creationDate = new Date();

        mediaItem.setFileSize(size);
        mediaItem.setTitle(title);
        mediaItem.setGlobalPersistentID(PersistentIds.create(title, size));
        mediaItem.setDeviceID(device.getDeviceID());
        mediaItem.setType(65536);
        mediaItem.setURL(URL.fromPath(path));
        mediaItem.setArtworkURL(URL.fromPath(path));
        mediaItem.setFormat("other");
        mediaItem.setCreationDate(creationDate);
        mediaItem.setLibraryInsertionDate(creationDate);
        mediaItem.setLastPlayedDate(creationDate);
        mediaItem.setLastModificationDate(creationDate);
        mediaItem.setReleaseDate(creationDate);
        mediaItem.setSyncState(32);
        mediaItem.setSubtype(512);
        mediaItem.setFlags(14);
        mediaItem.setWidth(width);
        mediaItem.setHeight(height);

        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute("DateTime", DateFormat.format("yyyy:MM:dd HH:mm:ss", creationDate).toString());
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mediaItem;
    }

    /**
     * Works like savePhoto but reports through a callback; the aliveness check comes after the
     * write, and host.onComplete is called only when a callback was given, right after it runs.
     */
    public void saveEditedPhoto(final SaveCallback callback) {
        savePhotoButton.setEnabled(false);
        shareButton.setEnabled(false);
        customButton.setEnabled(false);
        showProgress(true);
        final Bitmap bitmap = host.getBitmap();
        final ExifInterface exif = host.getExif();
        final String name = host.getName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File outputFile = createOutputFile(name);
                final String path = saveBitmapWithExif(bitmap, exif, outputFile);
                if (!ActivityUtils.isActivityAlive(getActivity())) {
                    return;
                }
                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{outputFile.getPath()},
                        null,
                        null);
                host.getEventTracker().trackPhotoSaved();
                ActivityUtils.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        savePhotoButton.setEnabled(true);
                        shareButton.setEnabled(true);
                        customButton.setEnabled(true);
                        showProgress(false);
                        if (callback != null) {
                            callback.onSaved(path);
                            host.onComplete(path);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Receives the absolute path of the written JPEG, or null when writing failed.
     */
    interface SaveCallback {
        void onSaved(String file);
    }

    /**
     * Compresses at JPEG quality 100 and returns the absolute path, or null if opening,
     * compressing or closing the file throws. EXIF problems are only logged in the inner catch,
     * because the image is already on disk by then.
     */
    private String saveBitmapWithExif(Bitmap bitmap,
                                      ExifInterface exif,
                                      File outputFile) {
        String path = null;
        try {
            FileOutputStream fos = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            path = outputFile.getAbsolutePath();
            try {
                // The EXIF object is built from the path of the file just written, so the
                // attributes saved below land in the new JPEG.
                ExifInterface savedExif = copyOrCreateExif(exif, path);
                if (savedExif != null) {
                    // ExifInterface expects its own date format; DateTimeOriginal receives the
                    // same timestamp only when the app config asks for it.
                    String date = DateFormat.format("yyyy:MM:dd HH:mm:ss", new Date()).toString();
                    savedExif.setAttribute("DateTime", date);
                    if (ConfigurationManager.getAppConfig().shouldWriteOriginalDate()) {
                        savedExif.setAttribute("DateTimeOriginal", date);
                    }
                    savedExif.setAttribute("ImageWidth", String.valueOf(bitmap.getWidth()));
                    savedExif.setAttribute("ImageLength", String.valueOf(bitmap.getHeight()));
                    // Copied EXIF may carry a rotation tag from the original; it is reset to
                    // normal because the compressed pixels are stored exactly as the bitmap holds
                    // them, and viewers would otherwise rotate them again.
                    savedExif.setAttribute("Orientation", String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                    savedExif.setAttribute("UserComment", ConfigurationManager.getAppConfig().getExifUserComment());
                    savedExif.saveAttributes();
                }
            } catch (Exception e) {
                logError("saveEditedImage - save exif failed", e);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return path;
    }

    /**
     * Prefers copying the original image's tags into the new file; any failure in the copy is
     * logged and the code falls back to a fresh ExifInterface on the file, whose IOException goes
     * to the caller.
     */
    private ExifInterface copyOrCreateExif(ExifInterface originalExif, String path) throws IOException {
        ExifInterface exif = null;
        try {
            if (originalExif != null) {
                exif = ExifUtils.copyExif(path, originalExif);
            }
        } catch (Exception e) {
            logError("saveEditedImage - copy exif from original image failed", e);
        }
        if (exif == null) {
            exif = new ExifInterface(path);
        }
        return exif;
    }

    /**
     * One button in the tool strip; a non-null subOptions list makes the button open that submenu
     * instead of starting the tool. The shorter constructors take the icon and label from the tool
     * itself.
     */
    private static class EditOptionItem {
        EffectConfig tool;
        int iconRes, labelRes;
        ArrayList<EditOptionItem> subOptions;

        EditOptionItem(EffectConfig tool) {
            this(tool, null);
        }

        EditOptionItem(EffectConfig tool, ArrayList<EditOptionItem> subOptions) {
            this(tool, tool.getIconRes(), tool.getLabelRes(), subOptions);
        }

        EditOptionItem(EffectConfig tool, int iconRes, int labelRes, ArrayList<EditOptionItem> subOptions) {
            this.tool = tool;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.subOptions = subOptions;
        }

    }

    /**
     * currentOptions always points at mainOptions or at a submenu list, and switching compares
     * references, so a list object is only ever swapped, never copied.
     */
    private class OptionAdapter extends RecyclerView.Adapter {
        private ArrayList<EditOptionItem> mainOptions;
        private ArrayList<EditOptionItem> subOptions;
        private ArrayList<EditOptionItem> currentOptions;

        OptionAdapter() {
            buildOptions();
            currentOptions = mainOptions;
        }

        private EditOptionItem createItem(EditOption option, int iconRes, int labelRes, ArrayList<EditOptionItem> subOptions) {
            return new EditOptionItem(
                    new EditOptionTool(option, iconRes, labelRes, host.getEventTracker()),
                    subOptions);
        }

        private EditOptionItem createItem(EditOption option, int iconRes, int labelRes) {
            return new EditOptionItem(
                    new EditOptionTool(option, iconRes, labelRes, host.getEventTracker()));
        }

        /**
         * Resulting order: AutoEnhance, Transform (opening Crop and Rotation), Filters, then each
         * plugin tool the device supports in registry order, then Adjust, Stickers, Text, Markup
         * and Vignette. The initial capacities are only hints for ArrayList.
         */
        private void buildOptions() {
            mainOptions = new ArrayList<>(4);
            subOptions = new ArrayList<>(2);
            subOptions.add(createItem(EditOption.Crop, R.drawable.icn_crop, R.string.crop_editor_title));
            subOptions.add(createItem(EditOption.Rotation, R.drawable.icn_rotation, R.string.editor_rotation_title));
            mainOptions.add(createItem(EditOption.AutoEnhance, R.drawable.icn_auto_adjustment, R.string.rt_photo_editor_autoenhance));
            mainOptions.add(createItem(EditOption.TransformSubmenu, R.drawable.icn_transform_tools, R.string.editor_transform_tools, subOptions));
            mainOptions.add(createItem(EditOption.ImageFilters, R.drawable.icn_filters, R.string.rt_photo_editor_filters));

            // Add plugin tools
            for (EffectConfig tool : EffectRegistry.getTools()) {
                Logger.i("PhotoEditor", "Adding plugin tool id=" + tool.getKey());

                // requireContext throws when the fragment is not attached; that holds here because
                // the adapter is created in onCreateView.
                if (tool.isSupported(requireContext())) {
                    mainOptions.add(new EditOptionItem(tool));
                    // Plugins are prepared once, when the list is built, and only if supported;
                    // unsupported ones are only logged.
                    tool.prepare();
                } else {
                    Logger.i("PhotoEditor", "Plugin " + tool.getKey() + " is not enabled!");
                }
            }

            mainOptions.add(createItem(EditOption.Adjust, R.drawable.icn_adjust, R.string.rt_photo_editor_adjust));
            mainOptions.add(createItem(EditOption.Stickers, R.drawable.icn_stickers, R.string.collage_editor_stickers_title));
            mainOptions.add(createItem(EditOption.Text, R.drawable.icn_text_tool, R.string.editor_text_tools));
            mainOptions.add(createItem(EditOption.Markup, R.drawable.icn_markup, R.string.rt_photo_editor_Markup));
            mainOptions.add(createItem(EditOption.Vignette, R.drawable.icn_vignette, R.string.rt_photo_editor_vignette));
        }

        public boolean restoreMainOptions(){
            return setCurrentOptions(mainOptions);
        }

        @Override
        public int getItemCount() {
            return currentOptions.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((OptionViewHolder) holder).bind(currentOptions.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_option_view, parent, false);
            return new OptionViewHolder(v);
        }

        /**
         * Returns true only when a different list object was installed, after telling the
         * RecyclerView to rebind every row.
         */
        public boolean setCurrentOptions(ArrayList<EditOptionItem> options) {
            if (this.currentOptions != options) {
                this.currentOptions = options;
                optionsAdapter.notifyDataSetChanged();
                return true;
            }
            return false;
        }

        private class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final Button button;
            private EditOptionItem item;

            public OptionViewHolder(View itemView) {
                super(itemView);
                button = itemView.findViewById(R.id.button);
                button.setOnClickListener(this);
            }

            void bind(EditOptionItem item) {
                this.item = item;

                // Puts the icon in the top drawable slot, so it is drawn above the label.
                button.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
                button.setText(item.labelRes);
            }

            /**
             * A submenu item swaps the list. Any other item gives the host a new fragment from
             * getEditOption, then calls release, which for built-in tools records the tracking
             * event, and finally returns to the main list.
             */
            @Override
            public void onClick(View v) {
                ArrayList<EditOptionItem> submenu = item.subOptions;

                if (submenu != null) {
                    setCurrentOptions(submenu);
                } else {
                    host.onEditOption(item.tool.getEditOption());
                    item.tool.release();
                    restoreMainOptions();
                }
            }
        }
    }

    /**
     * Adapts a built-in EditOption to EffectConfig so built-in and plugin tools share
     * EditOptionItem and the click path; for these tools release records analytics and prepare
     * does nothing.
     */
    private static class EditOptionTool implements EffectConfig {
        private final EditOption option;
        private final int iconRes;
        private final int labelRes;
        private final EditorEventTracker eventTracker;

        public EditOptionTool(EditOption option, int iconRes, int labelRes, EditorEventTracker eventTracker) {
            this.option = option;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.eventTracker = eventTracker;
        }

        @Override
        public void release() {
            switch (option) {
                case Crop:
                    eventTracker.trackCrop();
                    break;
                case Rotation:
                    eventTracker.trackRotation();
                    break;
                case Text:
                    eventTracker.trackText();
                    break;
                case Adjust:
                    eventTracker.trackAdjust();
                    break;
                case ImageFilters:
                    eventTracker.trackFilters();
                    break;
                case Stickers:
                    eventTracker.trackStickers();
                    break;
                case Vignette:
                    eventTracker.trackVignette();
                    break;
                case AutoEnhance:
                    eventTracker.trackAutoEnhance();
                    break;
                case Markup:
                    eventTracker.trackMarkup();
                    break;
                case TransformSubmenu:
                    eventTracker.trackTransform();
                    break;
                case None:
                    break;
                default:
                    throw new IllegalArgumentException("Invalid editor option");
            }
        }

        @Override
        public String getKey() {
            // The key is the enum constant's name, such as "Crop".
            return option.toString();
        }

        @Override
        public HashMap<String, Object> getParams() {
            // A new empty map on each call, since built-in tools take no parameters.
            return new HashMap<>();
        }

        @Override
        public void prepare() {
            // do nothing
        }

        @Override
        public boolean isSupported(Context context) {
            return true;
        }

        @Override
        public int getIconRes() {
            return iconRes;
        }

        @Override
        public int getLabelRes() {
            return labelRes;
        }

        /**
         * Creates a new fragment on every call. TransformSubmenu and None reach the exception, but
         * the TransformSubmenu item carries a submenu, so a click on it never calls this method.
         */
        @Override
        public EditorFragment getEditOption() {
            switch (option) {
                case Crop:
                    return new CropFragment();
                case Rotation:
                    return new RotationFragment();
                case Text:
                    return new TextFragment();
                case Adjust:
                    return new AdjustFragment();
                case ImageFilters:
                    return new FilterFragment();
                case Stickers:
                    return new StickerFragment();
                case Vignette:
                    return new VignetteFragment();
                case AutoEnhance:
                    return new AutoEnhanceFragment();
                case Markup:
                    return new MarkupFragment();
            }
            throw new IllegalArgumentException("Invalid editor option");
        }
    }

}
