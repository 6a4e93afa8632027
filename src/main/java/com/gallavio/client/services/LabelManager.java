/*
 * Wraps each label change of LabelsSapi in a Completable that checks the server's answer and, on
 * success, posts a LabelChangedMessage on the shared message bus. getLink does the same, but
 * yields the link string. Every call builds a fresh authenticated service through sapi(). Request
 * bodies are maps inside BaseApiWrapper, keyed "name" and "guids".
 */
package com.gallavio.client.services;

import app.core.composition.CompositionRoot;

import com.gallavio.client.source.LabelsSapi;
import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.sapi.util.VerifyResponseKt;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.MessageBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Changes the user's labels on the server; each change done is posted as a
 * {@link LabelChangedMessage}. The labels of the media source are the ones the user can change.
 */
public class LabelManager {

    public static final int MEDIA_SOURCE_ID = 2048;

    /** A label was changed. */
    public static class LabelChangedMessage implements BusMessage {
    }

    /**
     * Only MEDIA_SOURCE_ID counts as editable; any other id gives false.
     */
    public boolean isEditableSource(int sourceId) {
        return sourceId == MEDIA_SOURCE_ID;
    }

    public Completable rename(long id, String name) {
        // The body wraps a one-entry map, for example {"name": "Trips"}.
        return done(sapi().rename(id, new BaseApiWrapper<>(Collections.singletonMap("name", name))));
    }

    public Completable delete(long id) {
        return done(sapi().delete(id));
    }

    public Completable addItems(long id, List<String> guids) {
        return done(sapi().addItems(id, new BaseApiWrapper<>(Collections.singletonMap("guids", guids))));
    }

    /** A new label of the name, holding the items. */
    public Completable create(String name, List<String> guids) {
        Map<String, Object> label = new HashMap<>();
        label.put("name", name);
        label.put("guids", guids);
        return done(sapi().create(new BaseApiWrapper<>(label)));
    }

    /** The address the label is shared at. */
    public Single<String> getLink(long id) {
        // Deferred, so the service is built on subscribe. verifiedData unwraps the link string,
        // and only a link that passed that step posts the changed message.
        return Single.defer(() -> sapi().createLink(id))
                .map(VerifyResponseKt::verifiedData)
                .doOnSuccess(link -> MessageBus.getInstance().post(new LabelChangedMessage()));
    }

    public Completable removeShare(long id) {
        return done(sapi().removeShare(id));
    }

    /**
     * Makes a new authenticated service on every call; nothing is cached here.
     */
    private static LabelsSapi sapi() {
        return CompositionRoot.getRestProvider().createAuthenticatedService(LabelsSapi.class);
    }

    private static Completable done(Single<? extends BaseApiWrapper<?>> change) {
        // The message is posted only after verifyResponse accepted the answer. An error from the
        // call or from verifyResponse ends the Completable with that error and posts nothing.
        return Completable.defer(() -> change.doOnSuccess(VerifyResponseKt::verifyResponse).ignoreElement())
                .doOnComplete(() -> MessageBus.getInstance().post(new LabelChangedMessage()));
    }
}
