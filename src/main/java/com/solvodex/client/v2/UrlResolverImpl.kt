/*
 * Chooses how to open a URL: the browser when asked, the player for audio or video extensions, the
 * downloaded copy when the repository has one, and the browser otherwise.
 */
package com.solvodex.client.v2

import com.solvodex.client.v2.data.FileSystem
import com.solvodex.client.v2.domain.repository.FileRepository

class UrlResolverImpl(private val fileRepository: FileRepository) : UrlResolver {

    override fun resolve(url: String, title: String?, openInBrowser: Boolean): UrlResolver.Resolved {
        if (openInBrowser) return UrlResolver.Resolved.Web(url, title)
        // Lowercased so that an extension such as MP4 matches VIDEO_FILES.
        val extension = fileRepository.getFileExtension(url).lowercase()
        val localFile = fileRepository.getLocalFile(url)
        return when {
            // Media is checked first, so downloaded audio or video is still played from the URL.
            extension in FileSystem.AUDIO_FILES || extension in VIDEO_FILES -> UrlResolver.Resolved.Media(url, title)
            localFile != null -> UrlResolver.Resolved.File(fileRepository.getFileUri(localFile), extension)
            else -> UrlResolver.Resolved.Web(url, title)
        }
    }

    private companion object {
        val VIDEO_FILES = listOf("mp4", "m3u8", "webm")
    }
}
