package com.gallavio.android.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.gallavio.android.JITTipsController;
import com.gallavio.client.controller.AlbumCollectionController;
import com.gallavio.client.controller.AlbumCollectionControllerFactory;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.MontageAvailabilityController;
import com.gallavio.client.services.LabelManager;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.client.ui.AlbumCollectionScreen;
import com.gallavio.client.ui.ThumbnailLoader;
import com.gallavio.client.ui.ThumbnailsGridView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.core.ui.UiFactory;

import io.reactivex.disposables.CompositeDisposable;

import it.sephiroth.android.library.tooltip.Tooltip;

import pk.com.onecloud.cloud.R;

public class AndroidAlbumCollectionScreen extends LabelThumbnailsScreen implements AlbumCollectionScreen {

    private Toolbar toolbar;
    private ImageView coverImage;
    private AppBarLayout appBarLayout;
    private RelativeLayout detailsLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private boolean collapsed = true;
    private boolean detailsVisible = false;
    private AlbumCollectionController presenter;

    private CompositeDisposable disposables = new CompositeDisposable();
    private ThumbnailLoader thumbnailLoader;
    private MontageAvailabilityController montageAvailabilityController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before refreshHeader, because loadCoverImage reads the thumbnailLoader set in
        // initComponents.
        initComponents();
        //Creating Toolbar Instance for accessing collapsing toolbarlayout
        toolbar = findViewById(R.id.toolbar);

        //Creating coverImage holder for setting details of the album
        coverImage = findViewById(R.id.cover_img_holder);

