/*
 * Hosts LinkPermissionsFragment in the activity's content view and passes it the editing flag and
 * the folder id from the intent.
 */
package com.gallavio.android.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The link settings of the folder in [EXTRA_FOLDER_ID]; [EXTRA_EDITING] when its link exists
 * already, otherwise saving shares the link.
 */
class AndroidLinkPermissionsScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated screen gets its fragment back, with the folder in the fragment's arguments.
        if (savedInstanceState == null) {
            // commitNow adds the fragment at once. A missing folder id makes getStringExtra return
            // null, and !! then throws a NullPointerException; a missing editing flag reads as
            // false.
            supportFragmentManager.beginTransaction().replace(android.R.id.content, LinkPermissionsFragment(
                intent.getBooleanExtra(EXTRA_EDITING, false), intent.getStringExtra(EXTRA_FOLDER_ID)!!)).commitNow()
        }
    }

    companion object {
        const val EXTRA_FOLDER_ID = "folderId"
        const val EXTRA_EDITING = "editing"
    }
}
