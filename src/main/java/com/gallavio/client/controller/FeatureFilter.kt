package com.gallavio.client.controller

import com.gallavio.dal.userfeature.UserFeature
import com.gallavio.features.model.Feature

fun filterFeatures(features: List<Feature>): List<Feature> {
    // If VIEWANDEDIT is absent, the same list instance is returned unchanged.
    val viewPlusExist = features.find { it.name == UserFeature.VIEWANDEDIT.featureName } != null

    return if (!viewPlusExist) {
        features
    } else {
        // filter out the pdf viewer when the view and edit feature is present
        features.filter { it.name != UserFeature.PDFVIEWER.featureName }
    }
}
