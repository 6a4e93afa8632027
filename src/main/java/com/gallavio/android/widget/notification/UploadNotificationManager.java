/*
 * Turns a stream of upload transfer view states into one system notification, and sends taps on
 * its buttons back out as transfer intents. bind() subscribes to the view states and throttles
 * them. It saves the latest visible state in currentViewState, picks a renderer by the state's
 * type, and posts or cancels the notification under one fixed id on the main thread. Each renderer
 * fills a TransferNotificationBuilder wrapped around createBuilder(); returning null means "show
 * nothing", which is how the swipe-dismissed flag kept by UploadNotificationDismissedReceiver
 * hides most states. getNotification() renders the last saved state for callers that need a
 * notification object directly.
 */
package com.gallavio.android.widget.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import app.startup.flow.StartupFlowFactory;

import com.gallavio.android.AndroidLocalization;
import com.gallavio.android.receivers.UploadNotificationDismissedReceiver;
import com.gallavio.android.receivers.UploadTransferViewIntentReceiver;
import com.gallavio.android.widget.transfer.UploadTransferViewStates;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.MainScreenController;
import com.gallavio.client.ui.DialogManager;
import com.gallavio.client.ui.navigation.TransferNotificationView;
import com.gallavio.client.ui.navigation.TransferViewState;
import com.gallavio.client.ui.navigation.TransferViewStateProvider;
import com.gallavio.client.ui.navigation.UploadTransferViewStateMapper;
import com.gallavio.client.ui.startupflow.StartupFlow;
import com.gallavio.domain.service.notification.ChannelIdProvider;
import com.gallavio.functional.Optional;
import com.gallavio.transfer.ForcePlayIntent;
import com.gallavio.transfer.PauseIntent;
import com.gallavio.transfer.PlayIntent;
import com.gallavio.transfer.RetryIntent;
import com.gallavio.transfer.TransferViewIntent;
import com.gallavio.transfer.TransferState;
import com.gallavio.util.RxUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import pk.com.onecloud.cloud.R;

/**
 * One process-wide instance, obtained through getInstance(); the constructor is private.
 */
public class UploadNotificationManager implements TransferNotificationView {

    /**
     * Hot subject with no replay, so a subscriber sees only intents dispatched after it
     * subscribed. As a field initializer it is set before the constructor body runs, which the
     * constructor relies on when it hands the subject to the view-state source.
     */
    private final PublishSubject<TransferViewIntent> intentSubject = PublishSubject.create();
    private final NotificationManager notificationManager;
    private final Configuration configuration;
    private final Context context;
    private final TransferViewStateProvider viewStates;
    private final DialogManager dialogManager;
    /**
     * Last state seen by bind() other than Hidden. It is empty until the first state arrives, and
     * empty again after a Hidden state.
     */
    private Optional<TransferViewState> currentViewState = Optional.empty();

    /**
     * Set by the first getInstance() call and never cleared.
     */
    private static UploadNotificationManager instance;

    /**
     * Only the first call's context, configuration and dialog manager are kept. Later calls return the
     * same instance and ignore their arguments.
     */
    public static UploadNotificationManager getInstance(Context context, Configuration configuration, DialogManager dialogManager) {
        if (instance == null) {
            instance = new UploadNotificationManager(context, configuration, dialogManager);
        }
        return instance;
    }

    private UploadNotificationManager (Context context, Configuration configuration, DialogManager dialogManager) {
        this.context = context;
        this.configuration = configuration;
        this.dialogManager = dialogManager;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The view-state source receives the intent stream, so intents pushed through
        // dispatchIntent() reach it; intentSubject must already exist at this point.
        this.viewStates = UploadTransferViewStates.create(context, getTransferIntents());
    }

