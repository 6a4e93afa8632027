/*
 * Fetches one label by id from LabelsSapi, and maps origin strings to the Origin enum.
 */
package com.gallavio.client.source;

import app.core.composition.CompositionRoot;

import com.gallavio.sapi.util.VerifyResponseKt;
import com.gallavio.util.Logger;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The user's labels on the server.
 */
public class Labels {

    /** Where a label comes from. */
    public enum Origin {
        ALBUM, FACE, COLLECTION;

        public static Origin from(String origin) throws InvalidOriginException {
            try {
                // valueOf is case-sensitive and throws for null or unknown names; both cases
                // become the checked InvalidOriginException. For example, "album" fails, while
                // "ALBUM" gives ALBUM.
                return valueOf(origin);
            } catch (RuntimeException e) {
                throw new InvalidOriginException(origin);
            }
        }

        public static class InvalidOriginException extends Exception {
            InvalidOriginException(String origin) {
                super("No label origin " + origin);
            }
        }
    }

    /**
     * The label as the server has it now, or null when it can't be had. The call is made on the io
     * scheduler, so it may be asked from the main thread.
     */
    public Label getLabel(long id) {
        try {
            // blockingGet rethrows a failure of the call or of verifiedData as a RuntimeException,
            // which the catch logs and turns into null. The caller still waits until the answer
            // comes.
            return Single.defer(() -> CompositionRoot.getRestProvider().createAuthenticatedService(LabelsSapi.class).getLabel(id))
                    .map(VerifyResponseKt::verifiedData)
                    .subscribeOn(Schedulers.io())
                    .blockingGet();
        } catch (RuntimeException e) {
            Logger.error("Labels", () -> "No label " + id, e);
            return null;
        }
    }
}
