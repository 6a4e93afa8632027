package com.gallavio.systeminformation.model

import com.gallavio.client.controller.ServerCaps
import com.gallavio.util.Version

/**
 * What the server tells about itself: `{"version": "25.0.0.3", "capabilities":
 * ["PROFILE_FIELDS_API", …]}`. Capability names are those of [ServerCaps.Feature].
 */
data class SystemInformation(val version: String?, val capabilities: List<String>?) {

  /**
   * The capabilities as features; names this app does not know are left out.
   */
  fun toServerCaps(): ServerCaps = ServerCaps(
      ServerCaps.Feature.values().filter { capabilities.orEmpty().contains(it.name) }.toSet(),
      Version.parse(version)
  )
}
