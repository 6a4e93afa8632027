/*
 * Shows a single album with a collapsing header that holds the cover image, name, date and item
 * count. refreshLabel loads the label and builds its item and share text on an IO thread, then
 * binds the header on the main thread. An app bar offset listener switches between the collapsed
 * and expanded title states and fades the details in or out. The cover thumbnail is fetched only
 * when the label's cover id changes, then decoded off the main thread.
 * MontageAvailabilityController callbacks set the montage button's visibility and tip, and
 * onDestroy releases the controller along with the Rx subscriptions.
 */
package com.gallavio.android.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.gallavio.android.JITTipsController;
import com.gallavio.client.controller.AlbumPresenter;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.LabelPresenter;
import com.gallavio.client.controller.LabelScreenHelper;
import com.gallavio.client.controller.MontageAvailabilityController;
import com.gallavio.client.controller.MontageAvailabilityListener;
import com.gallavio.client.source.ThumbnailsProvider;
import com.gallavio.client.source.media.MediaItemFactory;
import com.gallavio.client.storage.ItemRecord;
import com.gallavio.client.ui.AlbumScreen;
import com.gallavio.platform.imaging.BitmapUtils;
import com.gallavio.util.Dimension;
import com.gallavio.util.RxUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.core.labels.LabelHelpers;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import it.sephiroth.android.library.tooltip.Tooltip;

import pk.com.onecloud.cloud.R;

public class AndroidAlbumView extends AndroidEditableLabelView implements AlbumScreen, MontageAvailabilityListener {

    private Toolbar toolbar;
    private ImageView coverImage;
    private AppBarLayout appBarLayout;
    private RelativeLayout detailsLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Cover id last requested; loadCoverThumbnail compares the label's cover id with it so the
     * same cover is not fetched twice.
     */
    private long coverId = 0;
    /**
     * Starts as true, and refreshAlbumView forces the title state to be reapplied whatever the
     * current value.
     */
    private boolean collapsed = true;
    /**
     * Tracks the direction of the last fade, so the fade-in on full expansion runs once and not on
     * every offset callback.
     */
    private boolean detailsVisible = false;
    /**
     * Holds the refreshLabel and setCoverThumbnail subscriptions so onDestroy can cancel them.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private MontageAvailabilityController montageAvailabilityController;
    /**
     * The same id shows and removes the montage tooltip, so removal finds the tip that was shown.
     */
    private int tooltipId = 112;

    @Override
    protected int getContentLayoutId() {
        return R.layout.actalbumsourcefilteredview;
    }

    /**
     * Runs on the scheduler it is subscribed on; refreshLabel subscribes it on IO. It writes the
     * label field that the header getters read.
     */
    private Completable loadLabelCompletable() {
        return Completable.fromRunnable(() -> {
            label = Controller.getInstance().getLabels().getLabel(labelId.longValue());
        });
    }

    private Completable buildLabelItemsCompletable() {
        return Completable.fromRunnable(() -> {
            // A label that failed to load is left null, and the header getters then return empty
            // strings.
            if (label == null) {
                return;
            }
            // Runs in the same background chain as the load, before refreshAlbumView binds the
            // header text.
            label.buildLabelItemAndShareString(sourcePlugin);
        });
    }

    private void bindHeaderText() {
        ((TextView) findViewById(R.id.cover_txt_album_name)).setText(getAlbumName());
        ((TextView) findViewById(R.id.cover_txt_album_date)).setText(getDateText());
        ((TextView) findViewById(R.id.cover_txt_items_share)).setText(getItemsText());
    }

