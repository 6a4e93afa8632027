/*
 * getConfigurationItems chains a refresh of the user's features, the repository's page lists, a
 * feature filter and a mapping to rows, all subscribed on the IO scheduler. A failed refresh is
 * swallowed, so the pages still load, filtered by whatever features the repository already holds.
 * isAvailable reads UserFeatureRepository, and toItem takes the server address from Configuration.
 */
package com.gallavio.client.controller

import com.gallavio.client.configuration.Configuration
import com.gallavio.dal.configuration.ConfigurationRepository
import com.gallavio.dal.userfeature.UserFeature
import com.gallavio.dal.userfeature.UserFeatureRepository
import com.gallavio.features.model.Feature
import common.core.presentation.configuration.ConfigurationItem
import common.core.presentation.configuration.ConfigurationView
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * The settings list: the pages the server offers, each opened in the web page screen at its
 * address on the server. A page that belongs to a feature of the user's plan is listed only while
 * that feature is active.
 */
class ConfigurationPresenter(
    private val view: ConfigurationView,
    private val repository: ConfigurationRepository,
    private val settings: Configuration,
    private val features: UserFeatureRepository,
) {

    /** The rows of the pages kept on the device, then of the server's, once the user's features are known. */
    fun getConfigurationItems(): Observable<List<ConfigurationItem>> =
        features.refresh().onErrorComplete()
            .andThen(repository.getPages())
            .map { pages -> pages.filter(::isAvailable).map(::toItem) }
            .subscribeOn(Schedulers.io())

    /**
     * A page naming an unknown feature, or one whose feature is missing or not ACTIVE, is dropped;
     * a page with no feature always stays.
     */
    private fun isAvailable(page: ConfigurationRepository.Page) = page.feature == null ||
        UserFeature.values().any {
            it.featureName == page.feature && features.getFeature(it).orElse(null)?.status == Feature.Status.ACTIVE
        }

    private fun toItem(page: ConfigurationRepository.Page): ConfigurationItem {
        // Plain concatenation adds no separator: a server url ending in "/api" and a link of
        // "/help" give one ending in "/api/help".
        val link = settings.serverUrl + page.link
        return ConfigurationItem(page.title) { view.openWebPage(page.title, link) }
    }
}
