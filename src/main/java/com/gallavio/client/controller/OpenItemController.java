/*
 * Serves as the base for the previewer's per-media-type controllers. The screen hands it a plugin,
 * a Controller, itself and a CursorQueryResult, then drives it. openCurrentItem reads the row
 * under the cursor into currentItem and updates the screen's details. It then delegates drawing to
 * a controller made for that item. Menu actions act on currentItem through the media server
 * client, the download queue or activities started for a result. Background work runs on the io
 * scheduler and reports on the main thread, and release cancels both the shared subscriptions and
 * the action-bar timer.
 */
package com.gallavio.client.controller;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.core.composition.CompositionRoot;
import app.media.source.plugin.MediaPlugin;

import com.gallavio.android.widget.transfer.DownloadApi;
import com.gallavio.client.share.intent.impl.ShareIntentProvider;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.media.MediaItemFactory;
import com.gallavio.client.storage.ItemEnumeration;
import com.gallavio.client.storage.ItemRecord;
import com.gallavio.client.ui.FileSaveHandler;
import com.gallavio.client.ui.OpenItemScreen;
import com.gallavio.media.sapi.MediaSapiClient;
import com.gallavio.platform.query.CursorQueryResult;
import com.gallavio.transfer.QueueTransferEngine;
import com.gallavio.transfer.download.DownloadQueue;
import com.gallavio.transfer.download.DownloadRequest;
import com.gallavio.util.Logger;
import com.gallavio.util.RxUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import core.client.sdk.playback.PlaybackFactory;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;

/**
 * What the previewer does with its items: it follows the item the screen shows, acts on it from
 * the menu and hides the action bar after a while. Each media type shows its item its own way
 * ({@link #showItem}); PlaybackFactory picks the controller, for the screen and for each item shown.
 */
public abstract class OpenItemController {

    private static final String TAG_LOG = "OpenItemController";
    /**
     * The delay before the action bar hides, six seconds.
     */
    private static final int ACTION_BAR_TIMEOUT_MILLIS = 6000;

    /**
     * Bound to the main looper, so the hide runs on the UI thread whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks can find and cancel the pending hide.
     */
    private final Runnable hideActionBar = this::onActionBarTimeout;
    /**
     * Every subscription this controller starts goes here so release can cancel them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * These are set through the setters before the screen calls any action, and most methods use
     * them without null checks.
     */
    protected MediaPlugin plugin;
    protected Controller controller;
    protected OpenItemScreen screen;
    /**
     * The previewer's items, where the cursor's position marks the shown item; reads and moves
     * lock on the cursor.
     */
    private CursorQueryResult queryResult;
    /**
     * Null until openCurrentItem first reads a row; updateActions treats null as not downloaded.
     */
    private ItemRecord currentItem;

    /** Shows the item on the screen the way its media type is shown. */
    protected abstract void showItem(ItemRecord item);

