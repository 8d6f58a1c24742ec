/*
 * Keeps copies of remote files in the files directory, under a name the file system derives from
 * the url, and downloads a file only when no copy exists there. downloadFile streams the body into
 * a ".part" file and then renames it to the final name, which getLocalFile looks for.
 */
package com.solvodex.client.v2.data.repository

import com.solvodex.client.base.onIo
import com.solvodex.client.v2.data.FileSystem
import com.solvodex.client.v2.data.network.RawUrlService
import com.solvodex.client.v2.domain.repository.FileRepository
import io.reactivex.Single
import java.io.File

class FileRepositoryImpl(
    private val rawUrlService: RawUrlService,
    private val fileSystem: FileSystem
) : FileRepository {

    override fun getLocalFile(url: String): File? =
        File(fileSystem.getFilesDir(), fileSystem.getFileName(url)).takeIf { it.exists() }

    /**
     * The body is written to a temporary name first and renamed when complete, so a broken
     * download never passes for the file.
     */
    override fun downloadFile(url: String): Single<File> {
        // The local check runs when downloadFile is called, not on subscription, and a found copy
        // skips the network entirely.
        getLocalFile(url)?.let { return Single.just(it) }
        val fileName = fileSystem.getFileName(url)
        return rawUrlService
            .download(url)
            .map { body ->
                val partName = "$fileName$PART_SUFFIX"
                // use closes the response body and the output stream even when the copy throws.
                body.use { responseBody ->
                    fileSystem.getOutputStream(partName).use { output ->
                        responseBody.byteStream().copyTo(output)
                    }
                }
                val file = File(fileSystem.getFilesDir(), fileName)
                File(fileSystem.getFilesDir(), partName).renameTo(file)
                file
            }
            .onIo()
    }

    override fun getFileUri(file: File): String = fileSystem.getFileUri(file)

    override fun getFileExtension(url: String): String = fileSystem.tryToGetFileExtension(url)

    private companion object {
        const val PART_SUFFIX = ".part"
    }
}
