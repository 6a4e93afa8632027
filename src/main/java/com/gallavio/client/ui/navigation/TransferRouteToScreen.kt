/*
 * Describes a back stack of screens, each given as an ID with optional extras, and turns it into
 * one PendingIntent through a TaskStackBuilder. The DialogManager resolves each screen ID to an
 * activity class, and each intent gets clear-top and single-top flags. Equality and hashing depend
 * on the screen list alone.
 */
package com.gallavio.client.ui.navigation

import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.gallavio.client.controller.Controller
import com.gallavio.client.ui.DialogManager

class TransferRouteToScreen(
    private val screens: List<Pair<Controller.ScreenID, Bundle?>>
) {
    fun toPendingIntent(context: Context, displayManager: DialogManager): PendingIntent {
        val taskStackBuilder = TaskStackBuilder.create(context)

        // List order sets stack order: the last pair becomes the top activity that the
        // PendingIntent opens.
        screens.forEach { (screenId, extras) ->
            val screenClass = displayManager.getScreenClass(screenId)
            taskStackBuilder.addNextIntent(createScreenIntent(context, screenClass).apply {
                if (extras != null)
                    putExtras(extras)
            })
        }

        return buildPendingIntent(taskStackBuilder)
    }


    private fun createScreenIntent(context: Context, c: Class<*>): Intent =
        Intent(context, c)
            .apply {
                // The two flags are distinct bits, so adding them gives the same value as a
                // bitwise or.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP +
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
            }

    private fun buildPendingIntent(taskStackBuilder: TaskStackBuilder): PendingIntent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With request code 0 and FLAG_CANCEL_CURRENT, a matching earlier PendingIntent is
            // cancelled and replaced. FLAG_IMMUTABLE is passed only on API 23 and above, where the
            // constant exists.
            taskStackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_CANCEL_CURRENT + PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT)
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TransferRouteToScreen) return false

        return this.screens == other.screens
    }

    override fun hashCode(): Int {
        return screens.hashCode()
    }

    override fun toString(): String {
        return "TransferRouteToScreen(" +
                "screenStack=${screens})"
    }
}
