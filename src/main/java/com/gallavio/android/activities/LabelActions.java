/*
 * Carries out label changes for a BaseLabelActivity through the label manager. Each request runs
 * on the io scheduler, reports back on the main thread, and is added to the screen's disposables
 * so it ends with the screen. Most changes go through change, which refreshes the screen on
 * success. getLink also shows the link, delete closes the screen, and every failure shows one
 * generic message. playMontage is static so that other screens can start a montage from a label id
 * alone.
 */
package com.gallavio.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.media.source.plugin.MediaPlugin;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.services.LabelManager;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.ThumbnailsProvider;
import com.gallavio.client.source.media.MediaItemFactory;
import com.gallavio.client.storage.Table;
import com.gallavio.media.model.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import core.client.common.localization.Localization;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The actions on the label of a label screen. Each change is made on the server; then the screen
 * shows the label again, or closes when the label is deleted.
 */
public class LabelActions {

    private final BaseLabelActivity screen;
    private final LabelManager manager;
    private final Localization localization;

    LabelActions(BaseLabelActivity screen) {
        this.screen = screen;
        // The manager and localization are read once, when the label screen's onCreate builds this
        // object.
        this.manager = Controller.getInstance().getLabelManager();
        this.localization = Controller.getInstance().getLocalization();
    }

    /** Adds the items of the local ids. */
    public void addItems(List<Long> ids, Label label, boolean quiet) {
        // Uses the screen's source plugin, so the ids must be local ids in that source's metadata
        // table.
        Table table = screen.sourcePlugin.getMetadataTable();
        List<String> guids = new ArrayList<>();
        for (Long id : ids) {
            // Each local id becomes an item and then a guid, one at a time on the calling thread,
            // before a single request is subscribed.
            guids.add(MediaItemFactory.guidOf(MediaItemFactory.create(id, table)));
        }
        change(manager.addItems(label.getId(), guids));
    }

    public void rename(Label label) {
        // Sends the name already on the label object, so the caller sets the new name first.
        change(manager.rename(label.getId(), label.getName()));
    }

    /** Shares the label, and tells the user the address. */
    public void getLink(Label label) {
        screen.getDisposables().add(manager.getLink(label.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(link -> {
                    showMessage(localization.getLanguageWithParam("label_link", link));
                    // The screen is refreshed after the link is shown, as it is after the other
                    // changes.
                    screen.refresh();
                }, LabelActions::showError));
    }

    public void removeShare(Label label) {
        change(manager.removeShare(label.getId()));
    }

    public void playMontage(Label label) {
        // Passes this screen to the static form, so the montage work is tied to this screen's
        // disposables.
        playMontage(screen, label.getId());
    }

    public void delete(Label label) {
        screen.getDisposables().add(manager.delete(label.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    showMessage(localization.getLanguageWithParam("label_deleted", label.getName()));
                    // The screen is finished rather than refreshed, because the label it shows no
                    // longer exists.
                    screen.finish();
                }, LabelActions::showError));
    }

    /** The label actions start no screen for a result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void change(Completable change) {
        // Success runs the screen's refresh, so every change ends by showing the label as the
        // server now has it.
        screen.getDisposables().add(change
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(screen::refresh, LabelActions::showError));
    }

    private static void showError(Throwable error) {
        // The error itself is neither shown nor logged; every failure gives the same localized
        // message.
        showMessage(Controller.getInstance().getLocalization().getString("common_something_went_wrong_please_try_again"));
    }

    private static void showMessage(String message) {
        Controller.getInstance().getDisplayManager().showMessage(message);
    }

    /**
     * Hands the pictures of the label, or of the labels of a collection, to the montage player,
     * as thumbnails on the device.
     */
    static void playMontage(BaseActivity screen, long labelId) {
        Controller controller = Controller.getInstance();
        // Always uses the media source's plugin, whatever source the calling screen shows.
        MediaPlugin plugin = controller.getPluginRegistry().getPlugin(LabelManager.MEDIA_SOURCE_ID);
        Table table = plugin.getMetadataTable();
        // All of the callable runs on the io thread, including the waits for thumbnails.
        screen.getDisposables().add(Single.fromCallable(() -> {
            Label label = controller.getLabels().getLabel(labelId);
            List<Item> items = new ArrayList<>();
            // A label with child labels is treated as a collection, and the items of its children
            // are joined in order. A plain label, whose getLabels is null, contributes its own
            // items. Only one level of children is read.
            for (Label each : label.getLabels() == null ? Collections.singletonList(label) : label.getLabels()) {
                items.addAll(each.getItems());
            }
            ThumbnailsProvider thumbnails = new ThumbnailsProvider(plugin.getThumbnailCache(), plugin.getSourceConfig(), controller);
            // LinkedHashSet keeps pictures in order of first appearance and drops a path that
            // appears in two child labels.
            Set<String> pictures = new LinkedHashSet<>();
            for (Item item : items) {
                // Other media types are skipped, so a label without pictures opens the montage
                // with an empty list.
                if (item.getMediaType().equals("picture")) {
                    // Each picture is saved to the metadata table first, because the local id that
                    // the thumbnail needs is looked up from that table by guid.
                    MediaItemFactory.save(item, table);
                    long id = MediaItemFactory.getItemIdFromGuid(item.getGuid(), table);
                    // blockingGet waits for each thumbnail in turn; if one fails, the whole
                    // montage fails and shows the generic message.
                    String path = thumbnails.getThumbnail(MediaItemFactory.create(id, table), plugin, null).blockingGet().thumbnailPath;
                    pictures.add(Uri.fromFile(new File(path)).toString());
                }
            }
            // Copied into an ArrayList because the bundle stores an ArrayList of strings.
            return new ArrayList<>(pictures);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pictures -> {
                    Bundle extras = new Bundle();
                    extras.putStringArrayList(AndroidMontageScreen.EXTRA_PICTURES, pictures);
                    // The montage is opened through the display manager rather than by the calling
                    // screen.
                    controller.getDisplayManager().showScreen(Controller.ScreenID.MONTAGE_SCREEN_ID, extras);
                }, LabelActions::showError));
    }
}
