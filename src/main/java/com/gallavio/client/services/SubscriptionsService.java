/*
 * Builds the user's subscription repository on first request and keeps it. The repository is a
 * fast repository over a cache stored in SharedPreferences named "subscription", refreshed through
 * the REST provider. The controller supplies the app context that the cache needs, so it must be
 * able to give one by the first call.
 */
package com.gallavio.client.services;

import app.core.composition.CompositionRoot;

import com.gallavio.client.controller.Controller;
import com.gallavio.dal.subscription.CachedSubscriptionRepository;
import com.gallavio.dal.subscription.FastSubscriptionRepositoryWithRefreshFromNetwork;
import com.gallavio.dal.subscription.IUserSubscriptionRepository;
import com.gallavio.dal.subscription.SubscriptionCacheManager;
import com.gallavio.dal.subscription.UserSubscriptionRepository;

import data.storage.keyvalue.SharedPreferencesKeyValueStore;

/**
 * The user's subscriptions, for the controller: read from the device's cache and refreshed from
 * the server.
 */
public class SubscriptionsService {

    private final Controller controller;
    private IUserSubscriptionRepository repository;

    public SubscriptionsService(Controller controller) {
        this.controller = controller;
    }

    /**
     * synchronized so that two threads asking at the same time share one repository; later calls
     * return the kept one.
     */
    public synchronized IUserSubscriptionRepository getSubscriptionRepository() {
        if (repository == null) {
            repository = new FastSubscriptionRepositoryWithRefreshFromNetwork(
                    new CachedSubscriptionRepository(new SubscriptionCacheManager(
                            new SharedPreferencesKeyValueStore(controller.getAppContext(), "subscription"))),
                    new UserSubscriptionRepository(CompositionRoot.getRestProvider()));
        }
        return repository;
    }
}