    public void setPlugin(MediaPlugin plugin) {
        this.plugin = plugin;
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    public void setScreen(OpenItemScreen screen) {
        this.screen = screen;
    }

    public OpenItemScreen getScreen() {
        return screen;
    }

    public void setQueryResult(ItemEnumeration queryResult) {
        // The enumeration must be a CursorQueryResult, or the cast throws ClassCastException.
        this.queryResult = (CursorQueryResult) queryResult;
    }

    /** The screen queries its items again itself: the controller keeps no provider. */
    public void setQueryResultProvider(AndroidQueryResultProvider provider) {
    }

    /** Items come back after a download: the screen queries them again once the downloads are done. */
    public void enableRefresh() {
        // The plugin's refresh handler must be a DownloadQueue. skip(1) drops the first size
        // emitted, and the filter refreshes each time the queue empties. Example: sizes 2, 1, 0
        // give one refresh, at 0.
        disposables.add(((DownloadQueue) plugin.getRefreshHandler()).observeSize()
                .skip(1)
                .filter(size -> size == 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(size -> screen.refreshItems(), RxUtils.LOG_ERROR));
    }

    public Playback.PlaybackInfo getPlaybackInfo() {
        // A cursor before its first row has position -1, which is reported as 0.
        return new Playback.PlaybackInfo(Math.max(queryResult.getCursor().getPosition(), 0));
    }

    public boolean usesMediaPager() {
        return false;
    }

    /** How many items the media pager shows at once. */
    public kotlin.Lazy<Integer> getPagerConfig() {
        // The value is already computed, so the Lazy never runs code.
        return kotlin.LazyKt.lazyOf(1);
    }

    /** More than one item pages round; a fresh screen starts the action bar's timeout. */
    public void initNavigation(boolean fresh) {
        screen.setCircularPaging(queryResult.getCursor().getCount() > 1);
        if (fresh) {
            hideActionBarAfter(ACTION_BAR_TIMEOUT_MILLIS);
        }
    }

    public void onScreenCreated() {
        // Sets the download icon before any item is opened, when currentItem may still be null.
        updateActions();
    }

    public void openCurrentItem() {
        Cursor cursor = queryResult.getCursor();
        // Holds the same lock onItemSelected holds while moving, so a move cannot land between the
        // bounds check and the read.
        synchronized (cursor) {
            // Off the rows, nothing opens and currentItem keeps the previous item.
            if (cursor.isBeforeFirst() || cursor.isAfterLast()) {
                return;
            }
            currentItem = ItemRecord.fromCursor(cursor);
        }
        Logger.debug(TAG_LOG, () -> "Opening " + currentItem.getId());
        // Only the name and the media type are filled in; the other details are null.
        screen.updateDetails((String) currentItem.getValue(currentItem.getColumn("name")), null, null, null,
                null, new String[]{MediaItemFactory.mediaTypeOf(currentItem)}, false);
        // Clears the previous item's picture before the new one is drawn.
        screen.showImage(null);
        // Drawing goes to the typed controller, so this instance's own showItem is not called
        // here.
        controllerOf(currentItem).showItem(currentItem);
        screen.onItemAction(plugin, currentItem);
    }

    /** The controller of the item's own media type, on this controller's screen. */
    private OpenItemController controllerOf(ItemRecord item) {
        // A new controller is made on each open, sharing this one's plugin, controller, screen and
        // item but not its query result.
        OpenItemController typed = PlaybackFactory.forMediaItem(item).createController();
        typed.setPlugin(plugin);
        typed.setController(controller);
        typed.setScreen(screen);
        typed.currentItem = item;
        return typed;
    }

    public void onItemSelected(int position) {
        synchronized (queryResult.getCursor()) {
            // Moves under the lock, then opens the row outside it.
            queryResult.getCursor().moveToPosition(position);
        }
        openCurrentItem();
    }

    public void openNextItem() {
        Cursor cursor = queryResult.getCursor();
        // Wraps forward: with 5 items, position 4 gives (4+1)%5 = 0. The count must not be zero,
        // since it is the divisor.
        onItemSelected((cursor.getPosition() + 1) % cursor.getCount());
    }

    public void openPreviousItem() {
        Cursor cursor = queryResult.getCursor();
        // Wraps backward without a negative remainder: with 5 items, position 0 gives (0+5-1)%5 =
        // 4.
        onItemSelected((cursor.getPosition() + cursor.getCount() - 1) % cursor.getCount());
    }

    public void onItemsRefreshed() {
        updateActions();
    }

    public boolean isMultiSelect() {
        return false;
    }

    public void closeItem() {
        screen.close();
    }

    public ItemRecord getCurrentItem() {
        return currentItem;
    }

    public long getItemKey() {
        return currentItem.getId();
    }

    public Label getCurrentLabel() {
        return null;
    }

    public boolean isFromExternalService() {
        return false;
    }

    public boolean isCopyToGalleryEmbedded() {
        return false;
    }

    /** The item can be saved to the phone unless it is there already. */
    public void updateActions() {
        // Example: when "a.jpg" is already in the app's downloads folder, the icon is hidden.
        screen.setDownloadIconVisible(currentItem == null || !downloadedFile(currentItem).exists());
    }

    public void deleteItem() {
        ItemRecord item = currentItem;
        // The item is captured so a later open cannot change what is deleted. doOnComplete sits
        // before observeOn, so the local metadata row is removed on the io thread, only after the
        // server delete succeeds.
        disposables.add(new MediaSapiClient(CompositionRoot.getRestProvider()).deleteItem(MediaItemFactory.guidOf(item))
                .subscribeOn(Schedulers.io())
                .doOnComplete(() -> plugin.getMetadataTable().delete(item.getId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(screen::refreshItems, this::showError));
    }

    /** Shares the item's file through the app's file provider when it is on the phone, else its link. */
    public void shareVia() {
        File file = downloadedFile(currentItem);
        Activity activity = screen.getActivity();
        if (file.exists()) {
            // FileProvider needs a provider declared with this authority, the package name plus
            // ".files", or it throws.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", file);
            // blockingGet waits on the calling thread for the share intent, and the read grant
            // lets the chosen app open the content URI.
            share(new ShareIntentProvider(uri, activity).getIntent().blockingGet().get().getIntent()
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } else {
            // With no local copy, a share link is fetched and sent as plain text.
            disposables.add(link().subscribe(link -> share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, link)), this::showError));
        }
    }

    public void getLink() {
        // Shows the link itself as the message.
        disposables.add(link().subscribe(controller.getDisplayManager()::showMessage, this::showError));
    }

    /** Pictures and videos are saved to the phone's gallery; any other item into a folder the user picks. */
    public void saveToGallery() {
        // Example: media type "picture" queues a download, while "document" opens the save-to
        // screen.
        if (Arrays.asList("picture", "video").contains(MediaItemFactory.mediaTypeOf(currentItem))) {
            download();
        } else {
            showScreenForResult(Controller.ScreenID.SAVE_TO_SCREEN_ID);
        }
    }

    public void download() {
        // The request names the server item by its guid and the file by the item's name;
        // enableRefresh reacts when the queue empties.
        DownloadQueue.getInstance(screen.getActivity()).add(new DownloadRequest(MediaItemFactory.guidOf(currentItem),
                (String) currentItem.getValue(currentItem.getColumn("name"))));
    }

    public void addToLabel() {
        // The result comes back to the activity under the picker's ordinal as request code.
        showScreenForResult(Controller.ScreenID.LABEL_PICKER_SCREEN_ID);
    }

    public void removeFromLabel() {
        // Opens the same picker as addToLabel.
        showScreenForResult(Controller.ScreenID.LABEL_PICKER_SCREEN_ID);
    }

    /** Saves the item into the picked folder, fetched from the server. */
    public FileSaveHandler getFileSaveHandler() {
        return (folder, screen, forced) -> {
            // The item is captured when the handler runs, not when it was created.
            ItemRecord item = currentItem;
            // The target is named after the item, and FileOutputStream truncates a file already
            // there.
            File target = new File(folder, (String) item.getValue(item.getColumn("name")));
            disposables.add(CompositionRoot.getRestProvider().createAuthenticatedService(DownloadApi.class).download(MediaItemFactory.guidOf(item))
                    .subscribeOn(Schedulers.io())
                    .map(body -> {
                        try (OutputStream out = new FileOutputStream(target)) {
                            // Starts at offset 0 and discards progress updates.
                            QueueTransferEngine.Companion.copy(body.byteStream(), out, 0, percent -> Unit.INSTANCE);
                        }
                        return target;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(saved -> controller.getDisplayManager().showMessage(saved.getPath()), this::showError));
        };
    }

    public void hideActionBarAfter(int millis) {
        // Removing first keeps at most one hide pending, so every call restarts the full delay.
        handler.removeCallbacks(hideActionBar);
        handler.postDelayed(hideActionBar, millis);
    }

    /** A tap brings the hidden action bar back for another while. */
    public void resetActionBarTimeout() {
        // Shows the bar first so the restarted timer hides it again.
        screen.showActionBar();
        hideActionBarAfter(ACTION_BAR_TIMEOUT_MILLIS);
    }

    public void restartActionBarTimeout() {
        hideActionBarAfter(ACTION_BAR_TIMEOUT_MILLIS);
    }

    public void extendActionBarTimeout() {
        hideActionBarAfter(ACTION_BAR_TIMEOUT_MILLIS);
    }

    public boolean canHideActionBar() {
        return true;
    }

    private void onActionBarTimeout() {
        // The timer can fire when no screen is set.
        if (screen != null) {
            screen.onActionBarHidden();
        }
    }

    public void release() {
        // Cancels the pending hide so it cannot fire later. clear disposes the subscriptions but
        // leaves the composite usable for new ones.
        handler.removeCallbacks(hideActionBar);
        disposables.clear();
    }

    protected File downloadedFile(ItemRecord item) {
        // Example: an item named "a.jpg" maps to a.jpg in the app's external Download folder.
        return new File(controller.getAppContext().getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS),
                (String) item.getValue(item.getColumn("name")));
    }

    /** The address the item is shared at, answered on the main thread. */
    private Single<String> link() {
        // Fetched on the io thread and delivered on the main thread, so subscribers can touch the
        // UI.
        return new MediaSapiClient(CompositionRoot.getRestProvider()).createLink(MediaItemFactory.guidOf(currentItem))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void share(Intent send) {
        // A chooser with no title lets the user pick the receiving app.
        screen.getActivity().startActivity(Intent.createChooser(send, null));
    }

    private void showScreenForResult(Controller.ScreenID screenId) {
        Activity activity = screen.getActivity();
        // The request code is the screen's ordinal so the activity can tell results apart; the
        // extras bundle is empty.
        activity.startActivityForResult(new Intent(activity, controller.getDisplayManager().getScreenClass(screenId))
                .putExtras(new Bundle()), screenId.ordinal());
    }

    private void showError(Throwable error) {
        Logger.error(TAG_LOG, () -> "Item action failed", error);
        // The user sees a generic localized message, while the details go only to the log.
        controller.getDisplayManager().showMessage(controller.getLocalization().getString("common_something_went_wrong_please_try_again"));
    }
}
