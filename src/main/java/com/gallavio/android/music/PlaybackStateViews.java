/*
 * Switches an item's playback indicator between the not playing, playing and preparing states by
 * changing the visibility of tagged views found under rootView. Each show method posts its work to
 * the UI thread and looks the views up again there before changing them, so it always acts on the
 * views the root currently holds. The playing state starts the icon's frame animation when there
 * is one, and the preparing state attaches a spinning animation to the preparing icon.
 */
package com.gallavio.android.music;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gallavio.client.ui.view.PlaybackIndicator;

import pk.com.onecloud.cloud.R;

public class PlaybackStateViews implements PlaybackIndicator {

    private ImageView nonPlayingIcon;
    private ImageView playingIcon;
    private FrameLayout preparingLayout;
    private ImageView preparingIcon;
    private ImageView preparingBackground;

    private final Activity activity;
    private final View rootView;

    public PlaybackStateViews(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    /**
     * Views are located by tag under rootView, not by id.
     */
    private View findViewByTag(String tag) {
        return rootView.findViewWithTag(tag);
    }

    /**
     * Looks up the state views by their tags.
     */
    private void bindViews() {
        nonPlayingIcon = (ImageView) findViewByTag("imageViewForNonPlaying");
        playingIcon = (ImageView) findViewByTag("imageViewForPlaying");
        // The non-playing icon's background is reused behind the playing icon
        playingIcon.setBackgroundDrawable(nonPlayingIcon.getBackground());
        preparingLayout = (FrameLayout) findViewByTag("frameLayoutForPreparing");
        preparingIcon = (ImageView) findViewByTag("imageViewForPreparing");
        preparingBackground = (ImageView) findViewByTag("imageViewBackgroundForPreparing");
        // Only the preparing background is optional; the non-playing, playing and preparing views
        // are used without null checks.
        if (preparingBackground != null) {
            preparingBackground.setBackgroundDrawable(nonPlayingIcon.getBackground());
        }
    }
    
    @Override
    public void showNotPlaying() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Because views are looked up on every call, the indicator follows views that were
                // replaced since the last call.
                bindViews();
                playingIcon.setVisibility(View.INVISIBLE);
                preparingLayout.setVisibility(View.INVISIBLE);
                nonPlayingIcon.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showPlaying() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindViews();
                preparingLayout.setVisibility(View.INVISIBLE);
                nonPlayingIcon.setVisibility(View.INVISIBLE);
                playingIcon.setVisibility(View.VISIBLE);
                // The playing icon's drawable is cast to AnimationDrawable; when there is no
                // drawable, the animation start is skipped.
                AnimationDrawable animation = (AnimationDrawable) playingIcon.getDrawable();
                if (animation != null) {
                    animation.start();
                }
            }
        });
    }

    @Override
    public void showPreparing() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindViews();
                nonPlayingIcon.setVisibility(View.INVISIBLE);
                playingIcon.setVisibility(View.INVISIBLE);
                preparingLayout.setVisibility(View.VISIBLE);
                // A new rotation is loaded from R.anim.spinning on every call.
                Animation rotation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.spinning);
                preparingIcon.setAnimation(rotation);
            }
        });
    }
}
