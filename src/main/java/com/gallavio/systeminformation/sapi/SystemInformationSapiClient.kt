/*
 * Fetches system information through a Retrofit service that sends no credentials and unwraps the
 * envelope, failing the Single with SAPIException when the answer reports an error.
 */
package com.gallavio.systeminformation.sapi

import com.gallavio.sapi.rest.RestProvider
import com.gallavio.sapi.util.verifyResponse
import com.gallavio.systeminformation.model.SystemInformation
import io.reactivex.Single

/**
 * Asks the server for its system information without credentials, since the answer is needed
 * before anyone signs in. The answer is verified before its data is read.
 */
class SystemInformationSapiClient(restProvider: RestProvider) : SystemInformationSapi {

  /**
   * Created once when the client is built and reused for every request.
   */
  private val sapi: SystemInformationApi = restProvider.createService(SystemInformationApi::class.java)

  override fun getSystemInformation(): Single<SystemInformation> =
      sapi.getSystemInformation().map { response ->
        response.verifyResponse()
        response.data
      }
}
