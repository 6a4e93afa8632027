/*
 * Bound service that plays one item through MediaPlayer and tracks a status int. Clients bind
 * through LocalBinder and call it directly. setUp releases any earlier player and makes a new one
 * for the item's URI. play prepares asynchronously, and the prepared callback starts playback.
 * Status is 1 when preparing starts, 2 once started or resumed, 3 when paused, and 0 at
 * completion, at failure or after reset. Every change but reset's goes through setStatus onto the
 * bus.
 */
package com.gallavio.android.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import app.media.source.plugin.MediaPlugin;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ItemPlayer;
import com.gallavio.client.controller.Playback;
import com.gallavio.client.controller.QueryResultHolder;
import com.gallavio.util.Logger;
import com.gallavio.util.bus.MessageBus;

import java.io.IOException;

/**
 * Plays one music item at a time with Android's MediaPlayer, also while no screen shows it.
 * Every status change of its item is posted on the bus (see ItemPlayer for the codes).
 */
public class BackgroundMusicPlayerService extends Service {

    private static final String TAG = "BackgroundMusicPlayerService";
    /**
     * Seek step of 10 000 ms, that is 10 s forward or back.
     */
    private static final int SEEK_STEP_MS = 10000;

    /**
     * Gives clients bound in the same process the service object itself.
     */
    public class LocalBinder extends Binder {
        public BackgroundMusicPlayerService getService() {
            return BackgroundMusicPlayerService.this;
        }
    }

    /** The item being played and its media player. */
    public class Player {
        private final String item;
        /**
         * One MediaPlayer per Player, created with it and released only by reset.
         */
        private final MediaPlayer mediaPlayer = new MediaPlayer();
        private MediaPlugin plugin;
        /**
         * updatePlayback swaps this for another object; each new Player starts with a fresh one.
         */
        private Playback playback = new Playback();

        Player(String item, MediaPlugin plugin) {
            this.item = item;
            this.plugin = plugin;
        }

        public Playback getPlayback() {
            return playback;
        }

        public int getCurrentPosition() {
            return mediaPlayer.getCurrentPosition();
        }

        public void setCurrentPosition(int value) {
            mediaPlayer.seekTo(value);
        }

        public int getDuration() {
            return mediaPlayer.getDuration();
        }
    }

    private final IBinder binder = new LocalBinder();
    private Player player;
    private int status = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Releases the media player when the service ends.
        reset();
        super.onDestroy();
    }

    public int getStatus() {
        return status;
    }

    public Player getPlayer() {
        return player;
    }

    private void setStatus(int status) {
        this.status = status;
        // Reads player.item, so a status change needs a live player; reset sets status directly
        // and posts nothing.
        MessageBus.getInstance().post(new ItemPlayer.ItemPlayerStatusChangeMessage(player.item, status));
    }

    /**
     * Makes the item the one to play; it plays from its start at play(). An item that can't be
     * opened is dropped and tells it is not playing.
     */
    public void setUp(Controller controller, String item, MediaPlugin plugin) {
        // Any earlier player is released first, so at most one MediaPlayer exists at a time.
        reset();
        player = new Player(item, plugin);
        // The prepareAsync started in play ends here: playback starts and status becomes 2.
        player.mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            setStatus(2);
        });
        // At the end of the item status goes back to 0 and the player is kept.
        player.mediaPlayer.setOnCompletionListener(mp -> setStatus(0));
        try {
            // The item string is parsed as a URI and opened with this service as the context.
            player.mediaPlayer.setDataSource(this, Uri.parse(item));
        } catch (IOException e) {
            Logger.error(TAG, () -> "Cannot play " + item, e);
            // Posted before reset while player still names the item; reset then releases it and
            // leaves player null.
            setStatus(0);
            reset();
        }
    }

    /** The link keeps the queue and skips through it; the service plays one item. */
    public void setQueryResultHolder(QueryResultHolder holder) {
    }

    /** Sets up the item and plays it. */
    public void prepare(Controller controller, String item, MediaPlugin plugin) {
        // After a successful setUp, status is 0, so play prepares the item; if setUp failed,
        // player is null and play returns false.
        setUp(controller, item, plugin);
        play();
    }

    public void setPlugin(MediaPlugin plugin) {
        player.plugin = plugin;
    }

    /** Plays the item set up: from where it was paused, else from its start. */
    public boolean play() {
        if (player == null) {
            return false;
        }
        // 3 (paused) resumes, 1 or 2 (preparing or playing) does nothing, and 0 starts a new
        // preparation.
        if (status == 3) {
            resume();
        } else if (status != 1 && status != 2) {
            setStatus(1);
            player.mediaPlayer.prepareAsync();
        }
        return true;
    }

    public void pause() {
        // Only a playing item is paused; other states are left as they are.
        if (status == 2) {
            player.mediaPlayer.pause();
            setStatus(3);
        }
    }

    public void resume() {
        if (status == 3) {
            player.mediaPlayer.start();
            setStatus(2);
        }
    }

    /** Pauses and lets the service end once no screen is bound to it; false when nothing was set up. */
    public boolean stop() {
        if (player == null) {
            return false;
        }
        pause();
        // The player is kept until onDestroy runs reset.
        stopSelf();
        return true;
    }

    public void seek(Playback.Position position) {
        // From 30 000 ms, forward seeks to 40 000 ms and back to 20 000 ms.
        player.setCurrentPosition(player.getCurrentPosition()
                + (position == Playback.Position.FORWARD ? SEEK_STEP_MS : -SEEK_STEP_MS));
    }

    /** Releases the item's media player. */
    public void reset() {
        if (player != null) {
            // Releasing frees the player's resources, and a released MediaPlayer can't be used
            // again, hence the null.
            player.mediaPlayer.release();
            player = null;
        }
        // Set to 0 even when there was no player, with nothing posted.
        status = 0;
    }

    public void updatePlayback(Playback playback) {
        player.playback = playback;
    }
}
