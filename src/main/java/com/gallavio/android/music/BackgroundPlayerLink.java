/*
 * Drives music playback through a bound BackgroundMusicPlayerService and falls back to
 * BaseItemPlayer behaviour while no service is bound. Calling attach or play starts the service
 * and binds to it. Once connected, onServiceConnected sets the service up with the controller,
 * item, plugin and any query result holder, and attachToBackground subscribes to status and
 * playback messages on the MessageBus. While linked, status changes for the current item arrive
 * through receiveMessage and this player's own status messages are only logged. quit unbinds and
 * detaches, and an unexpected disconnection detaches and sets status -2.
 */
package com.gallavio.android.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.gallavio.android.services.BackgroundMusicPlayerService;
import com.gallavio.client.controller.BaseItemPlayer;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ItemPlayer;
import com.gallavio.client.controller.Playback;
import com.gallavio.client.controller.QueryResultHolder;
import com.gallavio.client.ui.OpenItemScreen;
import com.gallavio.client.ui.ScreenListener;
import com.gallavio.util.Logger;
import com.gallavio.util.bus.BusListener;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.MessageBus;

import app.media.source.plugin.MediaPlugin;

public class BackgroundPlayerLink extends BaseItemPlayer implements BusListener {
    private static final String TAG = "LinkToBackgroundMediaPlayer";

    /**
     * True between attachToBackground and detachFromBackground; it decides whether prepare goes to
     * the service, whether own status messages are sent and whether bus messages are handled.
     */
    private boolean linked = false;
    /**
     * Null until the service connects; most overrides check it and fall back to the superclass
     * while it is null.
     */
    private BackgroundMusicPlayerService bgPlayer;
    /**
     * Captured in attach so that unbinding after a failed setup or on quit uses the same context
     * that did the binding.
     */
    private Activity activity;

    private final Controller controller;
    /**
     * Set by play when no service is bound yet, so that onServiceConnected starts playback after
     * setup; it is cleared after that single play.
     */
    private boolean playOnConnect = false;
    /**
     * These callbacks run after bindService returns, so setup happens later than the attach or
     * play call that asked for it.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.debug(TAG, () -> "Background service connected");
            bgPlayer = ((BackgroundMusicPlayerService.LocalBinder) service).getService();
            // A service already reporting status 2 is not set up again, so reconnecting keeps its
            // current item and plugin.
            if (bgPlayer.getStatus() == 2) {
                Logger.debug(TAG, () -> "Just connected to the background service and it is playing");
            } else {
                Logger.debug(TAG, () -> "The background service is not playing and needs to be set up");
                // setUp runs before the holder is passed and before attaching, so
                // attachToBackground copies the status of a service that is already set up.
                try {
                    bgPlayer.setUp(controller, item, BackgroundPlayerLink.this.ownerPlugin);
                    if (queryResultHolder != null) {
                        bgPlayer.setQueryResultHolder(queryResultHolder);
                    }
                    attachToBackground();
                    if (playOnConnect) {
                        bgPlayer.play();
                        playOnConnect = false;
                    }
                } catch (NullPointerException e) {
                    Logger.error(TAG, () -> "Background player not properly initialized");
                    unbindFromService(activity);
                    detachFromBackground();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.error(TAG, () -> "Unexpected disconnection");
            detachFromBackground();
            // Detaching first turns off message handling and the silencing of status messages; the
            // status of -2 is then set on this player.
            setStatus(-2);
        }
    };

    /**
     * Holds the result of bindService, so unbindService is only called while a binding was
     * granted.
     */
    private boolean bound = false;

    public BackgroundPlayerLink(Controller controller, MediaPlugin plugin) {
        // The player starts with status -2 and uses the controller's player context.
        super(plugin, -2, controller.getPlayerContext());
        this.controller = controller;
        Logger.trace(TAG, () -> "Created LinkToBackgroundMediaPlayer");
    }

    /**
     * Returns true only when the skip is fully handled here, that is when a service player with
     * playback exists and isSingleTrack holds. With no service, or with other tracks available,
     * the caller goes on to the superclass skip.
     */
    private boolean tryHandleSkip() {
        if (bgPlayer == null || bgPlayer.getPlayer() == null || bgPlayer.getPlayer().getPlayback() == null) {
            Logger.info(TAG, () -> "Next/previous called, but no background player linked. Carrying on anyway");
            return false;
        }
        if (isSingleTrack()) {
            Logger.info(TAG, () -> "Next/previous called, but no other tracks can be played. Doing nothing");
            return true;
        }
        return false;
    }