    private void setupAppBarListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBar, int verticalOffset) {
                // Example: with a total scroll range of 600 and a toolbar height of 100, the
                // threshold is -400, so an offset of -300 counts as expanded and -450 as
                // collapsed. An offset of 0 means fully expanded, which starts the fade-in.
                if (verticalOffset > -(appBar.getTotalScrollRange() - toolbar.getHeight() * 2)) {
                    setCollapsed(false);
                    if (verticalOffset == 0 && !detailsVisible) {
                        animateDetailsAlpha(true);
                    }
                } else {
                    setCollapsed(true);
                }
            }
        });
    }

    private void refreshAlbumView() {
        bindHeaderText();
        // Forcing reapplies the title even when the collapsed state is unchanged, so a renamed
        // album shows its new name.
        updateTitleState(collapsed, true);
        // updates the cover thumbnail if the cover item changed
        loadCoverThumbnail();
    }

    @Override
    public void refreshLabel() {
        // loads the label in background, then refreshes the header on the main thread
        Completable completable = loadLabelCompletable().andThen(buildLabelItemsCompletable());

        // The load steps run on IO, and observeOn moves the header refresh to the main thread,
        // where views may be touched.
        disposables.add(completable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(Completable.fromRunnable(() -> {
                    refreshAlbumView();
                }))
                .subscribe(RxUtils.EMPTY_ACTION, RxUtils.LOG_ERROR));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing stops pending loads and decodes from touching views after the activity is
        // destroyed.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }

        montageAvailabilityController.release();
    }

    @Override
    protected LabelPresenter getPresenter() {
        return getAlbumPresenter();
    }

    protected AlbumPresenter getAlbumPresenter() {
        // The cast holds because createPresenter returns an AlbumPresenter.
        return (AlbumPresenter) super.getPresenter();
    }


    private String getDateText() {
        if (label == null) {
            return "";
        }
        return label.getDateRepresentation();
    }

    private String getItemsText() {
        if (label == null) {
            return "";
        }
        return label.getLabelItemsAndState(Controller.getInstance().getLocalization());
    }

    private String getAlbumName() {
        if (label == null) {
            return "";
        }
        return label.getName();
    }

    /**
     * Creates and returns the presenter
     *
     * @return the label presenter
     */
    @Override
    protected AlbumPresenter createPresenter() {

        getUiActivity();
        // Builds the helper from this activity and passes it to the presenter along with the
        // controller, plugin and label id.
        LabelScreenHelper helper = LabelHelpers.create(this);

        return new AlbumPresenter(controller, this,
                sourcePlugin, labelId, helper);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar = findViewById(R.id.toolbar);
        coverImage = findViewById(R.id.cover_img_holder);
        appBarLayout = findViewById(R.id.appbar);
        detailsLayout = findViewById(R.id.cover_album_details);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);

        montageAvailabilityController = new MontageAvailabilityController(this);

        // refreshLabel finishes later, so the loadCoverThumbnail below returns early while the
        // label is still null; the cover is then loaded from refreshAlbumView.
        refreshLabel();
        setupAppBarListener();
        loadCoverThumbnail();

        collapsingToolbar.findViewById(R.id.cover_items_play_montage).setOnClickListener((view) -> {
            playMontage();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intentExtras = getIntent();
        // The extra is removed only after it triggers playback, so later resumes do not replay the
        // montage; a false extra stays but has no effect.
        if (intentExtras != null && intentExtras.hasExtra("MONTAGE_AUTO_PLAY")) {
            if (intentExtras.getBooleanExtra("MONTAGE_AUTO_PLAY", false)) {
                playMontage();
                intentExtras.removeExtra("MONTAGE_AUTO_PLAY");
            }
        }
    }

    private void updateTitleState(boolean collapsed, boolean force) {
        // Without force, a callback repeating the current state changes nothing and does not
        // restart the fade.
        if (force || collapsed != this.collapsed) {
            if (collapsed) {
                // The presenter is told each time the title is applied in the collapsed state,
                // including forced refreshes.
                getAlbumPresenter().onTitleCollapsed();
                animateDetailsAlpha(false);
                toolbar.setTitle(getAlbumName());
                collapsingToolbar.setTitle(getAlbumName());
            } else {
                // clears the toolbar title while expanded
                toolbar.setTitle("");
                collapsingToolbar.setTitle(" ");
            }
            this.collapsed = collapsed;
        }
    }

    private void animateDetailsAlpha(boolean visible) {
        AlphaAnimation animation;
        if (visible) {
            animation = new AlphaAnimation(0, 1);
        } else {
            animation = new AlphaAnimation(1, 0);
        }

        detailsVisible = visible;
        animation.setDuration(600);
        animation.setFillAfter(true);
        detailsLayout.startAnimation(animation);
    }

    private void setCollapsed(boolean collapsed) {
        updateTitleState(collapsed, false);
    }

    /**
     * Loads and places the thumbnail for the album cover.
     */
    private void loadCoverThumbnail() {
        // Example: coverId starts at 0, so a label with cover 5 loads it; a later call while the
        // cover is still 5 returns here.
        if (label == null || coverId == label.getCoverId()) {
            return;
        }

        // Recorded before the lookup, so if the item is missing or the fetch fails, the same cover
        // is not tried again until the id changes.
        coverId = label.getCoverId();

        ItemRecord item = MediaItemFactory.findItem(coverId, sourcePlugin.getMetadataTable());

        if (item == null) {
            return;
        }

        ThumbnailsProvider thumbnailsProvider = new ThumbnailsProvider(sourcePlugin.getThumbnailCache(), sourcePlugin.getSourceConfig(), Controller.getInstance());
        // Takes the view's current size; before layout Android reports 0 for both dimensions.
        Dimension screenSize = new Dimension(coverImage.getWidth(), coverImage.getHeight());

        thumbnailsProvider.getThumbnail(item, sourcePlugin, screenSize)
                .subscribe(this::setCoverThumbnail, RxUtils.LOG_ERROR);
    }

    @Override
    public void showMontageTip(boolean showTip) {
        if (!showTip) {
            Tooltip.remove(this, tooltipId);
            return;
        }
        View montageButton = findViewById(R.id.cover_items_play_montage);
        if (montageButton != null) {
            // Posted runnables run in order, so this check sees any visibility change already
            // posted by setMontageSupported.
            montageButton.post(() -> {
                if (montageButton.getVisibility() == View.VISIBLE) {
                    displayMontageTip(montageButton);
                }
            });
        }
    }

    private void displayMontageTip(View montageButton) {
        // Uses the same tooltipId that showMontageTip passes to remove.
        Tooltip.Builder builder = JITTipsController.createTooltip(montageButton, controller.getLocalization().getString("try_montages_popup_message"), tooltipId);
        Tooltip.make(this, builder).show();
    }

    @Override
    public void setMontageSupported(boolean support) {
        View montageButton = findViewById(R.id.cover_items_play_montage);
        if (montageButton != null) {
            // post puts the change in the same UI-thread queue as showMontageTip's check, keeping
            // the two in order.
            montageButton.post(() -> {
                montageButton.setVisibility(support ? View.VISIBLE : View.GONE);
            });
        }
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);

        // Hides the album toolbar while an action mode is active; onSupportActionModeFinished
        // shows it again.
        toolbar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);

        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the cover image described by the thumbnail info in background
     * and sets it on the cover view.
     *
     * @param thumbnailInfo The ThumbnailInfo object containing the resource information about the thumbnail to be displayed.
     */
    public void setCoverThumbnail(ThumbnailsProvider.ThumbnailInfo thumbnailInfo) {
        // Falls back to the item's own file when no thumbnail path exists; decoding runs on IO,
        // and the drawable is set on the main thread.
        disposables.add(Single.fromCallable(() -> {
            String path = thumbnailInfo.thumbnailPath;
            return path == null ? thumbnailInfo.itemPath : path;
        }).map(path -> BitmapUtils.decodeBitmap(path, 2f))
                .map(bitmap -> new BitmapDrawable(bitmap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(coverImage::setImageDrawable, RxUtils.LOG_ERROR));
    }
}