    /**
     * Turns one view state into a notification; a null result means the notification should be
     * cancelled rather than shown.
     */
    private interface ViewStateRenderer<T extends TransferViewState> {
        Notification render(T viewState, TransferNotificationBuilder builder);
    }
    /**
     * Always yields null, so a Hidden state cancels the notification.
     */
    private class HiddenRenderer implements ViewStateRenderer<TransferViewState.Hidden> {
        @Override
        public Notification render(TransferViewState.Hidden viewState, TransferNotificationBuilder builder) {
            return  null;
        }
    }
    /**
     * Shows an indeterminate bar with a Pause button. It neither checks nor resets the dismissed
     * flag, so it renders even after the user swiped the notification away.
     */
    private class ProgressRenderer implements ViewStateRenderer<TransferViewState.InProgress> {
        @Override
        public Notification render(TransferViewState.InProgress viewState,
                                   TransferNotificationBuilder builder) {
            builder.setTitle(viewState.getTitle());
            builder.setText(viewState.getText());
            builder.setIndeterminateProgress();
            builder.setSmallIcon(R.drawable.ic_logo_notify);
            builder.setSubText(viewState.getSubText());
            builder.setOngoing(false);

            builder.setContentIntent(createAppIntent());
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_pause, pauseLabel(), pauseAction()));

