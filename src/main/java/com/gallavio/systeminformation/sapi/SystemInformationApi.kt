/*
 * Retrofit maps this interface to a GET on the system info path, answering with the envelope that
 * wraps SystemInformation.
 */
package com.gallavio.systeminformation.sapi

import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.systeminformation.model.SystemInformation
import io.reactivex.Single
import retrofit2.http.GET

/**
 * The system information part of the SAPI, as a Retrofit service; the path is relative to the
 * server URL and asks for no credentials.
 */
interface SystemInformationApi {

  @GET("system/info")
  fun getSystemInformation(): Single<BaseApiWrapper<SystemInformation>>
}
