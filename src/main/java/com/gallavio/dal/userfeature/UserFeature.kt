/*
 * Server feature names, which UserFeatureRepository.getFeature matches against each feature's
 * name.
 */
package com.gallavio.dal.userfeature

/** The features a user's plan may include, by their name on the server. */
enum class UserFeature(val featureName: String) {
    SECURELINKS("securelinks"),
    VIEWANDEDIT("viewandedit"),
    PDFVIEWER("pdfviewer"),
}
