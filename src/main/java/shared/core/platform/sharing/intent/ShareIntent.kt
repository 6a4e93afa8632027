package shared.core.platform.sharing.intent

import android.content.Intent

/**
 * An intent that hands content to another app.
 */
class ShareIntent(val intent: Intent)
