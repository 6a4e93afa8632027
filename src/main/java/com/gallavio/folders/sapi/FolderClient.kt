package com.gallavio.folders.sapi

import com.gallavio.folders.FoldersViewRepository.FolderItem
import com.gallavio.sapi.BaseApiWrapper
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The folders part of the SAPI, as a Retrofit service.
 */
interface FolderClient {

    @GET("folders/root")
    fun getRootFolder(): Single<BaseApiWrapper<FolderItem>>

    @GET("folders/{folderId}/subfolders")
    fun getSubfolders(@Path("folderId") folderId: String): Single<BaseApiWrapper<List<FolderItem>>>

    @POST("folders")
    fun createFolder(@Body request: BaseApiWrapper<NewFolder>): Single<BaseApiWrapper<FolderItem>>

    class NewFolder(val name: String, val parentId: Long)
}
