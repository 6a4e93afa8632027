/*
 * Extends the full-upload screen into a selective upload screen backed by
 * SelectiveUploadViewController. On first creation it runs a media scan with fullScan and
 * skipDownload set, on an io thread. While the scan runs, scanInProgress drives the view
 * controller's scan flag, the select-all menu item and a progress placeholder; when the scan
 * completes, the items are reloaded on the main thread. The scan subscription is disposed in
 * onDestroy.
 */
package com.gallavio.android.music;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavio.client.controller.SourceViewController;
import com.gallavio.client.source.scanner.ScanOptions;
import com.gallavio.client.source.scanner.Scanner;
import com.gallavio.client.ui.view.RefreshableView;
import com.gallavio.util.RxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import pk.com.onecloud.cloud.R;

public class SelectiveUploadSourceScreen extends FullUploadSourceScreen implements RefreshableView {

    /**
     * Set when the scan subscribes and cleared when it terminates; the menu, placeholder and menu
     * creation code read it.
     */
    private boolean scanInProgress = false;
    private CompositeDisposable subscriptions = new CompositeDisposable();

    public SelectiveUploadSourceScreen() {
        super();
        // The options menu provides the select-all item that onPrepareOptionsMenu controls.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getRefreshablePlugin() == null) {
            // The scanner comes from the refreshable plugin, so creating this screen without one
            // fails at once.
            throw new IllegalStateException("refreshablePlugin is null");
        }
        if (savedInstanceState == null) {
            // Scan for new content only the first time this screen is created
            Scanner scanner = getRefreshablePlugin().getMediaScanner();
            ScanOptions criteria = new ScanOptions();
            criteria.fullScan = true;
            criteria.skipDownload = true;
            // doOnSubscribe sets the flags before scanning starts, and the completion handler runs
            // on the main thread, where the view controller and items are touched.
            subscriptions.add(scanner.scan(criteria)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> {
                        scanInProgress = true;
                        getViewController().setScanInProgress(true);
                    })
                    .doFinally(() -> scanInProgress = false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        if (getViewController() == null) {
                            return;
                        }
                        // Refresh the screen once the scan is over
                        getViewController().setScanInProgress(false);
                        reloadItems(true);
                    }, RxUtils.LOG_ERROR));
        }
    }

    @Override
    public void refresh() {
        // Intentionally left empty
    }

    @Override
    protected SourceViewController createViewController() {
        return new SelectiveUploadViewController(this, plugin);
    }

    @Override
    protected int getMenuResource() {
        return R.menu.menu_selectiveupload_source;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItemSelectAll = menu.findItem(R.id.menuid_multiselect_selectall);
        MenuItem menuItemSelectNone = menu.findItem(R.id.menuid_multiselect_selectnone);

        // This checks the viewController field rather than calling getViewController, so preparing
        // the menu does not create a controller lazily.
        if (menuItemSelectAll == null || menuItemSelectNone == null || viewController == null) {
            return;
        }

        // Select-all is shown while items exist or a scan is still running; select-none is hidden
        // in both branches.
        if (getViewController().getItemCount() > 0 || scanInProgress) {
            menuItemSelectAll.setVisible(true);
            menuItemSelectNone.setVisible(false);
        } else {
            menuItemSelectAll.setVisible(false);
            menuItemSelectNone.setVisible(false);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem menuItemMultiselect = menu.findItem(R.id.menuid_enter_multiselect);
        if(menuItemMultiselect != null) {
            // Multiselect is not offered on this screen
            menu.removeItem(menuItemMultiselect.getItemId());
        }
        // A recreated menu passes the current scan flag to the controller and reloads the items
        // with false, unlike the true used after a finished scan.
        if (getViewController() != null) {
            getViewController().setScanInProgress(scanInProgress);
            reloadItems(false);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops the scan result from being delivered to a destroyed screen.
        RxUtils.dispose(subscriptions);
    }

    @Override
    public SelectiveUploadViewController getViewController() {
        if (viewController == null) {
            // Basic lazy initialization of the view controller
            viewController = createViewController();
        }
        return (SelectiveUploadViewController) viewController;
    }

    @Override
    protected void populatePlaceholder(ViewGroup parent) {
        // During a scan the placeholder is a progress view. Otherwise the superclass placeholder
        // is reused with the music-specific title and text, where those views exist.
        if (scanInProgress) {
            View.inflate(getUiContext(), R.layout.vwprogress, parent);
        } else {
            super.populatePlaceholder(parent);
            TextView title = parent.findViewById(R.id.sourceviewplaceholder_lblTitle);
            if (title != null) {
                title.setText(localization.getString("source_placeholder_selective_upload_music_title"));
            }
            TextView text = parent.findViewById(R.id.sourceviewplaceholder_lblPlaceholder);
            if (text != null) {
                text.setText(localization.getString("source_placeholder_selective_upload_music_text"));
            }
        }
    }
}
