package com.altarel.realtimes

/** The editor a custom action is run from. */
enum class EditorType { PHOTO_EDITOR }
