/*
 * Shows the promoted plan's name as it is when the screen is created. With no plan yet the text
 * stays empty, and later changes to the plan are not shown.
 */
package com.gallavio.android.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.core.composition.CompositionRoot

/** The plan the app offers the user. */
class AndroidPromotedPlanScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = CompositionRoot.getPlansRepository().promotedPlan.value?.name })
    }
}
