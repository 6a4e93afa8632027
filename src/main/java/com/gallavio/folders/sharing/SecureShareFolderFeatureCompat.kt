/*
 * Looks up the SECURELINKS feature in UserFeatureRepository and reports it enabled only when it is
 * present with ACTIVE status.
 */
package com.gallavio.folders.sharing

import com.gallavio.dal.userfeature.UserFeature
import com.gallavio.dal.userfeature.UserFeatureRepository
import com.gallavio.features.model.Feature

/** Whether the user's plan protects shared folders' links (SECURELINKS active). */
class SecureShareFolderFeatureCompat(private val features: UserFeatureRepository) {
    fun isEnabled(): Boolean {
        val feature = features.getFeature(UserFeature.SECURELINKS)
        // An absent feature and an INACTIVE one both give false.
        return feature.isPresent() && feature.get().status == Feature.Status.ACTIVE
    }
}