    @Override 
    public void next() {
        Logger.trace(TAG, () -> "next");
        if (tryHandleSkip()) {
            return;
        }
        super.next();
    }

    @Override
    public boolean pause() {
        Logger.trace(TAG, () -> "pause");
        // Success means the service reports status 3 after pausing; with no service this returns
        // false without calling the superclass.
        boolean ret = false;
        if (bgPlayer != null) {
            bgPlayer.pause();
            ret = bgPlayer.getStatus() == 3;
        }
        return ret;
    }

    @Override
    public void prepare() {
        // While linked, preparation goes to the service with the same controller, item and plugin;
        // otherwise the superclass prepares.
        if (linked) {
            bgPlayer.prepare(controller, item, ownerPlugin);
        } else {
            super.prepare();
        }
    }

    @Override
    public void previous() {
        Logger.trace(TAG, () -> "previous");
        if (tryHandleSkip()) {
            return;
        }
        super.previous();
    }

    @Override
    public void resume() {
        if (bgPlayer != null) {
            bgPlayer.resume();
        }
    }

    public void attachToBackground() {
        // bgPlayer must already be set, since onServiceConnected calls this right after setUp.
        setStatus(bgPlayer.getStatus());
        linked = true;
        MessageBus.getInstance().register(ItemPlayer.ItemPlayerStatusChangeMessage.class, this);
        // These are the two message types that receiveMessage handles.
        MessageBus.getInstance().register(ItemPlayer.ItemPlayerPlaybackChanged.class, this);
    }

    public void detachFromBackground() {
        MessageBus.getInstance().unregister(ItemPlayer.ItemPlayerStatusChangeMessage.class, this);
        MessageBus.getInstance().unregister(ItemPlayer.ItemPlayerPlaybackChanged.class, this);
        // This can run while bgPlayer is still null, for example from quit before the connection
        // arrives; the status is then left unchanged.
        if (bgPlayer != null) {
            setStatus(bgPlayer.getStatus());
        }
        linked = false;
    }

