/*
 * Contract for an effect with parameters, a per-context support check and prepare/release hooks.
 */
package app.editor

import android.content.Context

interface EffectConfig {
	val key : String
	val editOption : EditOption

    val params : HashMap<String, Any>

	fun isSupported(context: Context) : Boolean

	val labelRes: Int
	val iconRes: Int

	fun prepare ()

	fun release()
}
