/*
 * Checks account operations of the signed-in app against the SapiStandIn server: emptying the
 * trash, reading the subscription plan through its cache, and reading feature flags. Each test
 * changes the server's AccountArea state between two reads through the app. The second result then
 * shows whether that read reached the server or was answered on the device. The order matters:
 * server state is changed only after the first read has filled whatever the app keeps.
 */
package com.gallavio.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.core.composition.CompositionRoot;

import com.gallavio.dal.subscription.CachedSubscriptionRepository;
import com.gallavio.dal.subscription.FastSubscriptionRepositoryWithRefreshFromNetwork;
import com.gallavio.dal.subscription.IUserSubscriptionRepository;
import com.gallavio.dal.subscription.SubscriptionCacheManager;
import com.gallavio.dal.subscription.UserSubscriptionRepository;
import com.gallavio.dal.userfeature.UserFeature;
import com.gallavio.dal.userfeature.UserFeatureRepository;
import com.gallavio.features.model.Feature;
import com.gallavio.trash.sapi.TrashSapiKt;

import data.storage.keyvalue.SharedPreferencesKeyValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sapi.standin.AccountArea;
import sapi.standin.SapiStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends SignedInTest {


    @Test
    public void emptyingTheTrashEmptiesItOnTheServerAndFailsWhenRefused() {
        // blockingAwait blocks until the request completes and throws if it fails, so reaching the
        // next line means the server accepted it.
        TrashSapiKt.createTrashSapi(CompositionRoot.getRestProvider()).emptyTrash().blockingAwait();
        assertTrue(server.get(AccountArea.class).trash.isEmpty());

        // The wrong password makes the next request fail. Completable.blockingGet returns the
        // error instead of throwing, so a non-null result means the request was refused.
        app.getSettings().setCredentials(SapiStandIn.USERNAME, "wrong");
        assertNotNull(TrashSapiKt.createTrashSapi(CompositionRoot.getRestProvider()).emptyTrash().blockingGet());
    }

    @Test
    public void subscriptionIsFetchedOnACacheMissAndServedFromTheCacheAfterwards() {
        // The repository comes from the app's controller, so it shares the cache the app itself
        // uses.
        IUserSubscriptionRepository repository = app.getController().getSubscriptionsService().getSubscriptionRepository();
        assertEquals("free", repository.getSubscription().blockingGet().getData().getPlan());

        // The plan is changed on the server after the first read, so a second "free" shows the
        // answer came without a new request.
        server.get(AccountArea.class).plan = "premium";
        assertEquals("free", repository.getSubscription().blockingGet().getData().getPlan());
    }

    @Test
    public void staleCachedSubscriptionIsRefreshedFromTheNetwork() throws Exception {
        // A separate store named "stale" keeps this cache apart from the app's own.
        SubscriptionCacheManager cache = new SubscriptionCacheManager(
                new SharedPreferencesKeyValueStore(RuntimeEnvironment.getApplication(), "stale"));
        IUserSubscriptionRepository.SubscriptionAPIWrapper old = new IUserSubscriptionRepository.SubscriptionAPIWrapper(
                new IUserSubscriptionRepository.Subscription("free", 1, 0));
        // The response time is set 120,000 ms (two minutes) back; the test relies on that being
        // older than the repository accepts as fresh.
        old.setResponsetime(System.currentTimeMillis() - 120_000);
        cache.put(old);
        server.get(AccountArea.class).plan = "premium";
        FastSubscriptionRepositoryWithRefreshFromNetwork repository = new FastSubscriptionRepositoryWithRefreshFromNetwork(
                new CachedSubscriptionRepository(cache), new UserSubscriptionRepository(CompositionRoot.getRestProvider()));

        // The first answer is still the cached "free"; the newer plan is expected only afterwards,
        // in the cache.
        assertEquals("free", repository.getSubscription().blockingGet().getData().getPlan());
        // Polls up to 50 times at 100 ms, about 5 seconds, for the refresh to overwrite the cached
        // plan.
        for (int i = 0; i < 50 && cache.getFromCache().blockingGet().getData().getPlan().equals("free"); i++) {
            Thread.sleep(100);
        }
        assertEquals("premium", cache.getFromCache().blockingGet().getData().getPlan());
    }

    @Test
    public void featuresAreInactiveUntilTurnedOnAndViewAndEditHidesThePdfViewer() {
        UserFeatureRepository features = CompositionRoot.getUserFeatureRepository();
        features.refresh().blockingAwait();
        assertEquals(Feature.Status.INACTIVE, features.getFeature(UserFeature.SECURELINKS).get().getStatus());
        assertFalse(features.getFeature(UserFeature.PDFVIEWER).isPresent());

        // Turns securelinks on and removes viewandedit on the server; after the refresh, PDFVIEWER
        // shows up only once VIEWANDEDIT is gone.
        server.get(AccountArea.class).activeFeatures.add("securelinks");
        server.get(AccountArea.class).features.remove("viewandedit");
        features.refresh().blockingAwait();
        assertEquals(Feature.Status.ACTIVE, features.getFeature(UserFeature.SECURELINKS).get().getStatus());
        assertFalse(features.getFeature(UserFeature.VIEWANDEDIT).isPresent());
        assertTrue(features.getFeature(UserFeature.PDFVIEWER).isPresent());
    }
}
