package com.altarel.realtimes

/** What the user asked of the editor when a custom action runs. */
enum class EditorAction { CUSTOM_ACTION }