    private void unbindFromService(Context context) {
        try {
            Logger.trace(TAG, () -> "Unbinding from background player");
            if (bound) {
                context.unbindService(serviceConnection);
                bound = false;
            }
        } catch (IllegalArgumentException e) {
            // If unbinding fails, the service player is stopped so its audio does not outlive the
            // link.
            Logger.debug(TAG, () -> "Error while unbinding, stopping the music at least", e);
            if (bgPlayer != null) {
                bgPlayer.stop();
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        return bgPlayer.getPlayer().getCurrentPosition();
    }

    @Override
    protected Playback.PlaybackMode getPlaybackMode() {
        if (bgPlayer == null || bgPlayer.getPlayer() == null) {
            // UNDEFINED is returned until a service player exists.
            return Playback.PlaybackMode.UNDEFINED;
        }
        return bgPlayer.getPlayer().getPlayback().getPlaybackMode();
    }

    @Override
    public int getStatus() {
        // The service's status takes priority whenever bgPlayer is set; the superclass status is
        // only used before the connection.
        if (bgPlayer == null) {
            Logger.debug(TAG, () -> "No background player bound, using fallback status");
            return super.getStatus();
        }
        return bgPlayer.getStatus();
    }

    @Override
    public void setCurrentPosition(int value) {
        bgPlayer.getPlayer().setCurrentPosition(value);
    }

    private boolean bindToService(Context context) {
        Logger.trace(TAG, () -> "Binding to background player with playOnConnect=" + playOnConnect);
        // Starting the service before binding makes it a started service under Android rules, so
        // it keeps running after this link unbinds. The method returns bindService's result, which
        // is also stored in bound.
        context.startService(new Intent(context, BackgroundMusicPlayerService.class));
        bound = context.bindService(new Intent(context, BackgroundMusicPlayerService.class),
                serviceConnection, Context.BIND_IMPORTANT);
        return bound;
    }

    @Override
    public boolean attach(ScreenListener listener) {
        Logger.trace(TAG, () -> "attach");
        // The activity is stored for unbindFromService, which is later called without a context.
        activity = listener.getActivity();
        return bindToService(activity);
    }

    @Override
    public boolean play(ScreenListener listener) {
        Logger.trace(TAG, () -> "play");
        // A null listener means the screen is gone, so nothing is bound or played.
        if (listener == null) {
            Logger.info(TAG, () -> "Screen has been closed, cancelling start of playback");
            return false;
        }
        if (bgPlayer == null) {
            Logger.debug(TAG, () -> "No background player bound, must bind to it");
            // Playback is deferred here: the return value tells whether binding started, not
            // whether playback began.
            playOnConnect = true;
            return attach(listener);
        } else {
            Logger.debug(TAG, () -> "Launching playback on bound background player");
            try {
                // If setPlugin throws a NullPointerException, the service is taken to be not yet
                // set up, so setUp runs before play.
                bgPlayer.setPlugin(ownerPlugin);
            } catch (NullPointerException e) {
                Logger.error(TAG, () -> "Background player not properly initialized, setting it up and trying again");
                bgPlayer.setUp(controller, item, ownerPlugin);
            }
            return bgPlayer.play();
        }
    }

    @Override
    public void quit(OpenItemScreen screen) {
        Logger.trace(TAG, () -> "quit");
        if (screen == null) {
            Logger.info(TAG, () -> "No screen specified at quitting");
            return;
        }
        // Unbinds and detaches once binding was asked for, even if the service has not connected
        // yet: the binding and its deferred play end with the screen.
        if (bgPlayer != null || bound) {
            unbindFromService(activity);
            detachFromBackground();
        }
    }

    @Override
    public void setQueryResultHolder(QueryResultHolder holder) {
        // The holder is stored even when no service is bound, so onServiceConnected can hand it
        // over later.
        queryResultHolder = holder;
        if (bgPlayer != null) { //See onServiceConnected()
            bgPlayer.setQueryResultHolder(holder);
        }
    }

    @Override
    public int getDuration() {
        return bgPlayer.getPlayer().getDuration();
    }

    @Override
    protected void sendStatusChangeMessage(ItemPlayer.ItemPlayerStatusChangeMessage message) {
        // While linked, the service's own status messages reach receiveMessage, and this player's
        // messages are dropped after logging.
        if (linked) {
            Logger.debug(TAG, () -> "Silenced message " + message);
        } else {
            super.sendStatusChangeMessage(message);
        }
    }

    @Override
    public void seek(Playback.Position position, int offset) {
        Logger.trace(TAG, () -> "seek " + position);
        // With no service player the superclass seek uses the offset; the service seek takes only
        // the position.
        if (bgPlayer == null || bgPlayer.getPlayer() == null) {
            super.seek(position, offset);
            return;
        }
        bgPlayer.seek(position);
    }

    @Override
    public void receiveMessage(BusMessage message) {
        if (!linked) {
            // We only care about the messages when linked
            return;
        }
        if (message instanceof ItemPlayer.ItemPlayerStatusChangeMessage) {
            ItemPlayer.ItemPlayerStatusChangeMessage m = (ItemPlayer.ItemPlayerStatusChangeMessage) message;
            if (Logger.isLoggable(Logger.DEBUG)) {
                Logger.debug(TAG, () -> "Received ItemPlayerStatusChangeMessage, status: " + m.getStatus());
            }
            // Messages about other items are ignored; item must be non-null here because equals is
            // called on it.
            if (!item.equals(m.getItem())) {
                return;
            }
            setStatus(m.getStatus());
            // Status 0 for this item also resets the service player.
            if (m.getStatus() == 0) {
                bgPlayer.reset();
            }
        } else if (message instanceof ItemPlayer.ItemPlayerPlaybackChanged) {
            ItemPlayer.ItemPlayerPlaybackChanged m = (ItemPlayer.ItemPlayerPlaybackChanged) message;
            // Playback changes are passed to the service without checking which item they concern.
            bgPlayer.updatePlayback(m.getPlayback());
        }
    }

    @Override
    public boolean isSkipDisabled() {
        return false;
    }

    @Override
    protected boolean runsInBackground() {
        return true;
    }
}
