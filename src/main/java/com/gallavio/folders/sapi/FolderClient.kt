/*
 * Declares the folder and folder-link endpoints as Retrofit calls, each returning a Single of a
 * BaseApiWrapper, together with the request and response body classes. Folder ids are Long for
 * delete and rename but String for subfolders and link calls, which is why callers convert them.
 * Each subscription sends one HTTP request.
 */
package com.gallavio.folders.sapi

import com.gallavio.folder.model.FolderLink
import com.gallavio.folders.FoldersViewRepository.FolderItem
import com.gallavio.folders.FoldersViewRepository.Item
import com.gallavio.sapi.BaseApiWrapper
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The folders part of the SAPI, as a Retrofit service.
 */
interface FolderClient {

    @GET("folders/root")
    fun getRootFolder(): Single<BaseApiWrapper<FolderItem>>

    /**
     * The id goes into the URL path, which Retrofit percent-encodes.
     */
    @GET("folders/{folderId}/subfolders")
    fun getSubfolders(@Path("folderId") folderId: String): Single<BaseApiWrapper<List<FolderItem>>>

    /**
     * The new folder's name and parent go in the body, wrapped the same way as the answers.
     */
    @POST("folders")
    fun createFolder(@Body request: BaseApiWrapper<NewFolder>): Single<BaseApiWrapper<FolderItem>>

    @DELETE("folders/{folderId}")
    fun deleteFolder(@Path("folderId") folderId: Long): Single<BaseApiWrapper<FolderItem>>

    /**
     * Rename is a PUT on the folder itself, with only the new name in the body.
     */
    @PUT("folders/{folderId}")
    fun renameFolder(@Path("folderId") folderId: Long, @Body request: BaseApiWrapper<NewName>): Single<BaseApiWrapper<FolderItem>>

    /** The folders shared by link, a page from [cursor] (the first page without one). */
    @GET("folders/linked")
    fun getLinkedFolders(@Query("cursor") cursor: String?): Single<BaseApiWrapper<LinkedFolders>>

    /**
     * The answer is a list, so one folder can have several FolderLink entries.
     */
    @GET("folders/{folderId}/links")
    fun getLinks(@Path("folderId") folderId: String): Single<BaseApiWrapper<List<FolderLink>>>

    /** The folder's link, made when it has none: its URL. */
    @POST("folders/{folderId}/link")
    fun getLink(@Path("folderId") folderId: String): Single<BaseApiWrapper<String>>

    /** Changes the settings given (the others stay) of the folder's link, made when it has none. */
    @PUT("folders/{folderId}/link")
    fun changeLink(@Path("folderId") folderId: String, @Body request: BaseApiWrapper<LinkChange>): Single<BaseApiWrapper<String>>

    /**
     * Sent without a body, yet the answer still carries a string in its wrapper.
     */
    @DELETE("folders/{folderId}/link")
    fun deleteLink(@Path("folderId") folderId: String): Single<BaseApiWrapper<String>>

    class NewFolder(val name: String, val parentId: Long)

    class NewName(val name: String)

    /**
     * A null nextCursor marks the last page. Passing null as cursor makes Retrofit leave the query
     * parameter out, which fetches the first page.
     */
    class LinkedFolders(val items: List<Item>, val nextCursor: String?)

    /** An empty password removes it; 0 minutes removes the expiration. */
    class LinkChange(val password: String? = null, val expirationDays: Long? = null, val allowchanges: Boolean? = null)
}
