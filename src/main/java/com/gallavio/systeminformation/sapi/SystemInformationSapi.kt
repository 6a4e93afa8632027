/*
 * The contract the system information client fulfils: it gives the parsed answer instead of its
 * envelope.
 */
package com.gallavio.systeminformation.sapi

import com.gallavio.systeminformation.model.SystemInformation
import io.reactivex.Single

/**
 * The server's description of itself. A refused request fails with SAPIException.
 */
interface SystemInformationSapi {

  fun getSystemInformation(): Single<SystemInformation>
}