            return builder.build();
        }
    }

    /**
     * Clears the dismissed flag before building, so after a pause the renderers that check
     * isDismissed() show again. The notification is ongoing, so it cannot be swiped off, and its
     * Resume button sends PlayIntent.
     */
    private class PausedRenderer implements ViewStateRenderer<TransferViewState.Paused> {
        @Override
        public Notification render(TransferViewState.Paused viewState, TransferNotificationBuilder builder) {
            resetDismissed();
            builder.setTitle(viewState.getTitle());
            builder.setText(viewState.getText());
            builder.setProgress(viewState.getProgress());
            builder.setSmallIcon(R.drawable.ic_logo_notify);
            builder.setSubText(viewState.getSubText());
            builder.setOngoing(true);

            builder.setContentIntent(createAppIntent());
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_notify_action_icon_play, resumeLabel(), playAction()));

            return builder.build();
        }
    }

    /**
     * Like PausedRenderer, it clears the dismissed flag and builds an ongoing notification. It
     * differs in showing an indeterminate bar and a Pause button instead of Resume.
     */
    private class ErrorRenderer implements ViewStateRenderer<TransferViewState.Error> {
        @Override
        public Notification render(TransferViewState.Error viewState, TransferNotificationBuilder builder) {
            resetDismissed();
            builder.setTitle(viewState.getTitle());
            builder.setText(viewState.getText());
            builder.setIndeterminateProgress();
            builder.setSmallIcon(R.drawable.ic_logo_notify);
            builder.setSubText(viewState.getSubText());
            builder.setOngoing(true);

            builder.setContentIntent(createAppIntent());
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_pause, pauseLabel(), pauseAction()));
            return builder.build();
        }
    }

    /**
     * Returns null while the dismissed flag is set, so a swiped-away progress notification stays
     * hidden. The delete intent fires the dismiss broadcast when the user swipes it away.
     */
    private class RunningRenderer implements ViewStateRenderer<TransferViewState.Running> {
        @Override
        public Notification render(TransferViewState.Running viewState, TransferNotificationBuilder builder) {
            if (isDismissed()) {
                return null;
            }
            builder.setTitle(viewState.getTitle());
            builder.setText(viewState.getText());
            builder.setProgress(viewState.getProgress());
            builder.setSmallIcon(R.drawable.ic_logo_notify);
            builder.setSubText(viewState.getSubText());
            builder.setOngoing(false);

            builder.setContentIntent(createAppIntent());
            builder.setDeleteIntent(dismissAction());

            return builder.build();
        }
    }

    /**
     * Same layout as RunningRenderer: hidden while dismissed, swipeable, with a delete intent and
     * no action button.
     */
    private class FailedRenderer implements ViewStateRenderer<TransferViewState.Failed> {
        @Override
        public Notification render(TransferViewState.Failed viewState, TransferNotificationBuilder builder) {
            if (isDismissed()) {
                return null;
            }
            builder.setTitle(viewState.getTitle());
            builder.setText(viewState.getText());
            builder.setProgress(viewState.getProgress());
            builder.setSmallIcon(R.drawable.ic_logo_notify);
            builder.setSubText(viewState.getSubText());
            builder.setOngoing(false);

            builder.setContentIntent(createAppIntent());
            builder.setDeleteIntent(dismissAction());

            return builder.build();
        }
    }

    /**
     * Hidden while dismissed; the body text is blanked, so only title, subtext and progress show.
     */
    private class IdleRenderer implements ViewStateRenderer<TransferViewState.Idle> {
        @Override
        public Notification render(TransferViewState.Idle viewState, TransferNotificationBuilder builder) {
            if (isDismissed()) {
                return null;
            }
            builder.setTitle(viewState.getTitle());
            builder.setText("");
            builder.setProgress(viewState.getProgress());
            builder.setSmallIcon(R.drawable.ic_logo_notify);
            builder.setSubText(viewState.getSubText());
            builder.setOngoing(false);

            builder.setContentIntent(createAppIntent());
            builder.setDeleteIntent(dismissAction());

            return builder.build();
        }
    }

    /**
     * Hidden while dismissed; blank body text and a Retry button that sends RetryIntent.
     */
    private class RetryRenderer implements ViewStateRenderer<TransferViewState.Retryable> {

        @Override
        public Notification render(TransferViewState.Retryable viewState, TransferNotificationBuilder builder) {
            if (isDismissed()) {
                return null;
            }
            builder.setTitle(viewState.getTitle());
            builder.setText("");
            builder.setProgress(viewState.getProgress());
            builder.setSmallIcon(R.drawable.ic_logo_notify);
            builder.setSubText(viewState.getSubText());
            builder.setOngoing(false);

            builder.setContentIntent(createAppIntent());
            builder.setDeleteIntent(dismissAction());
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_replay, retryLabel(), retryAction()));

            return builder.build();
        }
    }

    /**
     * Hidden while dismissed. The button reuses the Resume label but sends ForcePlayIntent rather
     * than PlayIntent.
     */
    private class SuccessRenderer implements ViewStateRenderer<TransferViewState.Success> {
        @Override
        public Notification render(TransferViewState.Success viewState, TransferNotificationBuilder builder) {
            if (isDismissed()) {
                return null;
            }

            builder.setTitle(viewState.getTitle());
            builder.setText("");
            builder.setProgress(viewState.getProgress());
            builder.setSmallIcon(R.drawable.ic_logo_notify);
            builder.setSubText(viewState.getSubText());
            builder.setOngoing(false);

            builder.setContentIntent(createAppIntent());
            builder.setDeleteIntent(dismissAction());
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_notify_action_icon_play, resumeLabel(), forcePlayAction()));

            return builder.build();
        }
    }

    /**
     * Hidden while dismissed; blank body text and no action button.
     */
    private class CancelledRenderer implements ViewStateRenderer<TransferViewState.Cancelled> {
        @Override
        public Notification render(TransferViewState.Cancelled viewState, TransferNotificationBuilder builder) {
            if (isDismissed()) {
                return null;
            }

            builder.setTitle(viewState.getTitle());
            builder.setText("");
            builder.setProgress(viewState.getProgress());
            builder.setSmallIcon(R.drawable.ic_logo_notify);
            builder.setSubText(viewState.getSubText());
            builder.setOngoing(false);

            builder.setContentIntent(createAppIntent());
            builder.setDeleteIntent(dismissAction());

            return builder.build();
        }
    }

    /**
     * Hidden while dismissed; blank body text and a Resume button that sends PlayIntent.
     */
    private class ResumableRenderer implements ViewStateRenderer<TransferViewState.Resumable> {
        @Override
        public Notification render(TransferViewState.Resumable viewState, TransferNotificationBuilder builder) {
            if (isDismissed()) {
                return null;
            }
            builder.setTitle(viewState.getTitle());
            builder.setText("");
            builder.setProgress(viewState.getProgress());
            builder.setSmallIcon(R.drawable.ic_logo_notify);
            builder.setSubText(viewState.getSubText());
            builder.setOngoing(false);

            builder.setContentIntent(createAppIntent());
            builder.setDeleteIntent(dismissAction());
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_notify_action_icon_play, resumeLabel(), playAction()));

            return builder.build();
        }
    }

    /**
     * Hidden while dismissed. Unlike the renderers above, the tap target comes from the state's
     * own content action instead of createAppIntent().
     */
    private class ScheduledRenderer implements ViewStateRenderer<TransferViewState.Scheduled> {
        @Override
        public Notification render(TransferViewState.Scheduled viewState, TransferNotificationBuilder builder) {
            if (isDismissed()) {
                return null;
            }
            builder.setTitle(viewState.getTitle());
            builder.setText(viewState.getText());
            builder.setProgress(viewState.getProgress());
            builder.setSmallIcon(R.drawable.ic_logo_notify);
            builder.setSubText(viewState.getSubText());
            builder.setOngoing(false);

            // The content action builds its PendingIntent from the context and the dialog manager
            // kept from the first getInstance() call.
            builder.setContentIntent(viewState.getContentAction().toPendingIntent(context, dialogManager));
            builder.setDeleteIntent(dismissAction());

            return builder.build();
        }
    }

    /**
     * Same as ScheduledRenderer: hidden while dismissed, with the tap target taken from the
     * state's content action.
     */
    private class SuspendedRenderer implements ViewStateRenderer<TransferViewState.Suspended> {
        @Override
        public Notification render(TransferViewState.Suspended viewState, TransferNotificationBuilder builder) {
            if (isDismissed()) {
                return null;
            }
            builder.setTitle(viewState.getTitle());
            builder.setText(viewState.getText());
            builder.setProgress(viewState.getProgress());
            builder.setSmallIcon(R.drawable.ic_logo_notify);
            builder.setSubText(viewState.getSubText());
            builder.setOngoing(false);

            builder.setContentIntent(viewState.getContentAction().toPendingIntent(context, dialogManager));
            builder.setDeleteIntent(dismissAction());

            return builder.build();
        }
    }

    /**
     * Same as ScheduledRenderer, for the Waiting state.
     */
    private class WaitingRenderer implements ViewStateRenderer<TransferViewState.Waiting> {
        @Override
        public Notification render(TransferViewState.Waiting viewState, TransferNotificationBuilder builder) {
            if (isDismissed()) {
                return null;
            }
            builder.setTitle(viewState.getTitle());
            builder.setText(viewState.getText());
            builder.setProgress(viewState.getProgress());
            builder.setSmallIcon(R.drawable.ic_logo_notify);
            builder.setSubText(viewState.getSubText());
            builder.setOngoing(false);

            builder.setContentIntent(viewState.getContentAction().toPendingIntent(context, dialogManager));
            builder.setDeleteIntent(dismissAction());

            return builder.build();
        }
    }

    /**
     * Starts the render pipeline; disposing the returned Disposable stops updates. throttleLast
     * passes on only the newest state in each 500-unit window of THROTTLE_TIME_UNIT, so bursts of
     * progress updates collapse into one post. currentViewState is written before renderIfEnabled,
     * so it tracks states even while upload notifications are turned off in configuration.
     * Rendering runs on the computation scheduler, and notify or cancel run on the main thread. An
     * error is logged and, as any onError in RxJava, ends the subscription.
     */
    @Override
    public Disposable bind() {
        return viewStates.observe()
                .throttleLast(500L, TransferNotificationView.THROTTLE_TIME_UNIT)
                .observeOn(Schedulers.computation())
                // keep the latest visible state so getNotification() can render it again
                .doOnNext(state -> {
                    // Hidden clears the saved state, so getNotification() falls back to the
                    // initial state instead of re-rendering an old one.
                    if (state instanceof TransferViewState.Hidden) {
                        currentViewState = Optional.empty();
                    } else {
                        currentViewState = Optional.ofNullable(state);
                    }
                })
                .map(this::renderIfEnabled)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showNotification, RxUtils.LOG_ERROR);
    }

    /**
     * Pushes an intent into intentSubject; only subscribers active at that moment receive it.
     */
    public void dispatchIntent(TransferViewIntent intent) {
        intentSubject.onNext(intent);
    }

    /**
     * Unlike bind(), this ignores the disabled-notifications setting and always returns a non-null
     * notification. Example: a Running state was saved and then swiped away, so RunningRenderer
     * yields null. The code then maps the initial TransferState through the mapper and renders
     * that instead. If that also yields null, the bare builder is used.
     */
    public Notification getNotification() {
        if (currentViewState.isPresent()) {
            Optional<Notification> notification = renderNotification(currentViewState.get());

            if (notification.isPresent()) {
                return notification.get();
            }
        }

        // A new mapper with the controller's localization is built on each call, since no default
        // view state is kept.
        TransferState transferState = TransferState.Companion.initial();
        UploadTransferViewStateMapper uploadTransferViewStateMapper = new UploadTransferViewStateMapper(Controller.getInstance().getLocalization());
        TransferViewState viewState = uploadTransferViewStateMapper.toViewState(transferState);

        // After the user swiped the notification away the renderer gives none, but the upload
        // worker still needs one to run in the foreground: a bare notification stands in.
        return renderNotification(viewState).orElse(createBuilder().setSmallIcon(R.drawable.ic_logo_notify).build());
    }

    /**
     * With notifications turned off, every state maps to empty, so showNotification cancels any
     * notification already shown.
     */
    private Optional<Notification> renderIfEnabled(TransferViewState viewState) {
        if (configuration.isUploadNotificationDisabled()) {
            return Optional.empty();
        }
        return renderNotification(viewState);
    }

    private Optional<Notification> renderNotification(TransferViewState viewState) {
        // The raw type lets render() take any TransferViewState. rendererFor() pairs each state
        // with the renderer for its own type, so the unchecked call receives the type that
        // renderer expects.
        ViewStateRenderer renderer = rendererFor(viewState);
        // A fresh builder per render keeps actions, delete intents and progress from one state out
        // of the next.
        TransferNotificationBuilder notificationBuilder = TransferNotificationBuilder.from(createBuilder());

        return Optional.ofNullable(renderer.render(viewState, notificationBuilder));
    }

    /**
     * Every post uses the same id, so each notify() replaces the previous upload notification and
     * cancel() removes it.
     */
    private void showNotification(Optional<Notification> notification) {
        if (notification.isPresent()) {
            notificationManager.notify(987450, notification.get());
        } else {
            notificationManager.cancel(987450);
        }
    }

    /**
     * PRIORITY_LOW matters only on devices before Android O; from O on, the channel's importance
     * governs instead. setShowWhen(false) hides the timestamp.
     */
    private NotificationCompat.Builder createBuilder() {
        // The channel id comes from ChannelIdProvider's upload transfer channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                ChannelIdProvider.getInstance(context, new AndroidLocalization(context))
                        .getChannelId(ChannelIdProvider.Channel.UPLOAD_TRANSFER_NOTIFICATION_CHANNEL));
        builder.setColor(context.getResources().getColor(R.color.notification_background_color));
        builder.setShowWhen(false);

        builder.setPriority(Notification.PRIORITY_LOW);

        return builder;
    }

    /**
     * The instanceof checks run in the order listed and the first match wins, so if one state type
     * extends another, the subtype must be checked first. A type not listed throws
     * IllegalArgumentException. In bind() that exception reaches the error handler; from
     * getNotification() it propagates to the caller.
     */
    private ViewStateRenderer rendererFor(TransferViewState viewState) {
        if (viewState instanceof TransferViewState.Hidden) {
            return new HiddenRenderer();
        } else if (viewState instanceof TransferViewState.InProgress) {
            return new ProgressRenderer();
        } else if (viewState instanceof TransferViewState.Paused) {
            return new PausedRenderer();
        } else if (viewState instanceof TransferViewState.Error) {
            return new ErrorRenderer();
        } else if (viewState instanceof TransferViewState.Retryable) {
            return new RetryRenderer();
        } else if (viewState instanceof TransferViewState.Running) {
            return new RunningRenderer();
        } else if (viewState instanceof TransferViewState.Waiting) {
            return new WaitingRenderer();
        } else if (viewState instanceof TransferViewState.Suspended) {
            return new SuspendedRenderer();
        } else if (viewState instanceof TransferViewState.Scheduled) {
            return new ScheduledRenderer();
        } else if (viewState instanceof TransferViewState.Failed) {
            return new FailedRenderer();
        } else if (viewState instanceof TransferViewState.Resumable) {
            return new ResumableRenderer();
        } else if (viewState instanceof TransferViewState.Success) {
            return new SuccessRenderer();
        } else if (viewState instanceof TransferViewState.Cancelled) {
            return new CancelledRenderer();
        } else if (viewState instanceof TransferViewState.Idle) {
            return new IdleRenderer();
        } else {
            throw new IllegalArgumentException("Can't find renderer for viewState: " + viewState);
        }
    }

    /**
     * Exposes the subject as an Observable, so callers subscribe to it and push through
     * dispatchIntent().
     */
    public Observable<TransferViewIntent> getTransferIntents() {
        return intentSubject;
    }

    /**
     * Builds the launch intent through the startup flow, with restart off and the highlight widget
     * id as an extra. It then wraps that intent as an activity PendingIntent.
     */
    private PendingIntent createAppIntent() {
        StartupFlow startupFlow = StartupFlowFactory.create(true, context.getApplicationContext());
        startupFlow.setRestart(false);
        Intent appIntent = startupFlow.apply(context.getApplicationContext());
        appIntent.putExtra("EXTRA_WIDGET_ID", MainScreenController.WidgetId.HIGHLIGHT_WIDGET);

        // FLAG_IMMUTABLE exists from API 23 (M) on, so older versions get only
        // FLAG_UPDATE_CURRENT. Request code 0 with FLAG_UPDATE_CURRENT means each render reuses
        // the same PendingIntent and refreshes its extras.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Broadcast to UploadNotificationDismissedReceiver, set as the delete intent so it fires when
     * the user swipes the notification away.
     */
    private PendingIntent dismissAction() {
        Intent dismissNotificationIntent = new Intent(context.getApplicationContext(), UploadNotificationDismissedReceiver.class);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return PendingIntent.getBroadcast(context, 0, dismissNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(context, 0, dismissNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Reads the flag kept statically by UploadNotificationDismissedReceiver; this class only reads
     * and resets it.
     */
    private boolean isDismissed() {
        return UploadNotificationDismissedReceiver.isDismissed();
    }

    private void resetDismissed() {
        UploadNotificationDismissedReceiver.resetDismissed();
    }

    /**
     * Labels are looked up by key through AndroidLocalization on each render, not cached.
     */
    private String pauseLabel() {
        return AndroidLocalization.getInstance(context).getString("native_notification_action_pause");
    }

    private String resumeLabel() {
        return AndroidLocalization.getInstance(context).getString("native_notification_action_resume");
    }

    private String retryLabel() {
        return AndroidLocalization.getInstance(context).getString("native_notification_action_retry");
    }

    /**
     * Each action wraps a singleton transfer intent and goes through viewIntentAction().
     */
    private PendingIntent pauseAction() {
        return viewIntentAction(PauseIntent.INSTANCE);
    }

    private PendingIntent retryAction() {
        return viewIntentAction(RetryIntent.INSTANCE);
    }

    private PendingIntent forcePlayAction() {
        return viewIntentAction(ForcePlayIntent.INSTANCE);
    }

    private PendingIntent playAction() {
        return viewIntentAction(PlayIntent.INSTANCE);
    }

    /**
     * The view intent travels as the EXTRA_VIEW_INTENT extra to UploadTransferViewIntentReceiver.
     * All actions share this component and request code 0, and Android ignores extras when
     * matching PendingIntents. FLAG_UPDATE_CURRENT therefore puts the newest extra on one shared
     * PendingIntent. Each renderer adds at most one action, so the button shown carries the intent
     * just set for it.
     */
    private PendingIntent viewIntentAction(TransferViewIntent viewIntent) {
        Intent intent = new Intent(context.getApplicationContext(), UploadTransferViewIntentReceiver.class);
        intent.putExtra("EXTRA_VIEW_INTENT", viewIntent);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
