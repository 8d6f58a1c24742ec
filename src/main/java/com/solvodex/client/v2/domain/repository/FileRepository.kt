package com.solvodex.client.v2.domain.repository

import io.reactivex.Single
import java.io.File

/**
 * Files downloaded by URL and kept in the app's files directory.
 */
interface FileRepository {

    /**
     * The local copy of url, or null while it has not been downloaded.
     */
    fun getLocalFile(url: String): File?

    /**
     * Downloads url unless a local copy exists, and gives the local file.
     */
    fun downloadFile(url: String): Single<File>

    /**
     * A content URI other apps can open, for a file given by getLocalFile or downloadFile.
     */
    fun getFileUri(file: File): String

    /**
     * Works from the URL alone, so it needs neither a local copy nor a download.
     */
    fun getFileExtension(url: String): String
}