        appBarLayout = findViewById(R.id.appbar);
        detailsLayout = findViewById(R.id.cover_album_details);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);

        presenter = AlbumCollectionControllerFactory.create();
        presenter.attach(this);

        // Retrieve the album details
        refreshHeader();
        // The header is filled before the scroll listener is added, so the first offset callback
        // finds the titles already set.
        setupAppBarListener();

        montageAvailabilityController = new MontageAvailabilityController(this);
        collapsingToolbar.findViewById(R.id.cover_items_play_montage).setOnClickListener((view) -> {
            onPlayMontageClicked();
        });

    }

    /**
     * gets the album cover id from the intent extras
     */
    private long getAlbumCoverId() {
        // Reads 0 when the extra is absent.
        return getIntent().getLongExtra("EXTRA_ALBUM_COVER_ID", 0);
    }

    /**
     * loads the cover image in background
     */
    private void loadCoverImage() {
        // Runs from inside refreshHeader's and updateItemsInfo's runOnUiThread blocks, so the task
        // starts on the UI thread and onPostExecute sets the image there.
        new AsyncTask<Void, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(Void... params) {

                Bitmap bitmap = thumbnailLoader.loadThumbnail(getAlbumCoverId(), getThumbnailSize());
                return new BitmapDrawable(getApplicationContext().getResources(), bitmap);
            }

            @Override
            protected void onPostExecute(Drawable result) {
                if (result != null) {
                    coverImage.setImageDrawable(result);
                }
            }
        }.execute();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        presenter.destroy();

        // Disposes only once; a second onDestroy path finds it already disposed.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }

        montageAvailabilityController.release();
    }


    private void setupAppBarListener() {
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBar, verticalOffset) -> {
            // verticalOffset is 0 when fully expanded and grows negative while scrolling up. With
            // a scroll range of 500 and a toolbar height of 56, the threshold is -444: -400 counts
            // as expanded and -450 as collapsed.
            if (verticalOffset > -(appBar.getTotalScrollRange() - toolbar.getHeight())){
                setCollapsed(false);
                // Details fade back in only at the fully expanded position, and only if they are
                // not already shown.
                if (verticalOffset == 0 && !detailsVisible){
                    animateDetailsAlpha(true);
                }
            } else {
                setCollapsed(true);
            }
        });
    }

    private void updateToolbarTitle(){
        if (toolbar != null){
            toolbar.setTitle(getLabelName());
        }
    }

    private void animateDetailsAlpha(boolean visible){
        AlphaAnimation animation;
        if (visible){
            animation = new AlphaAnimation(0, 1);
        } else {
            animation = new AlphaAnimation(1, 0);
        }

        // The flag is set before the fade runs, so scroll callbacks during the 600 ms animation do
        // not start another fade-in.
        detailsVisible = visible;
        animation.setDuration(600);
        // Keeps the final alpha after the animation ends. Without it the details would snap back
        // to full opacity.
        animation.setFillAfter(true);
        detailsLayout.startAnimation(animation);
    }

    private void setCollapsed(boolean collapsed){

        // The field holds the last argument. Repeated callbacks with the same state change
        // nothing and do not restart the fade.
        if (collapsed != this.collapsed){
            if (collapsed){
                updateToolbarTitle();
                animateDetailsAlpha(false);
                collapsingToolbar.setTitle(toolbar.getTitle());
            } else {
                // clears the toolbar title while expanded
                toolbar.setTitle("");
                collapsingToolbar.setTitle(" ");
            }
            this.collapsed = collapsed;
        }
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.ALBUM_COLLECTION_SCREEN_ID;
    }

    @Override
    protected ThumbnailsGridView.LayoutType getLayoutType() {
        // switching layout type to "Mosaic" for this Activity
        return ThumbnailsGridView.LayoutType.Mosaic;
    }

    /**
     * This is used by the {@link LabelThumbnailsScreen} to create the
     * layout in the correct way.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.actalbumsourcefilteredview;
    }

    @Override
    public void setMontageSupported(boolean support) {
        if (support) {
            View montageButton = collapsingToolbar.findViewById(R.id.cover_items_play_montage);
            // Posted to the button's queue, so the visibility change runs on the UI thread
            // whatever thread calls this.
            montageButton.post(() -> montageButton.setVisibility(View.VISIBLE));
        } else {
            View montageButton = collapsingToolbar.findViewById(R.id.cover_items_play_montage);
            montageButton.post(() -> montageButton.setVisibility(View.GONE));
        }
    }

    @Override
    public void showMontageTip(boolean isShowingInTips) {
        if (!isShowingInTips) {
            // The same id 998 is used to show and to remove the tip, so this removes a tip shown
            // earlier.
            Tooltip.remove(this, 998);
            return;
        }
        String popupTextInfo = Controller.getInstance().getLocalization().getString("try_montages_popup_message");
        View montageButton = collapsingToolbar.findViewById(R.id.cover_items_play_montage);
        // The tip is anchored only to a visible button: the check is posted behind any pending
        // setMontageSupported visibility change.
        if (montageButton != null) {
            montageButton.post(() -> {
                if (montageButton.getVisibility() == View.VISIBLE) {
                    Tooltip.Builder builder = JITTipsController.createTooltip(montageButton, popupTextInfo, 998) ;
                    builder.build();
                    Tooltip.make(this, builder).show();
                }
            });
        }
    }

    @Override
    public void updateItemsInfo() {
        // The label is read on the calling thread; only the grid, text and cover updates are moved
        // to the UI thread. The cover is the first album's, as the home menu picks it.
        Label albumLabel = new Labels().getLabel(getLabelId());
        long coverId = albumLabel.getFirstAlbumCoverId(Controller.getInstance().getPluginRegistry().getPlugin(LabelManager.MEDIA_SOURCE_ID));
        runOnUiThread(() -> {
            showLabels(albumLabel);
            TextView albumItemsView = findViewById(R.id.cover_txt_items_share);
            albumItemsView.setText(albumLabel.getLabelItemsAndState(Controller.getInstance().getLocalization()));
            getIntent().putExtra("EXTRA_ALBUM_COVER_ID", coverId);
            loadCoverImage();
        });
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);

        toolbar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);

        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        thumbnailLoader  = UiFactory.getThumbnailLoader();
    }

    protected void refreshHeader() {
        Label albumLabel = new Labels().getLabel(getLabelId());
        runOnUiThread(() -> {

            // set the album name in the header
            TextView albumNameView = findViewById(R.id.cover_txt_album_name);
            albumNameView.setText(getLabelName());

            // set number of items/share text
            TextView albumItemsView = findViewById(R.id.cover_txt_items_share);
            albumItemsView.setText(albumLabel.getLabelItemsAndState(Controller.getInstance().getLocalization()));

            // The collapsing title is only set while collapsed is true; otherwise setCollapsed
            // manages it.
            if (collapsed){
                collapsingToolbar.setTitle(getLabelName());
            }

            //updates cover image
            loadCoverImage();
        });
    }



}
